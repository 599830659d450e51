/*
 * Stand-in for the EPG manager host that loads a provider plug-in: it does the host's part and no
 * more. It makes the JNDI environment, creates the host's database (H2 in Oracle mode, kept in a
 * file, with the host's stage and production tables), loads the plug-in class by name, hands it a
 * logger and a status monitor that print, then describes the plug-in, lists and validates its
 * properties and ingests the zip files given, publishing the stage tables after a good ingest.
 *
 * Usage: EPGManagerHost <plug-in class> <database file> [name=value ...] [zip file ...]
 */
package com.ericsson.epgmgr.host;

import com.ericsson.cms.epgmgmt.utility.db.ScriptRunner;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.LicenseFeature;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

@SuppressWarnings("deprecation")
public final class EPGManagerHost {

	private EPGManagerHost() {
	}

	public static void main(String[] args) throws Exception {
		DataSource database = database(args[1]);
		IEPGManagerProvider plugin = load(args[0], database, new IEPGPluginLogger() {
			public void logInformation(String message) {
				System.out.println("[plug-in] " + message);
			}

			public void logError(String message) {
				System.out.println("[plug-in error] " + message);
			}
		}, new StatusMonitor() {
			public void setProgress(int progress) {
				System.out.println("progress " + progress);
			}

			public void addWarningMessage(String message) {
				System.out.println("warning " + message);
			}
		});
		System.out.println("format " + plugin.getFormat() + ", version " + plugin.getVersion());
		System.out.println("attributes " + plugin.getAttributes());
		System.out.println("framework versions " + Arrays.toString(plugin.getPluginFrameworkVersions()));
		if (plugin instanceof LicenseFeature) {
			LicenseFeature licence = (LicenseFeature) plugin;
			System.out.println("licence mandatory " + licence.isLicenseMandatory() + ", licence name " + licence.getLicenseName());
		}

		List<PluginProperty> properties = configure(plugin.getProperties(), args);
		List<File> files = new ArrayList<>();
		for (String arg : Arrays.asList(args).subList(2, args.length)) {
			if (!arg.contains("=")) {
				files.add(new File(arg));
			}
		}
		for (PluginProperty property : properties) {
			System.out.println("property " + property.getName() + " = '" + property.getConfiguredValue() + "' label '"
					+ property.getLabel() + "' tooltip '" + property.getToolTip() + "'");
		}
		boolean valid = plugin.validateProperties(properties);
		System.out.println("properties valid " + valid);
		for (PluginProperty property : properties) {
			if (property.getErrorMessage() != null) {
				System.out.println("error " + property.getName() + ": " + property.getErrorMessage());
			}
		}
		if (valid && !files.isEmpty()) {
			System.out.println("ingest " + plugin.toETVFormat(files, null, properties));
			publish(database);
		}
	}

	/** Configures each property with its default, or with the value of a name=value setting. */
	public static List<PluginProperty> configure(List<PluginProperty> properties, String... settings) {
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

	/** The host's database: H2 in Oracle mode kept in the given file, with the host's tables. */
	public static DataSource database(String file) throws Exception {
		JdbcDataSource database = new JdbcDataSource();
		database.setURL("jdbc:h2:file:" + new File(file).getAbsolutePath() + ";MODE=Oracle");
		new ScriptRunner(database).runScript(EPGManagerHost.class.getResourceAsStream("/host/schema.sql"), false);
		return database;
	}

	/** Creates the plug-in as the host does and hands it what the host hands every plug-in. */
	public static IEPGManagerProvider load(String pluginClass, DataSource database, IEPGPluginLogger logger,
			StatusMonitor monitor) throws Exception {
		// one JNDI environment a JVM, as the plug-in's Spring context is one a JVM
		if (SimpleNamingContextBuilder.getCurrentContextBuilder() == null) {
			SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		}
		IEPGManagerProvider plugin = (IEPGManagerProvider) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
		plugin.setLogger(logger);
		plugin.setStatusMonitor(monitor);
		plugin.setLocale(Locale.getDefault());
		plugin.setDataSource(database);
		plugin.setJobId(1);
		return plugin;
	}

	/** The host's publishing of the stage tables into production. */
	public static void publish(DataSource database) throws Exception {
		new ScriptRunner(database).runScript(EPGManagerHost.class.getResourceAsStream("/host/publish.sql"), false);
	}
}
