/*
 * Stand-in for the EPG manager host's plug-in API: only what the plug-in calls or implements.
 */
package com.ericsson.epgmgr.plugin;

public class EPGPluginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EPGPluginException(String message) {
		super(message);
	}

	public EPGPluginException(Throwable cause) {
		super(cause);
	}

	public EPGPluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
