/*
 * Sends administration commands to a CDO server over HTTP through AdminServerRequestHelper, taking
 * the HTTPS flag, host, port and credentials from the same ConsoleArgumentHelper for every
 * request. The commands are a reachability "nop", a database backup, a repository export with
 * timeout retries, a server stop and a repository stop. closeServerOrRepository picks the server
 * or repository stop from the helper's failure flags. closeServer sends the stop command, then has
 * checkServerStopped poll testServerConsole until the server no longer answers. Failures become
 * ERROR statuses or log entries.
 */
package com.galtador.mde.melody.collab.importer.internal;

import com.galtador.mde.melody.collab.importer.exporter.internal.TeamExporterArgumentHelper;
import com.galtador.mde.melody.collab.importer.internal.util.ConsoleArgumentHelper;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterArgumentHelper;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterFileHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.api.http.AdminServerRequestHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * TeamServerHelper class regroups useful methods for CDO server management.
 */
public class TeamServerHelper {

	/**
	 * JVM system property name read with Boolean.getBoolean, so it counts as enabled only when set
	 * to "true", ignoring case.
	 */
	private static final String COM_GALTADOR_MELODY_COLLAB_IMPORTER_CDO_EXPORT_WITH_CHECKOUT_TIMESTAMP = "com.galtador.melody.collab.importer.cdo.export.with.checkout.timestamp";
	/**
	 * Number of one-second polls in checkServerStopped before it gives up.
	 */
	private static final int SERVER_SHUTDOWN_TIMEOUT = 120;

	/**
	 * Extra export argument sent when the target file name ends with ".bin".
	 */
	private static final String BIN = "bin";

