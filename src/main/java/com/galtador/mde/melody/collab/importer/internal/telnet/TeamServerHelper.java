/*
 * Sends administration commands to a collaboration server, either as telnet console text or as an
 * HTTP admin request, chosen on each call by isTelnetConnect of the given ConsoleArgumentHelper.
 * Each public method builds one command in both forms: the telnet form is a single string, the
 * HTTP form a command name plus an argument list. It then turns the returned status into an error
 * status, a log entry or a boolean. Shutdown is confirmed by polling: closeServer sends the stop
 * command, then checkServerStopped repeats a no-op test command until it fails.
 */
package com.galtador.mde.melody.collab.importer.internal.telnet;

import com.galtador.mde.melody.collab.client.Main;
import com.galtador.mde.melody.collab.importer.exporter.internal.TeamExporterArgumentHelper;
import com.galtador.mde.melody.collab.importer.internal.TeamImporterActivator;
import com.galtador.mde.melody.collab.importer.internal.util.ConsoleArgumentHelper;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterArgumentHelper;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterFileHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.api.http.AdminServerRequestHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TeamServerHelper {

	/**
	 * Maximum time asked for server to shutdown before to return in error mode
	 * (in seconds)
	 */
	private static final int SERVER_SHUTDOWN_TIMEOUT = 120; // 2 minutes

	
	/**
	 * A null comment leaves an empty string, so telnet gets a trailing space and HTTP an empty
	 * second argument. Any non-OK result, whatever its cause, becomes the same unreachable error,
	 * which checkServerStopped reads as a stopped server.
	 */
	public IStatus testServerConsole(ConsoleArgumentHelper consoleArgumentHelper, String commentIn) {
		String comment = "";
		if (commentIn != null) {
			comment = "\"" + commentIn + "\"";
		}
		IStatus status;
		if (consoleArgumentHelper.isTelnetConnect()) {
			status = Main.sendTelnetCommand(consoleArgumentHelper.getHostname(), consoleArgumentHelper.getConsolePort(), consoleArgumentHelper.getConsoleTimeout(), "cdo nop " + comment);
		} else {
			status = AdminServerRequestHelper.sendHttpRequest(consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),consoleArgumentHelper.getHostname(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(),"cdo",Arrays.asList("nop",comment));
		}
		if (!status.isOK()) {
			return TeamImporterActivator.createErrorStatus("Team for Capella server unreachable");
		}
		return Status.OK_STATUS;
	}
	
	public IStatus backupDatabase(ConsoleArgumentHelper consoleArgumentHelper) {
		File outputFolder = null;
		// Only an ImporterArgumentHelper yields an output folder; any other helper type, or a null
		// folder, returns an error before anything is sent to the server.
		if (consoleArgumentHelper instanceof ImporterArgumentHelper) {
			outputFolder = ImporterFileHelper.getOutputFolder((ImporterArgumentHelper) consoleArgumentHelper);
		}
		if (outputFolder == null) {
			return TeamImporterActivator.createErrorStatus("Failed to backup the server database : outputFolder is undefined.");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("capella_db backup ");
		// The telnet command wraps the absolute path in single quotes, while the HTTP branch
		// passes the unquoted path as its own list element.
		sb.append("'" + outputFolder.getAbsolutePath() + "'");
		
		IStatus status;
		if (consoleArgumentHelper.isTelnetConnect()) {
			status = Main.sendTelnetCommand(consoleArgumentHelper.getHostname(), consoleArgumentHelper.getConsolePort(), consoleArgumentHelper.getConsoleTimeout(), sb.toString());
		} else {
			status = AdminServerRequestHelper.sendHttpRequest(consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),consoleArgumentHelper.getHostname(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(),"capella_db",Arrays.asList("backup",outputFolder.getAbsolutePath() ));
		}
		if (!status.isOK()) {
			return TeamImporterActivator.createErrorStatus("Failed to backup the server database");
		}
		return Status.OK_STATUS;
	}
	
	public boolean exportXML(ConsoleArgumentHelper consoleArgumentHelper, String filePath, int maxAttemptNumber) {
		// attempt is a local set to 0 on every call, so after the increment it is always 1, and
		// retries are counted by recursing with maxAttemptNumber - 1. Example: with 3 the calls
		// run with 3 (1<3, retry), 2 (1<2, retry), then 1 (1<1 fails), logging the lock error
		// after three sends. A value of 0 or 1 gives a single send.
		int attempt = 0;
		IStatus status;
		if (consoleArgumentHelper.isTelnetConnect()) {
			status = Main.sendTelnetCommand(consoleArgumentHelper.getHostname(), consoleArgumentHelper.getConsolePort(), consoleArgumentHelper.getConsoleTimeout(), "cdo export " + consoleArgumentHelper.getRepoName() + " '" + filePath + "'");
		} else {
			status = AdminServerRequestHelper.sendHttpRequest(consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),consoleArgumentHelper.getHostname(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(),"cdo",Arrays.asList("export",consoleArgumentHelper.getRepoName(),filePath ));
		}
		attempt++;
		if (!status.isOK()) {
			// Only a failure message containing TIMEOUT is retried, with no pause between
			// attempts; any other failure logs and returns false at once.
			if (status.getMessage().contains("TIMEOUT")) {
				if (attempt < maxAttemptNumber) {
					return exportXML(consoleArgumentHelper, filePath, maxAttemptNumber - 1);
				}
				TeamImporterActivator.logError("The cdo export failed: impossible to acquire the lock on one or several aird resources.", null);
			} else {
				TeamImporterActivator.logError("Problems while executing the export XML command", null);
			}
			return false;
		}
		return true;
	}

	public void closeServer(ConsoleArgumentHelper consoleArgumentHelper) throws IOException {
		IStatus status;
		if (consoleArgumentHelper.isTelnetConnect()) {
			status = Main.sendTelnetCommand(consoleArgumentHelper.getHostname(), consoleArgumentHelper.getConsolePort(), consoleArgumentHelper.getConsoleTimeout(), "cdo stopserver");
		} else {
			status = AdminServerRequestHelper.sendHttpRequest(consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),consoleArgumentHelper.getHostname(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(),"cdo",Arrays.asList("stopserver"));
		}
		// A failed stop command is only logged; polling still follows. Its returned status is not
		// passed on, so its outcome shows only in the log.
		if (!status.isOK()) {
			TeamImporterActivator.logError("Problems while stopping server", null);
		}
		checkServerStopped(consoleArgumentHelper);
	}

	public void stopRepository(ConsoleArgumentHelper consoleArgumentHelper) throws IOException {
		if (consoleArgumentHelper.isTelnetConnect()) {
			String telnetCommand = "cdo stop " + consoleArgumentHelper.getRepoName();
			// This telnet call uses the overload with an extra true flag, and success also
			// requires the reply to contain "Repository stopped". The HTTP branch checks isOK
			// alone.
			IStatus status = Main.sendTelnetCommand(consoleArgumentHelper.getHostname(), consoleArgumentHelper.getConsolePort(), consoleArgumentHelper.getConsoleTimeout(), telnetCommand, true);
			if (!status.isOK() || !status.getMessage().contains("Repository stopped")) {
				TeamImporterActivator.logError("Problems while stopping repository", null);
			}
		} else {
			IStatus status = AdminServerRequestHelper.sendHttpRequest(consoleArgumentHelper.getAdminServerArgumentHelper().isHttpsConnection(),consoleArgumentHelper.getHostname(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPort(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpLogin(),consoleArgumentHelper.getAdminServerArgumentHelper().getHttpPassword(),"cdo", Arrays.asList("stop",consoleArgumentHelper.getRepoName() ));
			if(!status.isOK()) {
				TeamImporterActivator.logError("Problems while stopping repository", null);
			}
		}
	}

	/**
	 * Wait until when the server is stopped or more than the timeout
	 *
	 * @return an error status when timeout is reached, a cancel status when
	 *         interrupted, otherwise a OK status
	 */
	protected IStatus checkServerStopped(ConsoleArgumentHelper consoleArgumentHelper) {
		// Each pass costs one test request plus a one-second sleep, so the total wait exceeds
		// SERVER_SHUTDOWN_TIMEOUT seconds by the time the requests take.
		for (int i = 0; i < SERVER_SHUTDOWN_TIMEOUT; i++) {
			String message = "";
			// The prefix tags the no-op comment with the caller kind. An importer sends cdo nop
			// "Message from Importer : test server is stopped"; any other helper type gets no
			// prefix.
			if (consoleArgumentHelper instanceof TeamImporterArgumentHelper) {
				message = "Message from Importer : ";
			} else if (consoleArgumentHelper instanceof TeamExporterArgumentHelper) {
				message = "Message from Exporter : ";
			}
			
			IStatus status = testServerConsole(consoleArgumentHelper, message + "test server is stopped");
			// A failed test request is taken as proof the server has stopped, so this path returns
			// OK.
			if (!status.isOK()) {
				// Server unreacheable
				TeamImporterActivator.logInfo("Server unreacheable, seems to be stopped");
				return Status.OK_STATUS;
			}

			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				TeamImporterActivator.logError(e.getMessage(), e);
				return Status.CANCEL_STATUS;
			}

		}
		return TeamImporterActivator.createErrorStatus("Unable to stop server within " + SERVER_SHUTDOWN_TIMEOUT + " seconds");
	}

	public void closeServerOrRepository(ConsoleArgumentHelper consoleArgumentHelper) {
		try {
			String message = "";
			if (consoleArgumentHelper instanceof TeamImporterArgumentHelper) {
				message = "Some imports failed, ";
			} else if (consoleArgumentHelper instanceof TeamExporterArgumentHelper) {
				message = "Some exports failed, ";
			}
			
			// The server flag wins when both flags are set; with neither set, nothing is sent. Any
			// exception, including IOException from the stop calls, is caught and logged, so the
			// caller never sees a failure.
			if (consoleArgumentHelper.isCloseServerOnFailure()) {
				TeamImporterActivator.logWarning(message + "the server will be stopped");
				closeServer(consoleArgumentHelper);
			} else if (consoleArgumentHelper.isStopRepositoryOnFailure()) {
				TeamImporterActivator.logWarning(message + "the repository will be stopped.");
				stopRepository(consoleArgumentHelper);
			}
		} catch (Exception e) {
			TeamImporterActivator.logError("Failed to close the server or repository.", e);
		}
	}

}
