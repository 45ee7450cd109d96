/*
 * Parses and validates the team importer's command-line arguments on top of the generic importer
 * parsing. Each argument goes first to the parent parser, then to the team-specific flags here,
 * and finally to the embedded AdminServerArgumentHelper. Offline mode means an import file path
 * without CDO export. It forces close, stop and backup-on-failure to false, and those getters
 * decide whether server commands, and so an HTTP port, are required. Validation is skipped for
 * capabilities-configuration runs. With CDO export, validation checks the file the export will
 * write into and creates it if needed.
 */
package com.galtador.mde.melody.collab.importer.internal.util;

import com.galtador.mde.melody.collab.importer.api.TeamImporterConstants;
import com.galtador.mde.melody.collab.importer.api.TeamServerConnectionsConstants;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.AdminServerArgumentHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.net4j.util.StringUtil;

public class TeamImporterArgumentHelper extends ImporterArgumentHelper implements ConsoleArgumentHelper {

	private AdminServerArgumentHelper adminServerArgumentHelper = new AdminServerArgumentHelper();
	private boolean closeServerOnFailure = false;
	/**
	 * The only flag on by default. Unless it is set to false, it makes every online run require
	 * server commands and therefore -httpPort.
	 */
	private boolean backupDbOnFailure = true;
	private boolean cdoExport = false;
	private boolean archiveCdoExportResult = false;
	private boolean stopRepositoryOnFailure = false;
	private boolean generateCapabilitiesConfiguration = false;
	private String capabilitiesConfigurationOutputFile = null;

	// Messages that will be added to custom validation:
	private String incompatibleArgumentMessage = "The importer cannot be launched with both {0} and {1} arguments to true";
	/**
	 * Formatted once at construction from the template above, naming the close-server and
	 * stop-repository arguments.
	 */
	private String incompatibleCloseOnFailureArgumentMessage = MessageFormat.format(incompatibleArgumentMessage, TeamServerConnectionsConstants.CLOSE_SERVER_ON_FAILURE,
			TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE);

