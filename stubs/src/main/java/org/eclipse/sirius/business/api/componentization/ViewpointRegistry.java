// Stand-in for Sirius's ViewpointRegistry (Sirius is not served by a registry): the viewpoints of the stand-in host,
// read from the descriptions it ships (viewpoints.txt, one "name version" line per installed viewpoint).
package org.eclipse.sirius.business.api.componentization;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.sirius.viewpoint.description.Viewpoint;

/**
 * Registry of the installed viewpoints.
 */
public final class ViewpointRegistry {

	private static final ViewpointRegistry INSTANCE = new ViewpointRegistry();

	private ViewpointRegistry() {
	}

	public static ViewpointRegistry getInstance() {
		return INSTANCE;
	}

	public Set<Viewpoint> getViewpoints() {
		Set<Viewpoint> viewpoints = new LinkedHashSet<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				ViewpointRegistry.class.getResourceAsStream("/viewpoints.txt"), StandardCharsets.UTF_8))) {
			reader.lines().map(String::trim).filter(line -> !line.isEmpty()).map(line -> line.split("\\s+"))
					.forEach(fields -> viewpoints.add(new Viewpoint(fields[0], fields[1])));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return viewpoints;
	}
}
