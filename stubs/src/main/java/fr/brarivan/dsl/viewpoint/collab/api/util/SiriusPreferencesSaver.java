// Stand-in for the collaborative framework's SiriusPreferencesSaver (the framework is not to be had): writes the
// project-specific Sirius settings of a connected project when they are enabled.
package fr.brarivan.dsl.viewpoint.collab.api.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;

/**
 * Saves Sirius preferences into a project.
 */
public class SiriusPreferencesSaver {

	private final Boolean enableProjectSpecificSettings;
	private final boolean refreshAtRepresentationOpening;
	private final boolean automaticRefresh;

	public SiriusPreferencesSaver(Boolean enableProjectSpecificSettings, boolean refreshAtRepresentationOpening, boolean automaticRefresh) {
		this.enableProjectSpecificSettings = enableProjectSpecificSettings;
		this.refreshAtRepresentationOpening = refreshAtRepresentationOpening;
		this.automaticRefresh = automaticRefresh;
	}

	public void save(IProject project) throws IOException {
		if (Boolean.TRUE.equals(enableProjectSpecificSettings)) {
			File settings = new File(project.getLocation().toFile(), ".settings/org.eclipse.sirius.ui.prefs");
			settings.getParentFile().mkdirs();
			Files.writeString(settings.toPath(), "eclipse.preferences.version=1\nuseProjectSpecificSettings=true\nrefreshAtRepresentationOpening="
					+ refreshAtRepresentationOpening + "\nautomaticRefresh=" + automaticRefresh + "\n");
		}
	}
}
