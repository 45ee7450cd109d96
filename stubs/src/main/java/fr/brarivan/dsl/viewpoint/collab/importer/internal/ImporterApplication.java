// Stand-in for the collaborative framework's importer application (the framework is not to be had): imports every
// project of a repository, on the server or in an extraction file, into the workspace and zips it into the output
// folder, calling the hooks that subclasses override.
package fr.brarivan.dsl.viewpoint.collab.importer.internal;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.host.WorkspaceProject;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterCDOHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterChecker;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Imports the projects of a repository.
 */
public class ImporterApplication extends AbstractApplication {

	protected ImporterArgumentHelper argumentHelper;
	protected ImporterCDOHelper cdoHelper;

	@Override
	protected void configure() {
		argumentHelper = new ImporterArgumentHelper();
		cdoHelper = new ImporterCDOHelper(argumentHelper);
	}

	@Override
	protected AbstractArgumentHelper getArgumentHelper() {
		return argumentHelper;
	}

	@Override
	protected IStatus run() {
		if (isCustomCommand()) {
			return runCustomCommand();
		}
		IStatus status = preImportHook();
		if (status.isOK() && argumentHelper.getImportFilePath() != null) {
			status = startEmbeddedServerFromRepositoryExtraction(argumentHelper.getImportFilePath());
		}
		if (!status.isOK()) {
			return status;
		}
		status = importProjects();
		if (!status.isOK()) {
			handleServerOnErrorHook();
			return status;
		}
		return postImportHook();
	}

	/**
	 * Imports, sets the natures of, checks and zips each project of the repository.
	 */
	protected IStatus importProjects() {
		MultiStatus statuses = new MultiStatus(ImporterActivator.PLUGIN_ID, IStatus.OK, "Some projects could not be imported.", null);
		ImporterFileHelper fileHelper = new ImporterFileHelper(argumentHelper);
		File outputFolder = ImporterFileHelper.getOutputFolder(argumentHelper);
		try {
			List<String> projectNames = cdoHelper.getRepositoryManager().getProjectNames();
			if (projectNames.isEmpty()) {
				statuses.add(ImporterActivator.createErrorStatus("No project found in the repository " + argumentHelper.getRepoName()));
			}
			for (String projectName : projectNames) {
				cdoHelper.importProject(projectName);
				IProject project = WorkspaceProject.getProject(projectName);
				addNature(project);
				setCorrectProjectNature(project);
				IStatus check = getLocalProjectChecker(fileHelper).check(project);
				if (!check.isOK()) {
					statuses.add(check);
				} else {
					if (outputFolder != null) {
						ImporterFileHelper.zipFile(project.getLocation().toFile(), new File(outputFolder, projectName + ".zip"));
					}
					ImporterActivator.logInfo("The project " + projectName + " has been imported.");
				}
			}
		} catch (Exception e) {
			statuses.add(new Status(IStatus.ERROR, ImporterActivator.PLUGIN_ID, "The import failed", e));
		}
		return statuses;
	}

	/**
	 * Reads the repository from the extraction file instead of the server.
	 */
	protected IStatus startEmbeddedServerFromRepositoryExtraction(String fileName) {
		try (ZipFile zip = new ZipFile(fileName)) {
			cdoHelper.setRepositoryLocation(CDORepositoryManager.getArchiveLocation(new File(fileName), argumentHelper.getRepoName()));
			return Status.OK_STATUS;
		} catch (IOException e) {
			return ImporterActivator.createErrorStatus("The file " + fileName + " is not a repository extraction: " + e.getMessage());
		}
	}

	protected IStatus preImportHook() {
		return Status.OK_STATUS;
	}

	protected IStatus postImportHook() {
		return Status.OK_STATUS;
	}

	protected void handleServerOnErrorHook() {
		// Nothing to do on the server by default.
	}

	protected void addNature(IProject localProject) {
		// No nature by default.
	}

	protected void setCorrectProjectNature(IProject project) {
		// No nature by default.
	}

	protected ImporterChecker getLocalProjectChecker(ImporterFileHelper fileHelper) {
		return new ImporterChecker(argumentHelper, fileHelper);
	}

	protected boolean isCustomCommand() {
		return false;
	}

	protected IStatus runCustomCommand() {
		return ImporterActivator.createErrorStatus("No custom command is defined.");
	}
}
