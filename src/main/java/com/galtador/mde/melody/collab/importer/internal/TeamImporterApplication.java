/*
 * Extends the generic importer application with team-server behaviour, and several methods cast
 * argumentHelper to TeamImporterArgumentHelper, relying on configure having installed that type.
 * When CDO export is enabled, the repository is first exported into the import file. The outcome
 * is kept in cdoExportStatus, so postImportHook can zip and delete that file only after a
 * successful export. Before importing, the server console is tested. On failure, the database is
 * backed up and the server or repository is closed, unless the run is offline. The
 * capabilities-configuration flag turns a run into a custom command that prints, and optionally
 * writes, a JSON capabilities description instead of importing.
 */
package com.galtador.mde.melody.collab.importer.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.galtador.mde.capella.team.addons.control.model.addonsControl.Capability;
import com.galtador.mde.capella.team.addons.control.model.util.CapabilitiesControlJsonHelper;
import com.galtador.mde.cdo.emf.transaction.internal.project.MelodyRemoteProjectConnectionHelper;
import com.galtador.mde.melody.collab.common.CapellaProjectTypeHelper;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterArgumentHelper;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterCDOHelper;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterChecker;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterActivator;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.ImporterApplication;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterChecker;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterFileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.net4j.util.StringUtil;

public class TeamImporterApplication extends ImporterApplication {

	/**
	 * Starts as OK, so with CDO export disabled the extraction step falls through to the parent
	 * method; only startEmbeddedServerFromRepositoryExtraction replaces it.
	 */
	private IStatus cdoExportStatus = Status.OK_STATUS;

	// Maximum number of cdo export attempts, configurable through a system property.
	private static final int MAX_ATTEMPTS_CDO_EXPORT = Integer.getInteger("com.galtador.mde.melody.importer.maxAttemptsCdoExport", 3);

	@Override
	protected void configure() {
		argumentHelper = new TeamImporterArgumentHelper();
		// The CDO helper receives the same argument helper instance, so both read the same parsed
		// arguments.
		cdoHelper = new TeamImporterCDOHelper((TeamImporterArgumentHelper) argumentHelper);
	}

	protected void backupDatabase(TeamImporterArgumentHelper argumentHelper) {
		// isBackupDbOnFailure is always false offline, and a failed backup is only logged, not
		// returned, so the caller's error handling carries on.
		if (argumentHelper.isBackupDbOnFailure()) {
			TeamImporterActivator.logWarning("Some imports failed, the server database will be backed up");
			IStatus status = new TeamServerHelper().backupDatabase(argumentHelper);
			if (!status.isOK()) {
				TeamImporterActivator.log(status);
			}
		}
	}

	@Override
	protected IStatus startEmbeddedServerFromRepositoryExtraction(String fileName) {
		// A failed export status is returned as is, so the embedded server is never started from a
		// file whose export failed.
		if (((TeamImporterArgumentHelper) argumentHelper).isCdoExport()) {
			cdoExportStatus = cdoExport(fileName);
			if (cdoExportStatus.isOK()) {
				String msg = MessageFormat.format("The command cdo export {0} {1} has been correctly executed.", argumentHelper.getRepoName(), fileName);
				ImporterActivator.log(cdoExportStatus.getSeverity(), msg, null);
			}
		}
		return cdoExportStatus.isOK() ? super.startEmbeddedServerFromRepositoryExtraction(fileName) : cdoExportStatus;

	}

	/**
	 * Execute the cdo export command into the given file.
	 */
	private IStatus cdoExport(String fileName) {
		// The attempt limit comes from the system property above, or 3 when that property is
		// absent or not a number.
		return new TeamServerHelper().cdoExport((TeamImporterArgumentHelper) argumentHelper, fileName, MAX_ATTEMPTS_CDO_EXPORT);
	}

	@Override
	protected void addNature(IProject localProject) {
		CapellaProjectTypeHelper.addNaturesToEclipseProject(localProject, new String[] { CapellaProjectTypeHelper.PROJECT_NATURE });
	}

	// Set the nature on the imported project according to its resolved type.
	@Override
	protected void setCorrectProjectNature(IProject project) {
		final CapellaProjectTypeHelper.CapellaProjectType projectType = CapellaProjectTypeHelper.resolveProjectType(project);
		boolean isNatureAddedSuccessfully = CapellaProjectTypeHelper.setCapellaNatureRegardingProjectType(project, projectType);
		// A failure to set the nature is logged at info level only and does not stop the import.
		if (!isNatureAddedSuccessfully) {
			TeamImporterActivator.logInfo("Unable to add project nature to imported project");
		}
	}

