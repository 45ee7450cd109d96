/*
 * Connects a local workspace project to a remote one through the launcher and checks the natures
 * and the rewritten reference in the local representations file. It then deletes a remote metadata
 * file and expects the connection to be refused with the metadata error.
 */
package com.galtador.mde.melody.collab.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConnectionTest extends TeamTestSupport {

	@Test
	void connectsALocalProjectToARemoteOne() throws Exception {
		startServer();
		assertEquals(0, run("connection", repository("-localProjectName", "Local", "-remoteProjectPath", "SampleProject")));
		String project = Files.readString(workspace.toPath().resolve("Local/.project"));
		// The second nature is matched with a pattern rather than an exact id.
		assertTrue(project.contains("<nature>org.polarsys.capella.project.nature</nature>")
				&& project.matches("(?s).*<nature>com\\.galtador\\.mde\\.\\w+\\.project\\.nature</nature>.*"), project);
		// The local representations file must point to the semantic model through a cdo URI into
		// the repository, not a local path.
		assertTrue(Files.readString(workspace.toPath().resolve("Local/SampleProject.aird"))
				.contains("cdo://SampleRepository/SampleProject/SampleProject.capella#p0"));

		// Removing the library's metadata file from the server data makes the metadata check fail,
		// giving exit code 1 and the "has no metadata file" error.
		Files.delete(data.toPath().resolve("SampleRepository/SampleLibrary/SampleLibrary.afm"));
		assertEquals(1, run("connection", repository("-localProjectName", "Other", "-remoteProjectPath", "SampleLibrary")));
		assertTrue(out.contains("[ERROR] The remote project SampleLibrary has no metadata file"), out);
	}
}
