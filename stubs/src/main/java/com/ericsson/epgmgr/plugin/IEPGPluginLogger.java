/*
 * Stand-in for the EPG manager host's plug-in API: only what the plug-in calls or implements.
 */
package com.ericsson.epgmgr.plugin;

public interface IEPGPluginLogger {

	void logInformation(String message);

	void logError(String message);
}
