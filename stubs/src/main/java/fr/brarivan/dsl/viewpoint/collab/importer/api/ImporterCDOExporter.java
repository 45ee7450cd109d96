// Stand-in for the collaborative importer's exporter (the framework is not to be had): copies repository resources
// into the workspace projects, through EMF's URI handlers.
package fr.brarivan.dsl.viewpoint.collab.importer.api;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterArgumentHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Exports repository resources to local projects.
 */
public class ImporterCDOExporter {

	protected final ImporterArgumentHelper argumentHelper;
	protected Set<String> pathsOfResourcesUsedAsTargets = new LinkedHashSet<>();

	public ImporterCDOExporter(ImporterArgumentHelper argumentHelper) {
		this.argumentHelper = argumentHelper;
	}

	/**
	 * Copies the given repository resources into the workspace, replacing existing files.
	 */
	public Set<String> export(Set<URI> resourceURIs, CDORepositoryManager repositoryManager)
			throws RepositoryConnectionException, CommitException, CoreException {
		return execute(resourceURIs, repositoryManager, true, Collections.emptyList(), false, Collections.emptyMap(), new NullProgressMonitor());
	}

	/**
	 * Copies each cdo://repository/project/path resource to platform:/resource/project/path, the project renamed
	 * through projectNameReplacement. Returns the workspace paths written.
	 */
	protected Set<String> execute(final Set<URI> resourceURIs, final CDORepositoryManager repositoryManager, final boolean replaceExistingOnes,
			final List<String> imagePaths, final boolean overrideImages, Map<String, String> projectNameReplacement, IProgressMonitor monitor)
			throws RepositoryConnectionException, CommitException, CoreException {
		URIConverter converter = repositoryManager.openView(new ResourceSetImpl()).getResourceSet().getURIConverter();
		for (URI uri : resourceURIs) {
			List<String> segments = uri.segmentsList();
			String path = projectNameReplacement.getOrDefault(segments.get(0), segments.get(0)) + "/"
					+ String.join("/", segments.subList(1, segments.size()));
			URI target = URI.createPlatformResourceURI(path, true);
			if (replaceExistingOnes || !converter.exists(target, null)) {
				try (InputStream in = converter.createInputStream(uri); OutputStream out = converter.createOutputStream(target)) {
					in.transferTo(out);
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.importer", "Unable to copy " + uri, e));
				}
				pathsOfResourcesUsedAsTargets.add("/" + path);
			}
		}
		return pathsOfResourcesUsedAsTargets;
	}
}
