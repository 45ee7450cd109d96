// Stand-in for the collaborative framework's CDOImporter (the framework is not to be had): writes a local project's
// resources into a repository project as one commit.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Imports local resources into a repository.
 */
public class CDOImporter {

	private String commitComment;

	public void setCommitComment(String commitComment) {
		this.commitComment = commitComment;
	}

	/**
	 * Commits the sources found in the resource set into the repository project named as the local project folder.
	 */
	public void execute(ResourceSet sourceResourceSet, CDORepositoryManager repositoryManager, File project)
			throws RepositoryConnectionException, CommitException {
		Set<EObject> allRootsToCopy = new LinkedHashSet<>();
		sourceResourceSet.getResources().forEach(resource -> allRootsToCopy.addAll(resource.getContents()));
		Collection<Resource> sources = new LinkedHashSet<>();
		findAdditionalResourcesFromResourceSet(sourceResourceSet, allRootsToCopy, sources);

		Map<String, byte[]> contents = new LinkedHashMap<>();
		for (Resource source : sources) {
			if (!source.isLoaded() || !source.getErrors().isEmpty()) {
				throw new CommitException("Unable to load " + source.getURI(), null);
			}
			URI folder = source.getURI().isPlatformResource() ? URI.createPlatformResourceURI(project.getName() + "/", true)
					: URI.createFileURI(project.getAbsolutePath() + File.separator);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				source.save(out, null);
			} catch (IOException e) {
				throw new CommitException("Unable to serialize " + source.getURI(), e);
			}
			contents.put(project.getName() + "/" + source.getURI().deresolve(folder), out.toByteArray());
		}
		Collection<String> existingPaths = new ArrayList<>(repositoryManager.getResourcePaths(project.getName()));
		repositoryManager.commit(contents, getResourcesToDelete(existingPaths, contents.keySet()), commitComment);
	}

	/**
	 * The repository files of the project that the commit removes: those that the local project no longer has.
	 */
	protected Collection<String> getResourcesToDelete(Collection<String> existingPaths, Set<String> writtenPaths) {
		existingPaths.removeAll(writtenPaths);
		return existingPaths;
	}

	/**
	 * Collects the resources to copy: by default, those holding the roots to copy.
	 */
	protected void findAdditionalResourcesFromResourceSet(final ResourceSet sourceResourceSet, final Set<EObject> allRootsToCopy,
			final Collection<Resource> resourcesUsedAsSources) {
		allRootsToCopy.forEach(root -> resourcesUsedAsSources.add(root.eResource()));
	}
}
