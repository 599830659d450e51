/*
 * Stand-in for the EPG manager host's utility library.
 */
package com.ericsson.cms.epgmgmt.utility.time;

public final class TimeUtil {

	private TimeUtil() {
	}

	/** For example, 3723004 gives "1h 2m 3.004s". */
	public static String getTimeTook(long millis) {
		return String.format("%dh %dm %d.%03ds", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
	}
}
