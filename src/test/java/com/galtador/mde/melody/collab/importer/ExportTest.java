/*
 * Exports a local project to the server, exports it again in merge mode and in replace mode, and
 * reads the repository's commit log for the requests made. It also checks that an export with an
 * unloadable reference commits nothing, that a stopped server fails the run, and which resource
 * URIs count as sources. The second test reaches the protected source search through a nested
 * subclass that only re-exposes it.
 */
package com.galtador.mde.melody.collab.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.importer.exporter.internal.FileMelodyCDOImporter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

class ExportTest extends TeamTestSupport {

	@Test
	void exportsThenMergesOrReplaces() throws Exception {
		startServer();
		Path local = temp.resolve("local/Drone");
		Files.createDirectories(local);
		for (String extension : List.of(".aird", ".capella")) {
			// The sample files are copied into a folder named Drone, and the server then holds
			// them under Drone, so the folder name is what names the remote project.
			Files.copy(Path.of("stubs/data/SampleRepository/SampleProject/SampleProject" + extension), local.resolve("SampleProject" + extension));
		}
		assertEquals(0, run("exporter", online("-projectsToExport", local.toString())));
		assertTrue(new File(data, "SampleRepository/Drone/SampleProject.capella").isFile());
		Path serverOnly = data.toPath().resolve("SampleRepository/Drone/serverOnly.txt");
		// This file exists only on the server, so it tells merge, which keeps it, apart from
		// replace, which deletes it.
		Files.writeString(serverOnly, "kept on merge");

		// Merge must keep the server-only file, and replace must delete it and log a DELETE under
		// the Replace tag.
		assertEquals(0, run("exporter", online("-projectsToExport", local.toString(), "-mergeDifferenceOnExistingProjects", "true")));
		assertTrue(Files.exists(serverOnly));
		assertEquals(0, run("exporter", online("-projectsToExport", local.toString(), "-mergeDifferenceOnExistingProjects", "false")));
		assertFalse(Files.exists(serverOnly));
		// Each commit log line holds the operation tags, a tab, then the request made.
		String commits = Files.readString(data.toPath().resolve("SampleRepository.commits"));
		assertTrue(commits.contains("[Export][Application] Project Drone\tPUT Drone/SampleProject.aird"), commits);
		assertTrue(commits.contains("[Export][Application][Merge] Project Drone\tPUT"), commits);
		assertTrue(commits.contains("[Export][Application][Replace] Project Drone\tDELETE Drone/serverOnly.txt"), commits);

		// A referenced file that can't be loaded is never committed, nor anything else of that project
		Path lonely = Files.createDirectories(temp.resolve("lonely/Lonely"));
		// The copied reference is redirected to a library in a sibling folder that does not exist
		// next to the local file, so it cannot be loaded.
		Files.writeString(lonely.resolve("Lonely.aird"), Files.readString(local.resolve("SampleProject.aird"))
				.replace("SampleProject.capella#p0", "../SampleLibrary/SampleLibrary.capella#l0"));
		Path library = data.toPath().resolve("SampleRepository/SampleLibrary/SampleLibrary.capella");
		String libraryContent = Files.readString(library);
		assertEquals(1, run("exporter", online("-projectsToExport", lonely.toString())));
		assertTrue(out.contains("Unable to load") && out.contains("SampleLibrary.capella"), out);
		// The server's library file must be unchanged and no Lonely folder may be created, so
		// nothing of the failed project is committed.
		assertEquals(libraryContent, Files.readString(library));
		assertFalse(new File(data, "SampleRepository/Lonely").exists());

		// With the server stopped, the run must fail with exit code 1 and report the server as
		// unreachable.
		server.stop();
		assertEquals(1, run("exporter", online("-projectsToExport", local.toString(), "-closeserveronfailure", "true")));
		assertTrue(out.contains("server unreachable"), out);
	}

	@Test
	void onlyFileAndPlatformResourcesAreSources() {
		ResourceSet resourceSet = new ResourceSetImpl();
		// One resource per URI scheme; only the file and platform resource URIs are expected as
		// sources, in resource set order.
		for (String uri : List.of("file:/a.aird", "platform:/resource/p/b.capella", "cdo://repo/p/c.capella", "http://host/d.capella")) {
			resourceSet.createResource(URI.createURI(uri), "xmi");
		}
		Collection<Resource> sources = new ArrayList<>();
		new TestImporter().findAdditionalResourcesFromResourceSet(resourceSet, new HashSet<>(), sources);
		assertEquals(List.of("file:/a.aird", "platform:/resource/p/b.capella"), sources.stream().map(resource -> resource.getURI().toString()).toList());
	}

	/** Gives the test access to the protected member. */
	private static final class TestImporter extends FileMelodyCDOImporter {

		TestImporter() {
			super(true);
		}

		@Override
		protected void findAdditionalResourcesFromResourceSet(ResourceSet set, java.util.Set<org.eclipse.emf.ecore.EObject> roots, Collection<Resource> sources) {
			super.findAdditionalResourcesFromResourceSet(set, roots, sources);
		}
	}
}
