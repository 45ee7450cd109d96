// Stand-in for the collaborative framework's repository helper (the framework is not to be had): the repository that
// the arguments name, on the server or in an extraction file.
package fr.brarivan.dsl.viewpoint.collab.importer.internal.util;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractArgumentHelper;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

/**
 * Gives access to the repository of the arguments.
 */
public class CDORepositoryHelper {

	protected final AbstractArgumentHelper argumentHelper;
	private URI repositoryLocation;
	private CDORepositoryManager repositoryManager;

	public CDORepositoryHelper(AbstractArgumentHelper argumentHelper) {
		this.argumentHelper = argumentHelper;
	}

	/**
	 * Replaces the server's repository, for instance by an extraction file's.
	 */
	public void setRepositoryLocation(URI repositoryLocation) {
		this.repositoryLocation = repositoryLocation;
		this.repositoryManager = null;
	}

	public CDORepositoryManager getRepositoryManager() {
		if (repositoryManager == null) {
			URI location = repositoryLocation != null ? repositoryLocation
					: URI.createURI("http://" + argumentHelper.getHostname() + ":" + argumentHelper.getPort() + "/" + argumentHelper.getRepoName() + "/");
			repositoryManager = new CDORepositoryManager(argumentHelper.getRepoName(), location, argumentHelper.getRepoLogin(),
					argumentHelper.getRepoPassword());
		}
		return repositoryManager;
	}

	protected EditingDomain createHelperEditingDomain() {
		return new AdapterFactoryEditingDomain(new ComposedAdapterFactory(), new BasicCommandStack());
	}
}
