// Stand-in for the collaborative framework's exporter application (the framework is not to be had): exports the
// local project folders that its arguments name into the repository, calling the hooks that subclasses override.
package fr.brarivan.dsl.viewpoint.collab.importer.exporter.internal;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractApplication;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Exports local projects into a repository.
 */
public class ExporterApplication extends AbstractApplication {

	protected ExporterArgumentHelper argumentHelper;
	protected ExporterCDOHelper exporterCdoHelper;

	@Override
	protected void configure() {
		argumentHelper = new ExporterArgumentHelper();
		exporterCdoHelper = new ExporterCDOHelper(argumentHelper);
	}

	@Override
	protected AbstractArgumentHelper getArgumentHelper() {
		return argumentHelper;
	}

	@Override
	protected IStatus run() {
		IStatus status = preExportHook();
		if (!status.isOK()) {
			return status;
		}
		MultiStatus statuses = new MultiStatus(ImporterActivator.PLUGIN_ID, IStatus.OK, "Some projects could not be exported.", null);
		for (String project : argumentHelper.getProjectsToExport()) {
			try {
				exporterCdoHelper.exportProject(new File(project));
				ImporterActivator.logInfo("The project " + project + " has been exported.");
			} catch (Exception e) {
				statuses.add(new Status(IStatus.ERROR, ImporterActivator.PLUGIN_ID, "The export of " + project + " failed", e));
			}
		}
		if (!statuses.isOK()) {
			handleServerOnErrorHook();
		}
		return statuses;
	}

	protected IStatus preExportHook() {
		return Status.OK_STATUS;
	}

	protected void handleServerOnErrorHook() {
		// Nothing to do on the server by default.
	}
}
