/*
 * Drives a server over its telnet console through Main.sendTelnetCommand, addressing each command
 * with the host, console port and timeout from the argument helper. Methods probe reachability
 * with a no-op command, back up the database into the importer's output folder, export a
 * repository to a file with retries on timeout, and stop the server. Stopping reuses the
 * reachability probe: after the stop command, the console is polled once a second until the probe
 * fails.
 */
package com.galtador.mde.melody.collab.importer.internal.telnet;

import com.galtador.mde.melody.collab.client.Main;
import com.galtador.mde.melody.collab.importer.internal.TeamImporterActivator;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterArgumentHelper;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterFileHelper;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TeamImporterServerHelper {

	/**
	 * Number of polls in checkServerStopped; with a one-second sleep between polls the wait is at
	 * least this many seconds, plus each probe's own console timeout.
	 */
	private static final int SERVER_SHUTDOWN_TIMEOUT = 120; // in seconds

	/***
	 * Tests if server console is reachable
	 */
	public IStatus testServerConsole(TeamImporterArgumentHelper argumentHelper, String commentIn) {
		// With a null comment the command is "cdo nop " with a trailing space and no argument;
		// otherwise the comment is wrapped in double quotes so it travels as one argument.
		String comment = "";
		if (commentIn != null) {
			comment = "\"" + commentIn + "\"";
		}
		IStatus status = Main.sendTelnetCommand(argumentHelper.getHostname(), argumentHelper.getConsolePort(),
				argumentHelper.getConsoleTimeout(), "cdo nop " + comment);
		// Any failure, whatever its message, is reported as the same unreachable error.
		if (!status.isOK()) {
			return TeamImporterActivator.createErrorStatus("Team for Capella server unreachable");
		}
		return Status.OK_STATUS;
	}

	/**
	 * Creates a backup of the server's databose
	 */
	public IStatus backupDatabase(TeamImporterArgumentHelper argumentHelper) {
		File outputFolder = ImporterFileHelper.getOutputFolder(argumentHelper);
		StringBuilder sb = new StringBuilder();
		sb.append("capella_db backup ");
		// Single quotes keep a folder path that contains spaces as one argument.
		sb.append("'" + outputFolder.getAbsolutePath() + "'");
		IStatus status = Main.sendTelnetCommand(argumentHelper.getHostname(), argumentHelper.getConsolePort(),
				argumentHelper.getConsoleTimeout(), sb.toString());
		if (!status.isOK()) {
			return TeamImporterActivator.createErrorStatus("Failed to backup the server database");
		}
		return Status.OK_STATUS;
	}

	/**
	 * Exports the XML.
	 * Sends telnet command "cdo export <repository-name> <export-path>"
	 */
	public boolean exportXML(TeamImporterArgumentHelper argumentHelper, final String filePath,
			int maxAttemptNumber) {
		int attempt = 0;
		IStatus status = Main.sendTelnetCommand(argumentHelper.getHostname(), argumentHelper.getConsolePort(), argumentHelper.getConsoleTimeout(),
				"cdo export " + argumentHelper.getRepoName() + " '" + filePath + "'");
		// attempt is local and always 1 here, so the retry budget is carried by decrementing
		// maxAttemptNumber. With maxAttemptNumber 3 the command runs at most three times (calls
		// with 3, 2, 1); with 1 or less it runs once.
		attempt++;
		if (!status.isOK()) {
			// Only failures whose message contains "TIMEOUT" are retried; any other failure
			// returns false at once.
			if (status.getMessage().contains("TIMEOUT")) {
				if (attempt < maxAttemptNumber) {
					return exportXML(argumentHelper, filePath, maxAttemptNumber - 1);
				} else {
					TeamImporterActivator
							.logError("The cdo export failed: impossible to acquire the lock on one or several aird resources.", null);
				}
			} else {
				TeamImporterActivator.logError("Problems while executing the export XML command", null);
			}
			return false;
		}
		return true;
	}

	/**
	 * Closes the server.
	 *
	 * @throws IOException
	 *             if something went wrong while executing the commands.
	 */
	public void closeServer(TeamImporterArgumentHelper argumentHelper) throws IOException {
		IStatus status = Main.sendTelnetCommand(argumentHelper.getHostname(), argumentHelper.getConsolePort(), argumentHelper.getConsoleTimeout(),
				"cdo stopserver");
		if (!status.isOK()) {
			TeamImporterActivator.logError("Problems while stopping server", null);
		}
		// The stop command's result is only logged; polling runs whether or not it succeeded.
		checkServerStopped(argumentHelper);
	}
	
	protected IStatus checkServerStopped(TeamImporterArgumentHelper argumentHelper) {
		// Returns OK as soon as a probe fails, cancel on interrupt, and an error if every poll
		// still reached the server.
		for (int i = 0; i < SERVER_SHUTDOWN_TIMEOUT; i++) {
			IStatus status = testServerConsole(argumentHelper, "Message from Importer : test server is stopped");
			// An unreachable console is taken as a stopped server, so a network failure reads the
			// same way.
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
		return TeamImporterActivator.createErrorStatus("Unable to stop server within " + SERVER_SHUTDOWN_TIMEOUT + " seconds");
	}
}
