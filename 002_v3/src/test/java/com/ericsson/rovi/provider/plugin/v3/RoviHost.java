package com.ericsson.rovi.provider.plugin.v3;

import com.ericsson.epgmgr.host.EPGManagerHost;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/** Test helper: the plug-in as the stand-in host creates it, with a logger and a monitor that record. */
public class RoviHost implements IEPGPluginLogger, StatusMonitor {

	public final List<String> log = new ArrayList<>();
	public final List<Integer> progress = new ArrayList<>();
	public final List<String> warnings = new ArrayList<>();
	public final DataSource database;
	public final RoviPluginWrapper plugin;

	public RoviHost(String databaseName) throws Exception {
		new File("target/host/" + databaseName + ".mv.db").delete();
		database = EPGManagerHost.database("target/host/" + databaseName);
		plugin = (RoviPluginWrapper) EPGManagerHost.load(RoviPluginWrapper.class.getName(), database, this, this);
	}

	/** The plug-in's properties with their defaults configured, then the given name=value settings. */
	public List<PluginProperty> properties(String... settings) {
		List<PluginProperty> properties = plugin.getProperties();
		for (PluginProperty property : properties) {
			property.setConfiguredValue(property.getDefaultValue());
			for (String setting : settings) {
				if (setting.startsWith(property.getName() + "=")) {
					property.setConfiguredValue(setting.substring(property.getName().length() + 1));
				}
			}
		}
		return properties;
	}

	public void logInformation(String message) {
		log.add(message);
	}

	public void logError(String message) {
		log.add(message);
	}

	public void setProgress(int value) {
		progress.add(value);
	}

	public void addWarningMessage(String message) {
		warnings.add(message);
	}
}
