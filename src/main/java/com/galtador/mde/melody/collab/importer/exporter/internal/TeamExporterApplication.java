/*
 * Sets up the exporter application with the team argument and CDO helpers and adds two server
 * hooks. Before export, the server is tested for liveness only when closing the server or stopping
 * the repository on failure was requested. On error, the server or repository is closed according
 * to those same flags.
 */
package com.galtador.mde.melody.collab.importer.exporter.internal;

import com.galtador.mde.melody.collab.importer.internal.TeamServerHelper;

import fr.brarivan.dsl.viewpoint.collab.importer.exporter.internal.ExporterApplication;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TeamExporterApplication extends ExporterApplication {

	@Override
	protected void configure() {
		this.argumentHelper = new TeamExporterArgumentHelper();
		exporterCdoHelper = new TeamExporterCDOHelper((TeamExporterArgumentHelper) this.argumentHelper);
	}

	@Override
	protected void handleServerOnErrorHook() {
		// The instanceof guards mean that both hooks do nothing unless configure has installed the
		// team argument helper.
		if (argumentHelper instanceof TeamExporterArgumentHelper) {
			new TeamServerHelper().closeServerOrRepository((TeamExporterArgumentHelper) argumentHelper);
		}
	}

	@Override
	protected IStatus preExportHook() {
		if (argumentHelper instanceof TeamExporterArgumentHelper) {
			TeamExporterArgumentHelper tea = (TeamExporterArgumentHelper) argumentHelper;
			if (tea.isServerCommandRequired()) {
				return new TeamServerHelper().testServerConsole(tea,
						"Message from Exporter : test server is alive before exporting");
			}
		}
		return Status.OK_STATUS;
	}
	
}
