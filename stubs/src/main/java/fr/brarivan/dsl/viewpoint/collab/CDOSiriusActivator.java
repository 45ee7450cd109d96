// Stand-in for the collaborative framework's activator (the framework is not to be had): its collab preferences are
// read from the system properties, so that they can be set on the command line (-Dkey=true).
package fr.brarivan.dsl.viewpoint.collab;

/**
 * Activator of the collaborative framework.
 */
public final class CDOSiriusActivator {

	private static final CDOSiriusActivator DEFAULT = new CDOSiriusActivator();

	private CDOSiriusActivator() {
	}

	public static CDOSiriusActivator getDefault() {
		return DEFAULT;
	}

	public Boolean getBooleanCollabPreference(String key) {
		return Boolean.valueOf(System.getProperty(key, "false"));
	}
}
