/*
 * Runs a ROVI ingest: input files pass through an H2 working database and a Smooks transform, then
 * are moved into Oracle staging tables, and the configurable plug-in properties are read from the
 * "rovi" resource bundle. toETVFormat drives a fixed sequence of steps: init the DB, optionally
 * reload ROVI stage data into H2, transform, truncate the Oracle ROVI stage tables, copy H2 to
 * Oracle, truncate the stage tables, merge, and propagate deletions. After each step it reports a
 * progress percentage to the status monitor. dbExecutor, roviScriptRunner, statusMonitor and
 * pluginLogger must be set before a run. cancel() sets a volatile flag that is checked before each
 * step, and also stops the current transform and the DB replicator.
 */
package com.ericsson.rovi.provider.plugin.v3;

import com.ericsson.cms.epgmgmt.utility.misc.OrderResourceBundleContrl;
import com.ericsson.cms.epgmgmt.utility.time.StackTimer;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.LicenseFeature;
import com.ericsson.epgmgr.plugin.ManagementFeature;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;

import javax.sql.DataSource;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RoviPlugin implements IEPGManagerProvider, LicenseFeature, ManagementFeature {
	private final static Logger LOGGER = Logger.getLogger(RoviPlugin.class);

	// The logger instance to log progress and errors for the plug-in
	private IEPGPluginLogger pluginLogger;
	private Locale pluginLocale;

	public static final String VERSION = "3.0";
	public static final String FORMAT = "ROVI";

	/**
	 * Bundle keys ending in ".error" or ".doc" are metadata for another key, so getProperties
	 * leaves them out of the list it returns.
	 */
	private static final String ROVI_PROPERTY_ERR_SUFFIX = ".error";
	private static final String ROVI_PROPERTY_DOC_SUFFIX = ".doc";
	/**
	 * Static, so one loaded bundle is shared by every instance; getProperties and
	 * validateProperties load it when it is null, but setHistoryAsPluginProperty reads it directly
	 * and relies on one of them having run first.
	 */
	private static ResourceBundle properties; // holds and handles the property file

	/**
	 * Left out of getProperties; toETVFormat adds it to the run's property list when the caller
	 * did not supply it.
	 */
	public static final String HISTORYPLUGINPROPERTY = "history";
	
	private static final String[] SUPPORTED_FRAMEWORK_VERSIONS = { "3.0" };
	
	private	DBExecutor dbExecutor;
	private RoviScriptRunner roviScriptRunner;

	private StatusMonitor statusMonitor;	
	/**
	 * Volatile so that a cancel() made on another thread is seen by the running toETVFormat at its
	 * next checkCancel.
	 */
	private volatile boolean isCancel;
	
	/**
	 * Replaced at the start of each run, so cancel() reaches only the transform of the current
	 * run.
	 */
	private SmooksTransform smooksTransform;

	/**
	 * Builds one PluginProperty per bundle key except the ".doc" keys, the ".error" keys and
	 * "history", taking the value from the bundle.
	 */
	public List<PluginProperty> getProperties() throws EPGPluginException {
		List<PluginProperty> roviProperties = new ArrayList<PluginProperty>();
		String key;
		if (properties == null) {
			initializeProperties();
		}

		Enumeration<String> keys = properties.getKeys();
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			if (!key.endsWith(ROVI_PROPERTY_DOC_SUFFIX) && !key.endsWith(ROVI_PROPERTY_ERR_SUFFIX) && !key.equals(HISTORYPLUGINPROPERTY)) {

				// Each listed key needs a matching "key.doc" entry, otherwise getString throws
				// MissingResourceException.
				String labelToolTip = properties.getString(key + ROVI_PROPERTY_DOC_SUFFIX);
				// The text is split at the first comma only: "Zip Code,Code of the headend, US"
				// gives label "Zip Code" and tooltip "Code of the headend, US"; a text with no
				// comma makes index 1 throw.
				String uiLabel = labelToolTip.split(",", 2)[0];
				String uiToolTip = labelToolTip.split(",", 2)[1];
				
				roviProperties.add(new PluginProperty(key, properties.getString(key), null, null, uiLabel, uiToolTip, null));
			}
		}
		return roviProperties;
	}

	public void setLogger(IEPGPluginLogger logger) {
		this.pluginLogger = logger;
	}

	public String getFormat() throws EPGPluginException {
		return FORMAT;
	}

	public void setLocale(Locale locale) {
		this.pluginLocale = locale;
	}

	@Override
	public boolean toETVFormat(List<File> inputFiles, String etvEPGFileName, List<PluginProperty> pluginProperties) throws EPGPluginException {
		return toETVFormat(inputFiles, etvEPGFileName, pluginProperties, false);
	}
	
	public boolean toETVFormat(List<File> inputFiles, String etvEPGFileName, List<PluginProperty> pluginProperties, boolean isDebug) throws EPGPluginException {
		// A new transformer per run, so cancel() reaches the transform of the current run; a
		// cancel of an earlier run does not stop this one.
		isCancel = false;
		smooksTransform = new SmooksTransform(this.pluginLogger);
		// Runs before the try, so an input error reaches the caller unwrapped and the H2 close in
		// finally is skipped.
		checkParameters(inputFiles);

		try {
			StackTimer time = new StackTimer();
			time.mark();
			time.mark();
			
			pluginLogger.logInformation("Initializing DB ...");
			checkCancel();
			dbExecutor.init();
			// Progress climbs 12, 25, 37, 49, 52, 64, 76, 88, 100 as the steps finish; the 25 step
			// is skipped when no reload happens.
			statusMonitor.setProgress(12);
			
			// For delta input, or for full input with deleteonfullingest false, the current Oracle
			// ROVI stage table is copied into H2 before the transform.
			boolean isReloadRoviStg = isReloadRoviStageTable(inputFiles, pluginProperties);
			if (isReloadRoviStg) {
				pluginLogger.logInformation("Copying ROVI stage table from Oracle to H2 ...");
				checkCancel();
				dbExecutor.copyRoviStgFromOracleToH2();
				statusMonitor.setProgress(25);
				pluginLogger.logInformation("Copy ROVI stage table from Oracle to H2 took " + TimeUtil.getTimeTook(time.timeItInMillisAndMark()));
			}

			// Adds to the caller's own list, so the transform below receives the history property.
			setHistoryAsPluginProperty(pluginProperties);

			pluginLogger.logInformation("Smooks is transforming ...");
			checkCancel();
			String warningMessage = smooksTransform.transform(inputFiles, pluginProperties);
			// A non-blank warning from the transform is passed to the monitor and the run
			// continues.
			if(StringUtils.isNotBlank(warningMessage)){
				statusMonitor.addWarningMessage(warningMessage);
			}
			statusMonitor.setProgress(37);
			pluginLogger.logInformation("Smooks transform took " + TimeUtil.getTimeTook(time.timeItInMillisAndMark()));

			pluginLogger.logInformation("Truncating rovi stage tables ...");
			checkCancel();
			// The Oracle ROVI stage tables are emptied before the copy from H2 fills them.
			roviScriptRunner.truncateOracleRoviStgTables();
			statusMonitor.setProgress(49);
			pluginLogger.logInformation("Truncate rovi stage tables took " + TimeUtil.getTimeTook(time.timeItInMillisAndMark()));

			pluginLogger.logInformation("Copying ROVI stage table from H2 to Oracle ...");
			checkCancel();
			dbExecutor.copyRoviStgFromH2ToOracle();
			statusMonitor.setProgress(52);
			pluginLogger.logInformation("Copy ROVI stage table from H2 to Oracle took " + TimeUtil.getTimeTook(time.timeItInMillisAndMark()));

			pluginLogger.logInformation("Truncating stage tables ...");
			checkCancel();
			roviScriptRunner.truncateOracleStgTables();
			statusMonitor.setProgress(64);
			pluginLogger.logInformation("Truncate stage tables took " + TimeUtil.getTimeTook(time.timeItInMillisAndMark()));
			
			pluginLogger.logInformation("Merging into stage table ...");
			checkCancel();
			roviScriptRunner.mergeIntoStgTables();
			statusMonitor.setProgress(76);
			pluginLogger.logInformation("Merge into stage table took " + TimeUtil.getTimeTook(time.timeItInMillisAndMark()));
			
			pluginLogger.logInformation("Propagating deletion to product table ...");
			checkCancel();
			roviScriptRunner.propagateProductionDeletion();
			statusMonitor.setProgress(88);
			// Neither of these last two timings marks the timer.
			pluginLogger.logInformation("Propagate deletion to product table took " + TimeUtil.getTimeTook(time.timeItInMillis()));
			pluginLogger.logInformation("ROVI ingest from zip file to stage table took " + TimeUtil.getTimeTook(time.timeItInMillis()));
			statusMonitor.setProgress(100);
			return true;
		} catch (CancellationException ex) {
			LOGGER.warn(ex.getMessage());
			throw new EPGPluginException(ex);
		} catch (Exception ex) {
			String critical = "Unable to ingest data from ROVI source : \n" + ex.getMessage();
			LOGGER.error(critical, ex);
			throw new EPGPluginException(ex);
		} finally {
			// Closes the H2 connection on success, failure and cancel alike; a close error is only
			// logged, so it does not replace the exception already being thrown.
			if (dbExecutor != null) {
				try {
					dbExecutor.closeH2Connection();
				} catch (IOException e) {
					LOGGER.error("Error occurred while closing H2.", e);
				}
			}
		}
	}
	
	private void checkParameters(List<File> inputFiles) {
		if (inputFiles == null || inputFiles.size() == 0) {
			throw new EPGPluginException("Input files not provided");
		} else {
			for (File file : inputFiles) {
				if (!file.exists()) {
					throw new EPGPluginException("file " + file.getName() + " is not exist!");
				}
			}
		}
	}
	
	/**
	 * Example: the first file is "x_FULL.zip" and deleteonfullingest is configured blank with
	 * default "true"; the default is used, toBoolean gives true, and the method returns false, so
	 * no reload happens. A value toBoolean does not recognise counts as false and causes a reload.
	 */
	private boolean isReloadRoviStageTable(List<File> inputFiles, List<PluginProperty> pluginProperties) {
		if (!isFullIngestion(inputFiles)) {
			return true;
		}
		
		pluginLogger.logInformation("Full ingest");
		// A missing property throws IllegalArgumentException, which toETVFormat wraps in
		// EPGPluginException.
		PluginProperty deleteOnFullIngest = getDeleteOnFullIngestProperty(pluginProperties);
		String strDeleteOnFullIngest = StringUtils.trim(deleteOnFullIngest.getConfiguredValue());
		if (StringUtils.isBlank(strDeleteOnFullIngest)) {
			strDeleteOnFullIngest = StringUtils.trim(deleteOnFullIngest.getDefaultValue());
		}
		boolean isDeleteOnFullIngest = BooleanUtils.toBoolean(strDeleteOnFullIngest);
		return !isDeleteOnFullIngest;
	}
	
	private PluginProperty getDeleteOnFullIngestProperty(List<PluginProperty> pluginProperties) {
		for (PluginProperty pluginProperty : pluginProperties) {
			if (pluginProperty.getName().equalsIgnoreCase("deleteonfullingest")) {
				return pluginProperty;
			}
		}
		throw new IllegalArgumentException("No deleteonfullingest property configured.");
	}
	
	private boolean isFullIngestion(List<File> inputFiles) {
		// Only the first file decides. The match is case-insensitive and may appear anywhere in
		// the name. checkParameters has already ensured the list is non-empty.
		return inputFiles.get(0).getName().toLowerCase().contains("_full");
	}
	
	/**
	 * Names are compared case-insensitively; when none is "history", an entry built from the
	 * bundle's history value is appended.
	 */
	private void setHistoryAsPluginProperty(List<PluginProperty> pluginProperties){
		boolean isExisted = false;
		for (PluginProperty pluginProperty : pluginProperties) {
			if (pluginProperty.getName().equalsIgnoreCase(HISTORYPLUGINPROPERTY)) {
				isExisted = true;
				break;
			}
		}
		if(!isExisted){
			String historyValue = properties.getString(HISTORYPLUGINPROPERTY);
			pluginProperties.add(new PluginProperty(HISTORYPLUGINPROPERTY, historyValue, historyValue, "", "", "", ""));
		}
	}

	public Locale getPluginLocale() {
		return pluginLocale;
	}

	/**
	 * A load failure is logged to both the plug-in logger and log4j before being rethrown.
	 */
	private void initializeProperties() throws EPGPluginException {
		try {
			properties = ResourceBundle.getBundle("rovi", new OrderResourceBundleContrl());
		} catch (Exception ex) {
			pluginLogger.logError("uanble to load xmltv receiver plugin properties file, error:" + ex.getLocalizedMessage());
			LOGGER.error("error found while initializating plug-in properties.", ex);
			throw new EPGPluginException(ex);
		}
	}

	public String getVersion() {
		return VERSION;
	}

	public Map<PluginAttribute, String> getAttributes() {
		Map<PluginAttribute, String> attributeMap = new HashMap<PluginAttribute, String>(1);
		attributeMap.put(PluginAttribute.INFO, "ROVI Provider Plug-in");
		attributeMap.put(PluginAttribute.VALIDATE, "false");
		return attributeMap;
	}

	/**
	 * Checks every property in the list instead of stopping at the first error, setting an error
	 * message on each failing one; names not checked here always pass.
	 */
	public boolean validateProperties(List<PluginProperty> properties) throws EPGPluginException {
		boolean isValid = true;
		LOGGER.info("Starting validation of Rovi properties");
		// keys and values are parallel arrays: values[i] is the label used in the error for
		// keys[i]. For example, a blank "zip_code" gets "Default Zip Code  cannot be empty".
		String[] keys = { "TV_Rating_System", "Zip_Code", "MSO_Name", "DESCRIPTION1", "ORG_STUDIO", "Schedule_Language", "LANGUAGE", "TITLE", "REDUCED_TITLE1", "AUDIO_LEVEL", "ROLE", "AUTHORITY", "CALL_SIGN",
				"AFFILIATION", "HEADEND_LOCATION", "TIME_ZONE", "TMS_CHANNEL" };
		String[] values = { " TV Rating System", "Zip Code", "MSO Name", "DESCRIPTION1", "ORG STUDIO", "Schedule Language", "Language", "Title", "Reduced Title1", "Audio Level", "Role", "Authority", "Call Sign",
				"Affiliation", "Headend Location", "Time Zone", "Tms Channel" };
		int length = keys.length;
		// this.properties is the static bundle, not the parameter of the same name that it
		// shadows.
		if (this.properties == null) {
			initializeProperties();
		}

		for (PluginProperty property : properties) {
			String name = property.getName();
			String value = StringUtils.trim(property.getConfiguredValue());
			if ("deleteonfullingest".equalsIgnoreCase(name)) {
				// Accepts only "true" or "false" ignoring case and surrounding spaces, so "yes"
				// fails here even though toBoolean would read it as true.
				boolean isBoolean = "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
				if (StringUtils.isBlank(value) || !isBoolean) {
					property.setErrorMessage("Default deleteonfullingest need to be true or false");
					isValid = false;
					// TODO: Localize error messages
				}
				continue;
			}
			
			for (int i = 0; i < length; i++) {
				if (keys[i].equalsIgnoreCase(name) && StringUtils.isBlank(value)) {
					property.setErrorMessage("Default " + values[i] + "  cannot be empty");
					isValid = false;
					break;
				}
			}
		}
		LOGGER.info("Completed validation of Rovi properties");
		return isValid;
	}
	
	public RoviScriptRunner getRoviScriptRunner() {
		return roviScriptRunner;
	}

	public void setRoviScriptRunner(RoviScriptRunner roviScriptRunner) {
		this.roviScriptRunner = roviScriptRunner;
	}

	public DBExecutor getDbExecutor() {
		return dbExecutor;
	}

	public void setDbExecutor(DBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}
	
	/**
	 * dbExecutor and roviScriptRunner must already be set, because the DataSource is handed to
	 * both and to dbExecutor's own script runner.
	 */
	@Override
	public void setDataSource(DataSource ds) {
		this.dbExecutor.setOracleDataSource(ds);
		this.dbExecutor.getRoviScriptRunner().setOracleDataSource(ds);
		this.roviScriptRunner.setOracleDataSource(ds);
	}

	@Override
	public void setJobId(long jobId) {
	}
	
	@Override
	public void cancel(){
		isCancel = true;
		if (smooksTransform != null) {
			smooksTransform.cancel();
		}
		dbExecutor.getDbReplicator().shutdown();
	}
	
	@Override
	public void setStatusMonitor(StatusMonitor statusMonitor){
		this.statusMonitor = statusMonitor;
	}
	
	@Override
	public boolean isLicenseMandatory(){
		return false;
	}
	
	@Override
	public String getLicenseName(){
		return "ROVI";
	}
	
	/**
	 * The CancellationException thrown here is caught in toETVFormat and becomes an
	 * EPGPluginException.
	 */
	private void checkCancel(){
		if(isCancel){
			throw new CancellationException("Job has been canceled.");
		}
	}
	
	public String[] getPluginFrameworkVersions() {
		return SUPPORTED_FRAMEWORK_VERSIONS;
	}
}
