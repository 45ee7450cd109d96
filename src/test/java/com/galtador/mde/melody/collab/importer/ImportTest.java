/*
 * Runs the importer against a fresh server in each test. The tests cover a full import with
 * natures, archives and a round-trip export and connection; a failing check that backs up and
 * stops the repository; an import through a CDO export file followed by an offline import; and the
 * retry count of the CDO export against a local HTTP peer. natures returns a workspace project's
 * .project file, where its natures are written.
 */
package com.galtador.mde.melody.collab.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.importer.internal.TeamServerHelper;
import com.galtador.mde.melody.collab.importer.internal.util.TeamImporterArgumentHelper;
import com.sun.net.httpserver.HttpServer;

import fr.brarivan.dsl.viewpoint.collab.tools.api.http.AdminServerRequestHelper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImportTest extends TeamTestSupport {

	@BeforeEach
	void setUp() throws Exception {
		// startServer copies the sample data into the per-test temporary folder, so changes made
		// by one test never reach another.
		startServer();
	}

	private String natures(String project) throws Exception {
		return Files.readString(workspace.toPath().resolve(project + "/.project"));
	}

	@Test
	void importsEveryProjectFromTheServer() throws Exception {
		File output = temp.resolve("output").toFile();
		assertEquals(0, run("importer", online("-outputFolder", output.getPath())));
		assertTrue(natures("SampleProject").contains("<nature>org.polarsys.capella.project.nature</nature>"));
		assertTrue(natures("SampleLibrary").contains("<nature>org.polarsys.capella.library.nature</nature>"));
		assertFalse(natures("SampleLibrary").contains("project.nature"));
		assertTrue(new File(workspace, "SampleProject/SampleProject.capella").isFile());
		assertTrue(new File(workspace, "SampleProject/SampleProject.afm").isFile());
		assertTrue(new File(output, "SampleProject.zip").isFile() && new File(output, "SampleLibrary.zip").isFile());
		// The two usage lines must appear in this order, NONE then OK, on consecutive lines.
		assertTrue(out.contains("[USAGE] Import from Server NONE\n[USAGE] Import from Server OK"), out);

		// Round trip: exported back unchanged (replace), the project keeps its metadata file and can still be connected
		assertEquals(0, run("exporter", online("-projectsToExport", new File(workspace, "SampleProject").getPath())));
		// The exported project must keep its metadata file on the server, which the connection
		// below requires.
		assertTrue(new File(data, "SampleRepository/SampleProject/SampleProject.afm").isFile());
		assertEquals(0, run("connection", repository("-localProjectName", "Local", "-remoteProjectPath", "SampleProject")));
	}

	@Test
	void failedCheckBacksUpAndStopsTheRepository() throws Exception {
		Path semantic = data.toPath().resolve("SampleRepository/SampleProject/SampleProject.capella");
		// Removing the ownedElements element with id p8 from the server copy must make the import
		// check report the file as having 8 semantic elements and fail.
		Files.writeString(semantic, Files.readString(semantic).replaceAll("(?s)  <ownedElements id=\"p8\".*?</ownedElements>\n", ""));
		File output = temp.resolve("output").toFile();
		assertEquals(1, run("importer", online("-outputFolder", output.getPath(), "-stopRepositoryOnFailure", "true")));
		assertTrue(out.contains("SampleProject.capella has 8 semantic elements"), out);
		assertTrue(out.contains("[WARNING] Some imports failed, the repository will be stopped."), out);
		// A backup- archive must be left in the output folder, and the repository must be gone, so
		// an export request on the admin port answers "Repository not found".
		assertTrue(List.of(output.list()).stream().anyMatch(name -> name.startsWith("backup-")));
		IStatus export = AdminServerRequestHelper.sendHttpRequest(false, "localhost", adminPort, "admin", "secret", "cdo",
				List.of("export", "SampleRepository", temp.resolve("x.zip").toString()));
		assertTrue(export.getMessage().contains("Repository not found"), export.getMessage());

		// A wrong admin password is reported as an unreachable server.
		assertEquals(1, run("importer", online("-httpPassword", "wrong")));
		assertTrue(out.contains("server unreachable"), out);
	}

	@Test
	void importsThroughCdoExportThenOffline() throws Exception {
		File output = temp.resolve("output").toFile();
		File extraction = temp.resolve("extraction.xml").toFile();
		assertEquals(0, run("importer", online("-outputFolder", output.getPath(), "-cdoExport", "true", "-importFilePath", extraction.getPath(),
				"-archiveCdoExportResult", "true")));
		// With -archiveCdoExportResult, the export file is zipped into the output folder and
		// removed from its own path.
		assertFalse(extraction.exists());
		assertTrue(new File(output, "extraction.xml.zip").isFile() && new File(output, "SampleLibrary.zip").isFile());

		// An unknown repository name fails the CDO export.
		assertEquals(1, run("importer", online("-repoName", "Unknown", "-cdoExport", "true", "-importFilePath", extraction.getPath())));
		assertTrue(out.contains("repository Unknown has not been found"), out);

		// This export runs without archiving, so the file is expected to stay at its path for the
		// offline run below.
		assertEquals(0, run("importer", online("-cdoExport", "true", "-importFilePath", extraction.getPath())));
		server.stop();
		// Paths are sorted in reverse, deepest first, so each folder is already empty when it is
		// deleted, and the offline import starts from an empty workspace.
		Files.walk(workspace.toPath()).sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		// No server arguments are given, so the importer must skip its connection test and still
		// set both natures.
		assertEquals(0, run("importer", "-repoName", "SampleRepository", "-importFilePath", extraction.getPath()));
		assertTrue(out.contains("Offline Import: skipping server connection test"), out);
		assertTrue(natures("SampleProject").contains("project.nature") && natures("SampleLibrary").contains("library.nature"));
		// Offline, there is no repository to stop: the flag needs no administration port
		assertEquals(0, run("importer", "-repoName", "SampleRepository", "-importFilePath", extraction.getPath(), "-stopRepositoryOnFailure", "true"));
	}

	@Test
	void cdoExportRetriesOnTimeout() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		HttpServer peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		peer.createContext("/", exchange -> {
			requests.incrementAndGet();
			// Every request gets status 500 with a TIMEOUT body, whose 7 bytes match the declared
			// length.
			exchange.sendResponseHeaders(500, 7);
			exchange.getResponseBody().write("TIMEOUT".getBytes());
			exchange.close();
		});
		peer.start();
		try {
			TeamImporterArgumentHelper arguments = new TeamImporterArgumentHelper();
			// The peer was bound to port 0, so the system chose a free port, which is read back
			// here.
			arguments.parseArgs(new String[] { "-repoName", "R", "-hostname", "localhost", "-httpPort", String.valueOf(peer.getAddress().getPort()) });
			// With 3 as the last argument, exactly 3 requests are expected before the status
			// reports that the lock could not be acquired.
			IStatus status = new TeamServerHelper().cdoExport(arguments, "f.xml", 3);
			assertEquals(3, requests.get());
			assertTrue(status.getMessage().contains("impossible to acquire the lock"), status.getMessage());
		} finally {
			// The peer is stopped at once, even when an assertion fails.
			peer.stop(0);
		}
	}
}
