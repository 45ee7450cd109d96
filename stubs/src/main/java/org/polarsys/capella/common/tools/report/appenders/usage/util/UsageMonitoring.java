// Stand-in for the modelling host's UsageMonitoring (the host is not to be had): the statuses of a usage event.
package org.polarsys.capella.common.tools.report.appenders.usage.util;

/**
 * Usage monitoring types.
 */
public final class UsageMonitoring {

	private UsageMonitoring() {
	}

	/**
	 * Status of a usage event.
	 */
	public enum EventStatus {
		NONE, OK, ERROR
	}
}
