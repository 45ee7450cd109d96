/*
 * Tests the argument rules of the importer and exporter helpers by parsing command lines and
 * comparing the failing children of the returned status, and checks the help output and one
 * refusal through the launcher. errors splits a line on runs of spaces and keeps the messages of
 * the children that are not OK. assertErrors requires exactly as many errors as expected texts,
 * and each text must appear in some message.
 */
package com.galtador.mde.melody.collab.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.importer.exporter.internal.TeamExporterArgumentHelper;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterArgumentHelper;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractArgumentHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class ArgumentRulesTest extends TeamTestSupport {

	/**
	 * The trailing space lets test arguments be appended directly.
	 */
	private static final String REPOSITORY = "-repoName R -hostname localhost -port 2036 -repoLogin u -repoPassword p ";

	/** The messages of the errors found, empty when the arguments are valid. */
	private static List<String> errors(AbstractArgumentHelper helper, String args) {
		// Because the line is split on runs of spaces, no argument value here can contain a space.
		IStatus status = helper.parseArgs(args.trim().split(" +"));
		return Arrays.stream(status.getChildren()).filter(child -> !child.isOK()).map(IStatus::getMessage).collect(Collectors.toList());
	}

	private static void assertErrors(List<String> errors, String... expected) {
		// The count is checked first, so an extra error fails the test even when every expected
		// text is found; the error list is the failure message.
		assertEquals(expected.length, errors.size(), errors.toString());
		for (String text : expected) {
			assertTrue(errors.stream().anyMatch(error -> error.contains(text)), text + " in " + errors);
		}
	}

	@Test
	void importerRules() {
		// With all repository arguments present, -backupdbonfailure alone raises no error.
		assertErrors(errors(new TeamImporterArgumentHelper(), REPOSITORY + "-backupdbonfailure false"));
		// Five errors are expected: -archiveCdoExportResult without what it needs, the two
		// on-failure flags together, a required -httpPort, and each of the unknown tokens -what
		// and x reported separately.
		assertErrors(errors(new TeamImporterArgumentHelper(), REPOSITORY + "-archiveCdoExportResult true -closeserveronfailure true -stopRepositoryOnFailure true -what x"),
				"-archiveCdoExportResult parameter can not be used without", "importer cannot be launched with both -closeserveronfailure",
				"'-httpPort' is required", "Unknown argument -what", "Unknown argument x");
		// With no repository arguments, each missing one is reported by name, and -httpLogin
		// without -httpPassword is reported as a pair.
		assertErrors(errors(new TeamImporterArgumentHelper(), "-cdoExport true -httpPort 1 -httpLogin a"), "-importFilePath argument is mandatory",
				"'-repoName' is mandatory", "'-hostname' is mandatory", "'-port' is mandatory", "'-httpLogin' and '-httpPassword' are mandatory");
		// Offline: no server, so neither credentials nor -httpPort are needed
		assertErrors(errors(new TeamImporterArgumentHelper(), "-repoName R -importFilePath pom.xml"));
		// Generating the capabilities configuration is accepted with no repository arguments at
		// all.
		assertErrors(errors(new TeamImporterArgumentHelper(), "-generateCapabilitiesConfiguration true"));
	}

	@Test
	void exporterRules() {
		// A valid exporter line: the projects to export plus the merge flag.
		assertErrors(errors(new TeamExporterArgumentHelper(), REPOSITORY + "-projectsToExport a -mergeDifferenceOnExistingProjects true"));
		assertErrors(errors(new TeamExporterArgumentHelper(), REPOSITORY + "-closeserveronfailure true -stopRepositoryOnFailure true"),
				"exporter cannot be launched with both", "'-httpPort' is required", "'-projectsToExport' is mandatory");
		// A non-numeric port gives a format error rather than a missing one, and -httpPort is
		// given here, so no -httpPort error is expected.
		assertErrors(errors(new TeamExporterArgumentHelper(), "-port x -stopRepositoryOnFailure true -httpPort 1 -httpLogin a -httpPassword b -projectsToExport a"),
				"'-repoName' is mandatory", "'-hostname' is mandatory", "'-port' must be a port number", "'-repoLogin' is mandatory",
				"'-repoPassword' is mandatory");
	}

	@Test
	void helpAndRefusalFromTheLauncher() throws Exception {
		// Help exits with 0, and the loop checks that the importer help names every listed option.
		assertEquals(0, run("importer", "-help"));
		for (String option : List.of("Projects Importer", "-closeserveronfailure", "-stopRepositoryOnFailure", "-backupdbonfailure",
				"-cdoExport", "-archiveCdoExportResult", "-generateCapabilitiesConfiguration", "-capabilitiesConfigurationOutputFile", "-httpPort",
				"-httpLogin", "-httpPassword", "-httpsConnection")) {
			assertTrue(out.contains(option), option);
		}
		assertEquals(0, run("exporter", "-help"));
		assertTrue(out.contains("Projects Exporter") && out.contains("-mergeDifferenceOnExistingProjects"), out);
		// An invalid line makes the launcher exit with 1 and print the rule that failed.
		assertEquals(1, run("exporter", (REPOSITORY + "-projectsToExport a -closeserveronfailure true").split(" ")));
		assertTrue(out.contains("'-httpPort' is required"), out);
	}
}
