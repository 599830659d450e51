/*
 * Stand-in for the EPG manager host's plug-in API: only what the plug-in calls or implements.
 */
package com.ericsson.epgmgr.plugin;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

public interface IEPGManagerProvider {

	List<PluginProperty> getProperties() throws EPGPluginException;

	boolean validateProperties(List<PluginProperty> properties) throws EPGPluginException;

	void setLogger(IEPGPluginLogger logger);

	String getFormat() throws EPGPluginException;

	void setLocale(Locale locale);

	String getVersion();

	Map<PluginAttribute, String> getAttributes();

	boolean toETVFormat(List<File> altEPGFileName, String etvEPGFileName, List<PluginProperty> pluginProperties)
			throws EPGPluginException;

	void setDataSource(DataSource ds);

	void setJobId(long jobId);

	void setStatusMonitor(StatusMonitor statusMonitor);

	String[] getPluginFrameworkVersions();
}