	@Override
	protected void handleServerOnErrorHook() {
		if (argumentHelper instanceof TeamImporterArgumentHelper) {
			TeamImporterArgumentHelper tia = (TeamImporterArgumentHelper) argumentHelper;
			// Offline runs only log a warning; otherwise the backup is requested before the server
			// or repository is closed.
			if (tia.isInOfflineMode()) {
				TeamImporterActivator.logWarning("Unable to import projects from " + tia.getImportFilePath());
			} else {
				backupDatabase(tia);
				new TeamServerHelper().closeServerOrRepository(tia);
			}
		}
	}

	@Override
	protected IStatus preImportHook() {
		// Nothing to check in offline mode or when connecting with admin plugins is not required
		if (argumentHelper instanceof TeamImporterArgumentHelper) {
			TeamImporterArgumentHelper tia = (TeamImporterArgumentHelper) argumentHelper;
			// Because backup-on-failure defaults to true, an online run with no flags still tests
			// the server. Offline, every getter behind isServerCommandRequired returns false, so
			// the two branches never overlap.
			if (tia.isServerCommandRequired()) {
				return new TeamServerHelper().testServerConsole(tia, "Message from Importer : test server is alive before importing");
			} else if (tia.isInOfflineMode()) {
				TeamImporterActivator.logInfo("Offline Import: skipping server connection test");
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus postImportHook() {
		String importFilePath = argumentHelper.getImportFilePath();
		// All four conditions must hold: a non-empty import path, CDO export and archiving both
		// enabled, and a successful export. Otherwise the file is left untouched.
		if (!StringUtil.isEmpty(importFilePath) && ((TeamImporterArgumentHelper) argumentHelper).isCdoExport() && ((TeamImporterArgumentHelper) argumentHelper).isArchiveCdoExportResult()
				&& cdoExportStatus.isOK()) {
			try {
				File outputFolder = ImporterFileHelper.getOutputFolder(argumentHelper);
				File fileToZip = new File(importFilePath);
				// The zip takes the last path segment plus .zip and goes into the output folder;
				// for example, /data/repo.xml becomes repo.xml.zip there.
				File zippedFile = new File(outputFolder, new Path(fileToZip.getAbsolutePath()).lastSegment() + ".zip");
				ImporterFileHelper.zipFile(fileToZip, zippedFile);
				// Reached only when zipping raised no IOException, so the extraction is never
				// deleted before its zip has been written.
				fileToZip.delete();
			} catch (IOException e) {
				return TeamImporterActivator.createErrorStatus("Fail to zip and delete the repository XML extraction.", e);
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	protected ImporterChecker getLocalProjectChecker(ImporterFileHelper fileHelper) {
		return new TeamImporterChecker(argumentHelper, fileHelper);
	}

	@Override
	@SneakyThrows
	protected IStatus runCustomCommand() {
		if (((TeamImporterArgumentHelper) argumentHelper).isGenerateCapabilitiesConfiguration()) {

			List<Capability> capabilities = MelodyRemoteProjectConnectionHelper.computeGroupedKitalphaSiriusViewpointVersions();

			JsonObject jsonCapabilities = CapabilitiesControlJsonHelper.requiredCapabilitiesToJson(capabilities);

			Gson gson = new GsonBuilder().setPrettyPrinting().create();

			// The JSON is always printed to standard output; writing a file is an extra step taken
			// only when an output file argument was given.
			System.out.println(gson.toJson(jsonCapabilities));

			String capabilitiesConfigurationOutputFilePath = ((TeamImporterArgumentHelper) argumentHelper).getCapabilitiesConfigurationOutputFile();
			if (capabilitiesConfigurationOutputFilePath != null) {
				java.nio.file.Path jsonFilePath = new File(capabilitiesConfigurationOutputFilePath).toPath();
				java.nio.file.Path parentDirectory = jsonFilePath.getParent();
				// getParent is null for a bare name such as caps.json, which is then written
				// relative to the working directory without creating folders.
				if (parentDirectory != null) {
					try {
						// A failure here is only logged. The write below is still attempted and
						// fails with its own error.
						Files.createDirectories(parentDirectory);
					} catch (IOException e) {
						ImporterActivator.logError("Unable to create the folder : " + parentDirectory.toFile().getAbsolutePath(), e);
					}
				}
				// Use of the json configuration in a file
				try (BufferedWriter writer = Files.newBufferedWriter(jsonFilePath)) {
					gson.toJson(jsonCapabilities, writer);
					ImporterActivator.logInfo("The json have successfully been serialized : " + capabilitiesConfigurationOutputFilePath);
				} catch (IOException e) {
					return TeamImporterActivator.createErrorStatus("An error occurred while writing to the file: " + capabilitiesConfigurationOutputFilePath, e);
				}
			}

			return Status.OK_STATUS;
		}
		return super.runCustomCommand();
	}

	@Override
	protected boolean isCustomCommand() {
		// Tests the same flag as runCustomCommand, so the two methods agree on when the custom
		// command applies.
		if (((TeamImporterArgumentHelper) argumentHelper).isGenerateCapabilitiesConfiguration()) {
			return true;
		}
		return super.isCustomCommand();
	}
}
