/*
 * Turns a list of capabilities into a Gson object with a single "requiredCapabilities" array,
 * where each entry holds the capability's id and its versions in list order; the class has only
 * static members and cannot be instantiated.
 */
package com.galtador.mde.capella.team.addons.control.model.util;

import com.galtador.mde.capella.team.addons.control.model.addonsControl.Capability;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * JSON form of the capabilities, as the server API expects it.
 */
public final class CapabilitiesControlJsonHelper {

	private CapabilitiesControlJsonHelper() {
	}

	/**
	 * {"requiredCapabilities": [{"id": ..., "versions": [...]}, ...]}
	 */
	public static JsonObject requiredCapabilitiesToJson(List<Capability> capabilities) {
		JsonArray jsonCapabilities = new JsonArray();
		for (Capability capability : capabilities) {
			JsonObject jsonCapability = new JsonObject();
			jsonCapability.addProperty("id", capability.getId());
			JsonArray versions = new JsonArray();
			// Versions become JSON strings in list order, so a capability with no versions still
			// gets an empty array, and an empty capability list gives an empty array rather than
			// no property.
			capability.getVersions().forEach(versions::add);
			jsonCapability.add("versions", versions);
			jsonCapabilities.add(jsonCapability);
		}
		JsonObject json = new JsonObject();
		json.add("requiredCapabilities", jsonCapabilities);
		return json;
	}
}
