/*
 * Stand-in for the EPG manager host's plug-in API: only what the plug-in calls or implements.
 */
package com.ericsson.epgmgr.plugin;

public interface StatusMonitor {

	void setProgress(int progress);

	void addWarningMessage(String message);
}
