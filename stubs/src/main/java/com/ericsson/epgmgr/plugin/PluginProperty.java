/*
 * Stand-in for the EPG manager host's plug-in API: only what the plug-in calls or implements.
 */
package com.ericsson.epgmgr.plugin;

/** One plug-in setting: its default from the plug-in, the value the host configured, UI texts. */
public class PluginProperty {

	private final String name;
	private final String defaultValue;
	private String configuredValue;
	private String errorMessage;
	private final String label;
	private final String toolTip;

	public PluginProperty(String name, String defaultValue, String configuredValue, String errorMessage,
			String label, String toolTip, String type) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.configuredValue = configuredValue;
		this.errorMessage = errorMessage;
		this.label = label;
		this.toolTip = toolTip;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getConfiguredValue() {
		return configuredValue;
	}

	public void setConfiguredValue(String configuredValue) {
		this.configuredValue = configuredValue;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getLabel() {
		return label;
	}

	public String getToolTip() {
		return toolTip;
	}
}
