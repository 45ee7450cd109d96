/*
 * Runs the importer in capabilities mode and checks both the printed JSON and the file it writes
 * into folders that do not exist yet, then checks that an output path that cannot be written fails
 * the run.
 */
package com.galtador.mde.melody.collab.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CapabilitiesTest extends TeamTestSupport {

	@Test
	void generatesTheCapabilitiesConfiguration() throws Exception {
		// The parent folders of this file are not created beforehand, so the run has to create
		// them.
		Path file = temp.resolve("new/folder/capabilities.json");
		assertEquals(0, run("importer", "-generateCapabilitiesConfiguration", "true", "-capabilitiesConfigurationOutputFile", file.toString()));
		JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		assertTrue(out.contains("\"requiredCapabilities\": [") && out.contains("\"id\": \"org.polarsys.kitalpha.vp.requirements\""), out);
		// The entry at index 2 is compared whole, with its id and both versions in order.
		assertEquals("{\"id\":\"org.polarsys.kitalpha.vp.requirements\",\"versions\":[\"0.13.0\",\"0.14.0\"]}",
				json.getAsJsonArray("requiredCapabilities").get(2).toString());
		// Exactly three capabilities must be written; the run after this targets the temporary
		// directory itself, which cannot be written as a file, so it exits with 1.
		assertEquals(3, json.getAsJsonArray("requiredCapabilities").size());
		// A file that can not be written fails the run
		assertEquals(1, run("importer", "-generateCapabilitiesConfiguration", "true", "-capabilitiesConfigurationOutputFile", temp.toString()));
	}
}