	@Override
	protected Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		// The parent parser gets the first chance, so a name it recognises never reaches the
		// branches below. Those branches match names ignoring case.
		Optional<Integer> parsedArgument = super.parseArgumentAtIndex(currentArgValue, currentArg);
		if (!parsedArgument.isPresent()) {
			if (TeamServerConnectionsConstants.CLOSE_SERVER_ON_FAILURE.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				// Boolean.parseBoolean yields true only for the text true in any letter case, so a
				// value such as yes or 1 sets the flag to false.
				closeServerOnFailure = Boolean.parseBoolean(currentArgValue);
			} else if (TeamImporterConstants.BACKUP_DATABASE_ON_FAILURE.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				backupDbOnFailure = Boolean.parseBoolean(currentArgValue);
			} else if (TeamImporterConstants.CDO_EXPORT.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				cdoExport = Boolean.parseBoolean(currentArgValue);
			} else if (TeamImporterConstants.ARCHIVE_CDO_EXPORT.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				archiveCdoExportResult = Boolean.parseBoolean(currentArgValue);
			} else if (TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				stopRepositoryOnFailure = Boolean.parseBoolean(currentArgValue);
			} else if (TeamImporterConstants.GENERATE_CAPABILITIES_CONFIGURATION.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				generateCapabilitiesConfiguration = Boolean.parseBoolean(currentArgValue);
			} else if (TeamImporterConstants.CAPABILITIES_CONFIGURATION_OUTPUT_FILE.equalsIgnoreCase(currentArg)) {
				parsedArgument = Optional.of(1);
				// Stored verbatim; no check on this path is made during parsing or in
				// validateArguments.
				capabilitiesConfigurationOutputFile = currentArgValue;
			}
		}
		if (!parsedArgument.isPresent()) {
			// An empty result from the admin helper means none of the three parsers knows the
			// argument.
			parsedArgument = adminServerArgumentHelper.parseArgumentAtIndex(currentArgValue, currentArg);
		}
		return parsedArgument;
	}

	@Override
	public String getApplicationName() {
		return "Team for Capella Projects Importer";
	}

	@Override
	protected void buildHelpMessage(StringBuilder strBuilder) {
		super.buildHelpMessage(strBuilder);
		strBuilder.append(TeamServerConnectionsConstants.CLOSE_SERVER_ON_FAILURE).append(" value : asks to close the server on project import failure (default : false). If the server hosts several repositories, it is better to use ")
				.append(TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE).append(" instead of this parameter.\n");
		strBuilder.append(TeamServerConnectionsConstants.STOP_REPOSITORY_ON_FAILURE).append(" value : asks to stop the repository on project import failure (default : false)\n");
		strBuilder.append(TeamImporterConstants.BACKUP_DATABASE_ON_FAILURE).append(" value : backup the server database on project import failure (default : true)\n");
		strBuilder.append(TeamImporterConstants.CDO_EXPORT).append(" value : asks to perform the cdo export command and use the importer from the resulting file (default : false)\n");
		strBuilder.append(TeamImporterConstants.ARCHIVE_CDO_EXPORT).append(" value : asks to zip (and then delete) the file resulting from the cdo export command  (default : false)\n");
		strBuilder.append(TeamImporterConstants.GENERATE_CAPABILITIES_CONFIGURATION).append(" value : this parameter generates the list of the capabilities for the configuration in the json format expected by the server API. You should not use any other parameter with this one.\n");
		strBuilder.append(TeamImporterConstants.CAPABILITIES_CONFIGURATION_OUTPUT_FILE)
				.append(" value : define the json file to create for configuration capabilities.\n");
	}

	@Override
	protected void validateImportFilePathArgument(MultiStatus statuses) {
		// With CDO export the import file is the export target, so it must be given, and
		// validation itself creates it when it is absent.
		if (cdoExport) {
			String importFilePath = getImportFilePath();
			if (importFilePath == null) {
				statuses.add(ImporterActivator.createErrorStatus("The -importFilePath argument is mandatory if " + TeamImporterConstants.CDO_EXPORT + " value is true"));
			} else {
				File file = new File(importFilePath);
				try {
					// Called only for its IOException, which turns a malformed path name into the
					// invalid-path error below.
					file.getCanonicalPath();
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException | SecurityException e) {
							statuses.add(ImporterActivator
									.createErrorStatus("The file corresponding to the path given in argument of -importFilePath can not be created: " + importFilePath));
						}
					}
					// Reached even after a failed creation, so a file that cannot be created
					// yields both the cannot-be-created and the not-a-file errors.
					if (!file.isFile()) {
						statuses.add(ImporterActivator.createErrorStatus("The file corresponding to the path given in argument of -importFilePath is not a file: " + importFilePath));
					} else {
						Runnable addError = () -> statuses.add(ImporterActivator
								.createErrorStatus("The file corresponding to the path given in argument of -importFilePath can not be written: " + importFilePath));
						try {
							if (!file.canWrite()) {
								addError.run();
							}
						} catch (SecurityException e) {
							addError.run();
						}
					}
				} catch (SecurityException | IOException e) {
					statuses.add(ImporterActivator.createErrorStatus("The path given in argument of -importFilePath is not a valid path name: " + importFilePath));
				}
			}
		} else if (getImportFilePath() != null) {
			// Without CDO export, a null path means an online import, and the parent only checks a
			// path that was given.
			super.validateImportFilePathArgument(statuses);
		}
	}

	@Override
	protected void postParseArgs() {
		super.postParseArgs();
		// A port of 0 counts as no port given, so the admin helper's own post-processing is
		// skipped.
		if (adminServerArgumentHelper.getHttpPort() != 0) {
			adminServerArgumentHelper.postParseArgs();
		}
	}

	@Override
	protected MultiStatus validateArguments() {
		if (isGenerateCapabilitiesConfiguration()) {
			// A capabilities-configuration run skips all other checks and gets an OK-severity
			// MultiStatus, so no argument can make it fail here.
			return new MultiStatus(ImporterActivator.PLUGIN_ID, Status.OK, "Error: some arguments are not valid.");
		}
		MultiStatus statuses = super.validateArguments();
		if (!isCdoExport() && isArchiveCdoExportResult()) {
			statuses.add(ImporterActivator.createErrorStatus("Parameter error: " + TeamImporterConstants.ARCHIVE_CDO_EXPORT + " parameter can not be used without parameter "
					+ TeamImporterConstants.CDO_EXPORT + " to true."));
		}
		// Both getters return false offline, so this pair is only rejected for runs that involve
		// the server.
		if (isStopRepositoryOnFailure() && isCloseServerOnFailure()) {
			statuses.add(ImporterActivator.createErrorStatus("Parameter error: " + incompatibleCloseOnFailureArgumentMessage));
		}
		if (adminServerArgumentHelper.getHttpPort() == 0) {
			// For example, an online run with no flags has backup-on-failure true, so server
			// commands are required and a missing -httpPort is reported.
			if (isServerCommandRequired()) {
				statuses.add(ImporterActivator.createErrorStatus(
						"Parameter error: The argument '-httpPort' is required in order to connect to the server respectively with http requests"));
			}
		} else {
			statuses.addAll(adminServerArgumentHelper.validateArguments(false));
		}
		return statuses;
	}

	@Override
	public boolean isCloseServerOnFailure() {
		if (isInOfflineMode()) {
			return false;
		}
		return closeServerOnFailure;
	}

	public boolean isBackupDbOnFailure() {
		if (isInOfflineMode()) {
			return false;
		}
		return backupDbOnFailure;
	}

	public boolean isCdoExport() {
		return cdoExport;
	}

	public boolean isArchiveCdoExportResult() {
		return archiveCdoExportResult;
	}

	public boolean isInOfflineMode() {
		// For example, -importFilePath repo.xml alone is offline, while adding -cdoExport true
		// makes that file the export target and the run online.
		if (!StringUtil.isEmpty(getImportFilePath()) && !isCdoExport()) {
			return true;
		}
		return false;
	}

	protected boolean areCredentialRequired() {
		if (isCdoExport() || !StringUtil.isEmpty(getImportFilePath())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isStopRepositoryOnFailure() {
		// In offline mode there is no repository to stop.
		if (isInOfflineMode()) {
			return false;
		}
		return stopRepositoryOnFailure;
	}

	@Override
	public AdminServerArgumentHelper getAdminServerArgumentHelper() {
		return adminServerArgumentHelper;
	}

	public boolean isServerCommandRequired() {
		// Offline, all four getters return false, so offline runs never require server commands.
		if (isBackupDbOnFailure() || isCdoExport() || isCloseServerOnFailure() || isStopRepositoryOnFailure()) {
			return true;
		}
		return false;
	}

	public boolean isGenerateCapabilitiesConfiguration() {
		return generateCapabilitiesConfiguration;
	}

	public String getCapabilitiesConfigurationOutputFile() {
		return capabilitiesConfigurationOutputFile;
	}
}
