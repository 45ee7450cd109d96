// Stand-in for the modelling host's UsageMonitoringLogger (the host is not to be had): prints each usage event.
package org.polarsys.capella.common.tools.report.appenders.usage;

import org.polarsys.capella.common.tools.report.appenders.usage.util.UsageMonitoring.EventStatus;

/**
 * Logger of usage events.
 */
public final class UsageMonitoringLogger {

	private static final UsageMonitoringLogger INSTANCE = new UsageMonitoringLogger();

	private UsageMonitoringLogger() {
	}

	public static UsageMonitoringLogger getInstance() {
		return INSTANCE;
	}

	public void log(String eventName, String eventContext, EventStatus status) {
		System.out.println("[USAGE] " + eventName + (eventContext.isEmpty() ? "" : " (" + eventContext + ")") + " " + status);
	}
}
