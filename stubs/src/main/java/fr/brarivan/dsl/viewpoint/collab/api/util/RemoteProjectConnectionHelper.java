// Stand-in for the collaborative framework's RemoteProjectConnectionHelper (the framework is not to be had): creates
// a local project whose representations files refer to the remote project's resources.
package fr.brarivan.dsl.viewpoint.collab.api.util;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.host.WorkspaceProject;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.swt.widgets.Shell;

/**
 * Connects a local project to a remote project.
 */
public class RemoteProjectConnectionHelper {

	protected final String localProjectName;
	protected final CDORepositoryManager repositoryManager;
	protected final String remoteProjectPath;
	protected final IProgressMonitor monitor;
	private SiriusPreferencesSaver siriusPreferenceSaver;

	public RemoteProjectConnectionHelper(String localProjectName, CDORepositoryManager repositoryManager, String remoteProjectPath,
			Shell shell, IProgressMonitor monitor) {
		this.localProjectName = localProjectName;
		this.repositoryManager = repositoryManager;
		this.remoteProjectPath = remoteProjectPath.replaceAll("^/+|/+$", "");
		this.monitor = monitor;
	}

	public void setSiriusPreferenceSaver(SiriusPreferencesSaver siriusPreferenceSaver) {
		this.siriusPreferenceSaver = siriusPreferenceSaver;
	}

	/**
	 * The paths of the remote project's files; an error status when it has none.
	 */
	public IStatus checkRemoteProject() {
		try {
			if (!getRemoteResourcePaths().isEmpty()) {
				return Status.OK_STATUS;
			}
			return ImporterActivator.createErrorStatus("The remote project " + remoteProjectPath + " does not exist in the repository");
		} catch (RepositoryConnectionException e) {
			return ImporterActivator.createErrorStatus(e.getMessage());
		}
	}

	protected List<String> getRemoteResourcePaths() throws RepositoryConnectionException {
		return repositoryManager.getResourcePaths(remoteProjectPath);
	}

	/**
	 * Creates the local project with the remote project's representations files, which keep referring to the
	 * remote resources.
	 */
	public IProject connect() throws RepositoryConnectionException, CoreException, IOException {
		IProject project = WorkspaceProject.getProject(localProjectName);
		project.create(monitor);
		CDOView view = repositoryManager.openView(new ResourceSetImpl());
		for (String path : getRemoteResourcePaths()) {
			if (path.endsWith(".aird")) {
				Resource representations = view.getResource(path);
				representations.setURI(URI.createPlatformResourceURI(localProjectName + "/" + representations.getURI().lastSegment(), true));
				representations.save(null);
			}
		}
		if (siriusPreferenceSaver != null) {
			siriusPreferenceSaver.save(project);
		}
		return project;
	}
}
