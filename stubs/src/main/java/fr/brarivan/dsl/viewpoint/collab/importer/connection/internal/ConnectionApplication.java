// Stand-in for the collaborative framework's connection application (the framework is not to be had): connects a
// local project to a remote project and gives it the natures of getNaturesID().
package fr.brarivan.dsl.viewpoint.collab.importer.connection.internal;

import fr.brarivan.dsl.viewpoint.collab.api.util.RemoteProjectConnectionHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractApplication;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.CDORepositoryHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Connects a local project to a remote project.
 */
public class ConnectionApplication extends AbstractApplication {

	protected ConnectionArgumentHelper argumentHelper;
	protected CDORepositoryHelper cdoRepositoryHelper;

	@Override
	protected void configure() {
		argumentHelper = new ConnectionArgumentHelper();
		cdoRepositoryHelper = new CDORepositoryHelper(argumentHelper);
	}

	@Override
	protected AbstractArgumentHelper getArgumentHelper() {
		return argumentHelper;
	}

	@Override
	protected IStatus run() throws Exception {
		RemoteProjectConnectionHelper remoteProjectConnectionHelper = initializeRemoteProjectConnectionHelper();
		IStatus status = preConnectHook(remoteProjectConnectionHelper);
		if (!status.isOK()) {
			return status;
		}
		IProject project = remoteProjectConnectionHelper.connect();
		IProjectDescription description = project.getDescription();
		Collection<String> natures = new LinkedHashSet<>(List.of(description.getNatureIds()));
		natures.addAll(getNaturesID());
		description.setNatureIds(natures.toArray(new String[0]));
		project.setDescription(description, new NullProgressMonitor());
		ImporterActivator.logInfo("The project " + project.getName() + " is connected to " + argumentHelper.getRemoteProjectPath() + ".");
		return Status.OK_STATUS;
	}

	protected RemoteProjectConnectionHelper initializeRemoteProjectConnectionHelper() {
		return new RemoteProjectConnectionHelper(argumentHelper.getLocalProjectName(), cdoRepositoryHelper.getRepositoryManager(),
				argumentHelper.getRemoteProjectPath(), null, new NullProgressMonitor());
	}

	/**
	 * Checks the remote project before the connection.
	 */
	protected IStatus preConnectHook(RemoteProjectConnectionHelper remoteProjectConnectionHelper) {
		return remoteProjectConnectionHelper.checkRemoteProject();
	}

	protected Collection<String> getNaturesID() {
		return Collections.emptyList();
	}
}
