// Stand-in for CDO's CDOView (CDO is not served by a registry): a resource set whose URI map points the
// repository's cdo:// URIs at the team server stand-in's repository port or inside an extraction zip.
package org.eclipse.emf.cdo.view;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * A read view of a repository.
 */
public class CDOView {

	private final CDORepositoryManager repositoryManager;
	private final ResourceSet resourceSet;

	public CDOView(CDORepositoryManager repositoryManager, ResourceSet resourceSet) {
		this.repositoryManager = repositoryManager;
		this.resourceSet = resourceSet;
		resourceSet.getURIConverter().getURIMap().put(repositoryManager.getURI(""), repositoryManager.getLocation());
		resourceSet.getResourceFactoryRegistry().getProtocolToFactoryMap().put("cdo", (Resource.Factory) CDOResourceImpl::new);
	}

	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	/**
	 * Loads the resource at the given repository path, such as "project/project.aird".
	 */
	public CDOResource getResource(String path) {
		return (CDOResource) resourceSet.getResource(repositoryManager.getURI(path), true);
	}
}