	public IStatus testServerConsole(ConsoleArgumentHelper consoleArgumentHelper, String commentIn) {
		// A null comment still sends an empty string as the second "nop" argument; a non-null
		// comment is wrapped in double quotes.
		String comment = ""; //$NON-NLS-1$
		if (commentIn != null) {
			comment = "\"" + commentIn + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		IStatus status = AdminServerRequestHelper.sendHttpRequest(
				consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),
				consoleArgumentHelper.getHostname(), consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(), "cdo", //$NON-NLS-1$
				Arrays.asList("nop", comment)); //$NON-NLS-1$
		// Every failed request collapses into one generic error, and the original status message
		// is dropped.
		if (!status.isOK()) {
			return TeamImporterActivator
					.createErrorStatus("Team for Capella server unreachable"); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * Backs up the server database.
	 * 
	 */
	public IStatus backupDatabase(ConsoleArgumentHelper consoleArgumentHelper) {

		File outputFolder = null;

		// Only an ImporterArgumentHelper can supply an output folder; any other helper type ends
		// in the "outputFolder is undefined" error.
		if (consoleArgumentHelper instanceof ImporterArgumentHelper) {
			outputFolder = ImporterFileHelper.getOutputFolder((ImporterArgumentHelper) consoleArgumentHelper);
		}

		if (outputFolder == null) {
			return TeamImporterActivator
					.createErrorStatus("Failed to backup the server database : outputFolder is undefined."); //$NON-NLS-1$
		}

		IStatus status = AdminServerRequestHelper.sendHttpRequest(
				consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),
				consoleArgumentHelper.getHostname(), consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(), "capella_db", //$NON-NLS-1$
				Arrays.asList("backup", outputFolder.getAbsolutePath())); //$NON-NLS-1$
		if (!status.isOK()) {
			return TeamImporterActivator.createErrorStatus("Failed to backup the server database"); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	public IStatus cdoExport(ConsoleArgumentHelper consoleArgumentHelper, String filePath, int maxAttemptNumber) {
		// attempt is local and reset on each call, so after the request it is always 1. The retry
		// test is really maxAttemptNumber > 1, and the recursive call lowers maxAttemptNumber
		// instead. With maxAttemptNumber 3 and repeated timeouts, the calls run with 3, 2 and 1,
		// so at most three requests are sent.
		int attempt = 0;
		List<String> exportCommand = new ArrayList<>(
				Arrays.asList("export", consoleArgumentHelper.getRepoName(), filePath));
		// The ".bin" check is case-sensitive, so a name ending in ".BIN" gets no "bin" argument.
		if (filePath.endsWith(".bin")) {
			exportCommand.add(BIN);
		}

		if (consoleArgumentHelper instanceof TeamImporterArgumentHelper) {
			TeamImporterArgumentHelper tia = (TeamImporterArgumentHelper) consoleArgumentHelper;

			// The checkout timestamp goes out as epoch milliseconds, and only when it is set and
			// the system property is true. For example, an instant one second after the epoch is
			// sent as "1000".
			if (tia.getCheckoutTimestamp() != null
					&& Boolean.getBoolean(COM_GALTADOR_MELODY_COLLAB_IMPORTER_CDO_EXPORT_WITH_CHECKOUT_TIMESTAMP)) {
				exportCommand.add(String.valueOf(tia.getCheckoutTimestamp().toEpochMilli()));
			}
		}

		IStatus status = AdminServerRequestHelper.sendHttpRequest(
				consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),
				consoleArgumentHelper.getHostname(), consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(), "cdo", //$NON-NLS-1$
				exportCommand);

		attempt++;

		if (!status.isOK()) {
			String message;
			// Failures are classified by substring matches on the server's message text. A
			// "TIMEOUT" is the only retried case and is reported as a lock failure on aird
			// resources.
			if (status.getMessage().contains("TIMEOUT")) {
				if (attempt < maxAttemptNumber) {
					return cdoExport(consoleArgumentHelper, filePath, maxAttemptNumber - 1);
				} else {
					message = "The cdo export failed: impossible to acquire the lock on one or several aird resources.";
					status = TeamImporterActivator.createErrorStatus(message, null);
				}
			} else {
				if (status.getMessage().contains("Repository not found")) {
					message = "The cdo export failed: repository " + consoleArgumentHelper.getRepoName()
							+ " has not been found. It does not exists or is not started.";
					status = TeamImporterActivator.createErrorStatus(message, null);
				} else {
					message = "Problems while executing the export XML command";
					status = TeamImporterActivator.createErrorStatus(message, null);
				}
			}

		}
		// On success the server's own OK status is returned unchanged.
		return status;
	}

	/**
	 * Waits for shutdown even when the stop request fails, and logs a timeout.
	 */
	public void closeServer(ConsoleArgumentHelper consoleArgumentHelper) throws IOException {
		IStatus status = AdminServerRequestHelper.sendHttpRequest(
				consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),
				consoleArgumentHelper.getHostname(), consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(), "cdo", //$NON-NLS-1$
				Arrays.asList("stopserver"));
		if (!status.isOK()) {
			TeamImporterActivator.logError("Problems while stopping server", null); //$NON-NLS-1$
		}
		// Polling runs even when the stop request failed, since the server may still be going
		// down.
		IStatus stopped = checkServerStopped(consoleArgumentHelper);
		// Only an ERROR result (the poll timeout) is logged. A CANCEL caused by interruption is
		// already logged as an error inside checkServerStopped.
		if (stopped.matches(IStatus.ERROR)) {
			TeamImporterActivator.log(stopped);
		}
	}

	public void stopRepository(ConsoleArgumentHelper consoleArgumentHelper) throws IOException {
		IStatus status = AdminServerRequestHelper.sendHttpRequest(
				consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),
				consoleArgumentHelper.getHostname(), consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),
				consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(), "cdo", //$NON-NLS-1$
				Arrays.asList("stop", consoleArgumentHelper.getRepoName())); //$NON-NLS-1$
		if (!status.isOK()) {
			TeamImporterActivator.logError("Problems while stopping repository", null); //$NON-NLS-1$
		}
	}

	/** Loops until the server is stopped */
	protected IStatus checkServerStopped(ConsoleArgumentHelper consoleArgumentHelper) {

		// Polls once per second, so the wait is about SERVER_SHUTDOWN_TIMEOUT seconds plus request
		// time.
		for (int i = 0; i < SERVER_SHUTDOWN_TIMEOUT; i++) {
			// The prefix names the caller type in the nop comment and stays empty for any other
			// ConsoleArgumentHelper.
			String message = ""; //$NON-NLS-1$
			if (consoleArgumentHelper instanceof TeamImporterArgumentHelper) {
				message = "Message from Importer : "; //$NON-NLS-1$
			} else if (consoleArgumentHelper instanceof TeamExporterArgumentHelper) {
				message = "Message from Exporter : "; //$NON-NLS-1$
			}
			IStatus status = testServerConsole(consoleArgumentHelper, message
					+ "test server is stopped"); //$NON-NLS-1$
			// Any failed nop, including network errors, counts as the server being stopped and
			// ends the wait with OK.
			if (!status.isOK()) {
				TeamImporterActivator.logInfo("Server unreacheable, seems to be stopped");
				return Status.OK_STATUS;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				TeamImporterActivator.logError(e.getMessage(), e);
				return Status.CANCEL_STATUS;
			}
		}
		// Reached only when the server answered every one of the SERVER_SHUTDOWN_TIMEOUT polls.
		return TeamImporterActivator.createErrorStatus(
				"Unable to stop server within " + SERVER_SHUTDOWN_TIMEOUT + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	public void closeServerOrRepository(ConsoleArgumentHelper consoleArgumentHelper) {
		try {
			String message = ""; //$NON-NLS-1$
			if (consoleArgumentHelper instanceof TeamImporterArgumentHelper) {
				message = "Some imports failed, ";
			} else if (consoleArgumentHelper instanceof TeamExporterArgumentHelper) {
				message = "Some exports failed, ";
			}

			// Stopping the server takes precedence when both flags are set; with neither flag set,
			// nothing is sent.
			if (consoleArgumentHelper.isCloseServerOnFailure()) {
				TeamImporterActivator.logWarning(message + "the server will be stopped"); //$NON-NLS-1$
				closeServer(consoleArgumentHelper);
			} else if (consoleArgumentHelper.isStopRepositoryOnFailure()) {
				TeamImporterActivator.logWarning(message + "the repository will be stopped."); //$NON-NLS-1$
				stopRepository(consoleArgumentHelper);
			}
		} catch (Exception exception) {
			TeamImporterActivator.logError("Failed to close the server or repository.", exception);
		}
	}

}
