// Stand-in for the collaborative framework's repository manager (the framework is not to be had): a repository on
// the team server stand-in's repository port (HTTP) or inside an extraction zip, read and written by EMF's URI handlers.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;

/**
 * Access to one repository. Its resources are addressed as cdo://repositoryName/path.
 */
public class CDORepositoryManager {

	private final String repositoryName;
	private final URI location;
	private final URIConverter converter = new ExtensibleURIConverterImpl();

	/**
	 * @param location
	 *            http://host:port/repositoryName/ or archive:file:/extraction.zip!/repositoryName/
	 */
	public CDORepositoryManager(String repositoryName, URI location, String login, String password) {
		this.repositoryName = repositoryName;
		this.location = location;
		if (login != null && password != null) {
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(login, password.toCharArray());
				}
			});
		}
	}

	public URI getURI(String path) {
		return URI.createURI("cdo://" + repositoryName + "/" + path);
	}

	public URI getLocation() {
		return location;
	}

	public CDOView openView(ResourceSet resourceSet) {
		return new CDOView(this, resourceSet);
	}

	/**
	 * The paths, relative to the repository, of the files below the given folder ("" for the whole repository).
	 */
	public List<String> getResourcePaths(String folder) throws RepositoryConnectionException {
		String prefix = folder.isEmpty() ? "" : folder + "/";
		try {
			if (location.isArchive()) {
				String authority = location.authority();
				String root = location.path().substring(1);
				try (ZipFile zip = new ZipFile(URI.createURI(authority.substring(0, authority.length() - 1)).toFileString())) {
					return zip.stream().filter(entry -> !entry.isDirectory() && entry.getName().startsWith(root + prefix))
							.map(entry -> entry.getName().substring(root.length())).collect(Collectors.toList());
				}
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					converter.createInputStream(URI.createURI(prefix).resolve(location)), StandardCharsets.UTF_8))) {
				return reader.lines().filter(line -> !line.isEmpty()).collect(Collectors.toList());
			}
		} catch (IOException e) {
			throw new RepositoryConnectionException("Unable to read the repository " + repositoryName + " at " + location + ": " + e, e);
		}
	}

	/**
	 * The names of the repository's projects.
	 */
	public List<String> getProjectNames() throws RepositoryConnectionException {
		List<String> names = new ArrayList<>();
		for (String path : getResourcePaths("")) {
			String name = path.substring(0, Math.max(path.indexOf('/'), 0));
			if (!name.isEmpty() && !names.contains(name)) {
				names.add(name);
			}
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Writes and deletes the given repository paths, each change recording the commit comment.
	 */
	public void commit(Map<String, byte[]> contents, Collection<String> deletedPaths, String comment) throws CommitException {
		String query = "comment=" + URLEncoder.encode(String.valueOf(comment), StandardCharsets.UTF_8);
		try {
			for (Map.Entry<String, byte[]> content : contents.entrySet()) {
				try (OutputStream out = converter.createOutputStream(URI.createURI(content.getKey()).resolve(location).appendQuery(query))) {
					out.write(content.getValue());
				}
			}
			for (String path : deletedPaths) {
				converter.delete(URI.createURI(path).resolve(location).appendQuery(query), null);
			}
		} catch (IOException e) {
			throw new CommitException("Unable to commit to the repository " + repositoryName + ": " + e, e);
		}
	}

	/**
	 * The location of an extraction file's repository.
	 */
	public static URI getArchiveLocation(File extraction, String repositoryName) {
		return URI.createURI("archive:" + URI.createFileURI(extraction.getAbsolutePath()) + "!/" + repositoryName + "/");
	}
}
