/*
 * Converts zipped provider files by running one Smooks configuration per entity type over a UTF-16
 * entry read from each matching zip. transform walks every RoviEntity in enum order, filters the
 * input files by that entity's zip pattern, and hands each match to transformZipEntry.
 * transformZipEntry opens the zip, reads the named entry and calls runSmooks, and the warnings
 * from each file are joined with newlines. runSmooks loads the plugin properties into the Smooks
 * bean context before filtering, turning history into a cutoff date and PROVIDER_ID into a
 * BigDecimal. cancel sets a volatile flag that is checked between files, and it also marks the
 * current execution context.
 */
package com.ericsson.rovi.provider.plugin.v3;

import com.ericsson.cms.epgmgmt.utility.misc.ZipReader;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.rovi.provider.plugin.v3.InputMapping.RoviEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.milyn.Smooks;
import org.milyn.SmooksException;
import org.milyn.container.ExecutionContext;
import org.springframework.util.CollectionUtils;
import org.xml.sax.SAXException;

public class SmooksTransform {
    /**
     * Attribute key under which runSmooks puts the plugin logger into each execution context, so
     * code run by the Smooks configuration can reach it.
     */
    public static final String PLUGIN_LOGGER = "pluginLogger";
    /**
     * Attribute key read back after filtering; runSmooks returns whatever text is stored under it,
     * or null when nothing was stored.
     */
    public static final String PARSER_WARNNING_MESSAGE = "PARSER_WARNNING_MESSAGE";
    private static final Logger LOGGER = Logger.getLogger(SmooksTransform.class);
    /**
     * Smooks configuration path for each entity, filled once in the static block and only read
     * afterwards; runSmooks receives the path for the entity being processed.
     */
    private static final Map<RoviEntity, String> SMOOKS_CONFIG_MAP;
    /**
     * Static and unsynchronised, so it is shared by all instances and holds the detail name of the
     * entity file most recently started by any of them.
     */
    private static String currentProcessingFile;

    private final IEPGPluginLogger pluginLogger;
    
    public SmooksTransform(IEPGPluginLogger pluginLogger) {
    	this.pluginLogger =pluginLogger;
    }

    public static String getCurrentProcessingFile() {
        return currentProcessingFile;
    }

    /**
     * Volatile so that a cancel() from another thread is seen by the loop in transform before it
     * starts the next file.
     */
    private volatile boolean isCanceled = false;

    /**
     * Context of the latest runSmooks call, replaced on every call and not cleared afterwards;
     * cancel() sets a CANCEL_SMOOKS attribute on it.
     */
    private ExecutionContext executionContext;

