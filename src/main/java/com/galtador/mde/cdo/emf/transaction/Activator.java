package com.galtador.mde.cdo.emf.transaction;

import org.eclipse.core.runtime.Plugin;

/**
 * Activator of the CDO transaction plug-in, activated on first use.
 */
public class Activator extends Plugin {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.galtador.mde.cdo.emf.transaction"; //$NON-NLS-1$

	private static Activator plugin;

	public static synchronized Activator getDefault() {
		if (plugin == null) {
			plugin = new Activator();
		}
		return plugin;
	}
}
