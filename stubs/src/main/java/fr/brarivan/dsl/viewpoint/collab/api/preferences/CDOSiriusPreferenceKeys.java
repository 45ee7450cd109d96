// Stand-in for the collaborative framework's preference keys (the framework is not to be had).
package fr.brarivan.dsl.viewpoint.collab.api.preferences;

/**
 * Keys of the collaborative preferences.
 */
public final class CDOSiriusPreferenceKeys {

	/**
	 * Whether connected projects get project-specific Sirius settings.
	 */
	public static final String PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE = "PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE"; //$NON-NLS-1$

	private CDOSiriusPreferenceKeys() {
	}
}