    static {
        SMOOKS_CONFIG_MAP = new HashMap<RoviEntity, String>();
        SMOOKS_CONFIG_MAP.put(RoviEntity.HEADEND, "config/headend-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.MSO, "config/mso-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.ZIPCODE, "config/zipcode-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.STATION, "config/station-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.LINEUP, "config/lineup-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAM, "config/program-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMTVRATING, "config/program-tv-ratings-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMQUALITYRATING, "config/program-quality-rating-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMDESCRIPTION, "config/program-description-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMORIGINALLANGUAGE, "config/program-original-language-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMORIGINALCOUNTRY, "config/program-original-country-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMCREDITS, "config/program-credits-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMGENRES, "config/program-genres-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMORIGINALAIRDATE, "config/program_original_airdate_allcountries-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.PROGRAMMOVIERATING, "config/Program_movie_ratings-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.SCHEDULE, "config/schedule-smooks-config.xml");
        SMOOKS_CONFIG_MAP.put(RoviEntity.SERIES, "config/series-smooks-config.xml");
    }

    /**
     * Every entity must match at least one input file, or an EPGPluginException is thrown naming
     * the pattern and listing all inputs joined by ';'. This can happen after earlier entities
     * were already processed. Returns one line for each file that produced a non-blank warning, or
     * an empty string when there are none.
     */
    public String transform(List<File> inputFiles, List<PluginProperty> pluginProperties) {
        StringBuffer warningMessage = new StringBuffer();
        for (InputMapping.RoviEntity roviEntity : RoviEntity.values()) {
            // A file that matches the patterns of several entities is processed once for each of
            // those entities.
            List<File> zipFiles  = FileFilterUtils.filterList(new RegexFileFilter(roviEntity.getZipFile().getZipFilePattern()),inputFiles);
            if (CollectionUtils.isEmpty(zipFiles)) {
                throw new EPGPluginException("file " + roviEntity.getZipFile().getZipFilePattern() + "  not found in [" +
                        StringUtils.join(inputFiles, ";") + "]");
            }
            for(File inputZipFile: zipFiles){
                // Cancellation is checked only between files, so a file already in progress runs
                // to the end of its Smooks filter first.
                if (isCanceled) {
                    throw new CancellationException("The job has been canceled.");
                }
                String msg = transformZipEntry(pluginProperties, roviEntity, inputZipFile);
                if (StringUtils.isNotBlank(msg)) {
                    warningMessage.append(msg).append("\n");
                }
            }
        }
        return warningMessage.toString();
    }

    /**
     * Returns the warning text for one entity file. It may be null when Smooks left none, and it
     * names the file and the error when a non-fatal exception was logged.
     */
    private String transformZipEntry(List<PluginProperty> pluginProperties, InputMapping.RoviEntity roviEntity, File inputZipFile) {
        String warningMessage = "";
        ZipReader zipReader = null;
        InputStream inputStream = null;
        try {
            // Set before the zip is opened so that the error messages below and
            // getCurrentProcessingFile name the entity file and the zip path.
            currentProcessingFile = getDetailName(roviEntity, inputZipFile);
            try {
                zipReader = new ZipReader(inputZipFile);
            } catch (IOException e) {
                throw new EPGPluginException("Fail to read zip file: " + inputZipFile.getName(), e);
            }
            try {
                inputStream = zipReader.readZipEntry(roviEntity.getFileName());
            } catch (IOException e) {
                throw new EPGPluginException("Fail to open " + currentProcessingFile, e);
            }
            
            
            logInfo("Rovi: Processing " + currentProcessingFile);
            
            try {
                // Any exception from runSmooks goes to handleSmooksException, including runtime
                // ones such as the NumberFormatException from a non-numeric PROVIDER_ID.
                warningMessage = runSmooks(SMOOKS_CONFIG_MAP.get(roviEntity), inputStream, pluginProperties);
            } catch (Exception e) {
                // Either throws, or logs and returns; in the second case the file is skipped with
                // a warning.
                handleSmooksException(currentProcessingFile, e);
                warningMessage = "Fail to translate file:" + currentProcessingFile + " " + e;
            }
            logInfo("Rovi:Processing " + roviEntity.getFileName() + " completed ");
        } finally {
            // Runs even when an exception propagates, so a failed entity leaves neither the entry
            // stream nor the zip open; the stream is closed before its zip.
            IOUtils.closeQuietly(inputStream);
            if (zipReader != null) {
                zipReader.closeZip();
            }
        }
        return warningMessage;
    }

    /**
     * Writes each message both to the class logger and to the plugin logger supplied at
     * construction.
     */
    private void logInfo(String info) {
        LOGGER.info(info);
        pluginLogger.logInformation(info);
    }

    
    /**
     * IO, SAX and Smooks errors abort the whole run, and cancellation propagates. Any other
     * exception, for example a PROVIDER_ID that is not a number, is logged and that file is
     * skipped with a warning.
     */
    private void handleSmooksException(String currentProcessingFile, Exception ex) {
        if (ex instanceof IOException || ex instanceof SAXException || ex instanceof SmooksException) {
            throw new EPGPluginException("Fail to translate file:" + currentProcessingFile, ex);
        } else if (ex instanceof CancellationException) {
            throw (CancellationException) ex;
        } else {
            // Only the exception's text is logged at error level; the stack trace goes to debug.
            String msg = "get exception when run smooks:" + ex.toString();
            LOGGER.error(msg);
            LOGGER.debug(msg, ex);
        }
    }

    /**
     * For example, entity file name "a.txt" and zip "/in/b.zip" give "a.txt inside /in/b.zip".
     */
    private String getDetailName(RoviEntity roviEntity, File inputZipFile) {
        return roviEntity.getFileName() + " inside " + inputZipFile.getAbsolutePath();
    }

    /**
     * Builds a new Smooks instance for each call, using this class's class loader and the given
     * configuration, and closes it in the finally block whether filtering succeeds or fails. The
     * stream is decoded as UTF-16, both by the reader and through the context encoding.
     */
    private String runSmooks(String smooksConfigFile, InputStream inputStream, List<PluginProperty> pluginProperties)
            throws IOException, SAXException, SmooksException {
        Smooks smooks = new Smooks();
        smooks.setClassLoader(this.getClass().getClassLoader());
        smooks.addConfigurations(smooksConfigFile);
        try {
            executionContext = smooks.createExecutionContext();
            executionContext.setAttribute(SmooksTransform.PLUGIN_LOGGER,pluginLogger);
            executionContext.setContentEncoding("UTF-16");
            
            // Each property becomes a bean: history sets cutoffdate and daysinpast, a non-blank
            // PROVIDER_ID becomes a BigDecimal, any other non-blank value becomes its trimmed
            // string, and a null or blank value becomes an empty string.
            for (PluginProperty property : pluginProperties) {
                String value= StringUtils.trim(property.getConfiguredValue());
                String propertyName= property.getName();
                    // The name is matched case-sensitively, and history is handled even when its
                    // value is blank, because getHistory falls back to defaults; no bean named
                    // history is added.
                    if(property.getName().equals("history") ){
                        int history = getHistory(property);
                        LOGGER.debug(" History set to " + history + " days");
                        // Adding Cut Off date for history Implementation
                        int hoursPerDay = 24;
                        int minutesPerHour = 60;
                        int secondsPerMinute =  60;
                        long millisecondsPerSecond = 1000;
                        // Cutoff is now minus history days in milliseconds; history 30 gives
                        // 30*24*60*60 = 2,592,000 seconds, widened to long by the last factor, so
                        // 2,592,000,000 ms.
                        executionContext.getBeanContext().addBean("cutoffdate", new Date(System.currentTimeMillis() - (history * hoursPerDay * minutesPerHour * secondsPerMinute * millisecondsPerSecond)));
                        executionContext.getBeanContext().addBean("daysinpast", history);
                     }else if (StringUtils.isNotBlank(value)){
                        if(propertyName.equals("PROVIDER_ID")){
                            // The value is trimmed, so " 42 " becomes 42; a non-integer value
                            // throws NumberFormatException, which is logged, and this file is
                            // skipped with a warning.
                            BigDecimal providerId = BigDecimal.valueOf(Long.valueOf(value));
                            executionContext.getBeanContext().addBean(propertyName, providerId);
                        }else{
                        executionContext.getBeanContext().addBean(propertyName, value);
                        }
                    }else{
                         // Null or blank values are still registered, as empty strings, under the
                         // property name.
                         executionContext.getBeanContext().addBean(property.getName(), "");
                     }
                    
                    // Logs the untrimmed configured value, even for history, whose beans are
                    // stored under other names.
                    LOGGER.debug("Property:" + property.getName() + " with value:" + property.getConfiguredValue()
                            + " added to the BeanContext");
            }
            // No Result objects are passed, so any output comes only from what the configuration
            // itself does, using the beans registered above.
            smooks.filterSource(executionContext, new StreamSource(new InputStreamReader(inputStream, "UTF-16")), new Result[0]);
            // The attribute must be a String or absent; any other type would fail this cast.
            return (String) executionContext.getAttribute(PARSER_WARNNING_MESSAGE);
        } finally {
            if (smooks != null) {
                smooks.close();
            }
        }
    }
    /**
     * Tries the configured value, then the property's default value, then 30. For example, a
     * configured "abc" with default "7" gives 7, and two invalid values give 30. A null value also
     * makes parseInt throw NumberFormatException, so it falls back in the same way. Negative
     * numbers are accepted as they are.
     */
    private int getHistory(PluginProperty property) {
        int history  ;
        // History is numeric value for number of days.
        // Set the value to default
        int defaultValueOfHistoryProp = 30;
        history = defaultValueOfHistoryProp;
        try {
            history = Integer.parseInt(property.getConfiguredValue());
        } catch (NumberFormatException e) {
            LOGGER.error("Invalid value configured for history " + e.getMessage());
            // at this point, property value configured is invalid. Use default
            try {
                history = Integer.parseInt(property.getDefaultValue());
            } catch (NumberFormatException ex) {
                LOGGER.error("Invalid default value for history " + ex.getMessage());
                // if the default value is not valid, use the relevant variable
                // initial value. Already set above, so continue and log.
            }
        }
        return history;
    }

    /**
     * Meant to be called from another thread while transform runs. The flag is never reset, so
     * every later transform call on this instance throws CancellationException at its first file.
     * The attribute goes on the context of the latest runSmooks call, which may already have
     * finished.
     */
    public void cancel() {
        isCanceled = true;
        if (executionContext != null) {
            executionContext.setAttribute("CANCEL_SMOOKS", "Canceled");
        }
    }
}
