// Stand-in for the collaborative importer's activator (the framework is not to be had): its log and status
// helpers, which print on standard output.
package fr.brarivan.dsl.viewpoint.collab.importer.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Log and status helpers of the collaborative importer.
 */
public final class ImporterActivator {

	public static final String PLUGIN_ID = "fr.brarivan.dsl.viewpoint.collab.importer"; //$NON-NLS-1$

	private static final String[] SEVERITIES = { "OK", "INFO", "WARNING", "", "ERROR", "", "", "", "CANCEL" };

	private ImporterActivator() {
	}

	public static IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}

	public static void log(int severity, String message, Throwable exception) {
		log(new Status(severity, PLUGIN_ID, message, exception));
	}

	public static void logInfo(String message) {
		log(IStatus.INFO, message, null);
	}

	public static void logError(String message, Exception exception) {
		log(IStatus.ERROR, message, exception);
	}

	/**
	 * Prints the status, then its children.
	 */
	public static void log(IStatus status) {
		System.out.println("[" + SEVERITIES[status.getSeverity()] + "] " + status.getMessage()
				+ (status.getException() == null ? "" : ": " + status.getException()));
		for (IStatus child : status.getChildren()) {
			log(child);
		}
	}
}
