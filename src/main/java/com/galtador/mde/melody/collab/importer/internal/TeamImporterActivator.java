/*
 * Registers the bundle's activator and keeps the running instance in a static field from start
 * until stop. Static helpers use that instance to write Status objects to the plug-in log, or
 * build ERROR and WARNING statuses tagged with PLUGIN_ID. Every log helper dereferences the
 * instance, so callers must use them only between start and stop.
 */
package com.galtador.mde.melody.collab.importer.internal;

import com.galtador.mde.cdo.emf.transaction.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TeamImporterActivator extends AbstractUIPlugin {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.galtador.mde.melody.collab.importer"; //$NON-NLS-1$

	private static TeamImporterActivator instance;

	/**
	 * The constructor
	 */
	public TeamImporterActivator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so the static log helpers never reach a
		// half-started bundle.
		instance = this;
		// makes sure the CDO transaction plug-in is activated
		Activator.getDefault();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so the stopping bundle's log is not handed out through the
		// static accessor.
		instance = null;
		super.stop(context);
	}

	public static TeamImporterActivator getInstance() {
		return instance;
	}

	public static void log(int severity, String message, Exception exception) {
		instance.getLog().log(new Status(severity, PLUGIN_ID, message, exception));
	}

	public static void logInfo(String message) {
		instance.getLog().log(new Status(Status.INFO, PLUGIN_ID, message));
	}

	public static void logWarning(String message) {
		// The "[WARNING] " prefix sits in the message text on top of the WARNING severity.
		instance.getLog().log(new Status(Status.WARNING, PLUGIN_ID, "[WARNING] " + message));
	}

	public static void logError(String message, Exception exception) {
		instance.getLog().log(new Status(Status.ERROR, PLUGIN_ID, "[ERROR] " + message, exception));
	}

	/**
	 * Logs the parent status, then each direct child as its own entry; grandchildren are not split
	 * out.
	 */
	public static void log(IStatus status) {

		instance.getLog().log(status);
		for (IStatus s : status.getChildren()) {
			instance.getLog().log(s);
		}

	}

	public static IStatus createErrorStatus(String message) {
		return createErrorStatus(message, null);
	}

	public static IStatus createErrorStatus(String message, Exception e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
	}

	public static IStatus createWarningStatus(String message) {
		return new Status(Status.WARNING, PLUGIN_ID, message);
	}

}
