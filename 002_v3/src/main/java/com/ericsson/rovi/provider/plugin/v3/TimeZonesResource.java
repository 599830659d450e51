/*
 * Lazily created singleton that loads a properties file of time zone mappings and answers lookups,
 * returning the key itself when it has no mapping. The path starts at a fixed location.
 * setPropertiesFilePath changes the path on the shared instance and reloads the file. Load
 * failures are only logged, so lookups then return their keys.
 */
package com.ericsson.rovi.provider.plugin.v3;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class TimeZonesResource{

	private String propertiesFilePath="/opt/tandbergtv/cms/plugins/epgmgmt/provider/config/timezones.properties";
	private Properties tzProperties;
	private static TimeZonesResource instance;
	private static final Logger LOGGER = Logger.getLogger(TimeZonesResource.class);

	
	
	private TimeZonesResource(){
		if(this.tzProperties==null){
			this.initProperties();
		}
	}
	
	/**
	 * Acts on the shared instance, not on this one, so calling it on any reference repoints and
	 * reloads the singleton.
	 */
	public void setPropertiesFilePath(String filePath){
		if(instance == null){
			instance = new TimeZonesResource();
		}
		instance.propertiesFilePath= filePath;
		instance.initProperties();
	}
	
	private void initProperties(){
		this.tzProperties = new Properties();
		try (FileInputStream in = new FileInputStream(propertiesFilePath)) {
			tzProperties.load(in);
		} catch (FileNotFoundException e) {
			LOGGER.error("TZ properties File missing: "+ propertiesFilePath, e);
		} catch (IOException e) {
			LOGGER.error("IOException... Could not read file: "+ propertiesFilePath, e);
		}
	}
	
	public static TimeZonesResource getInstance(){
		if(instance == null){
		  instance = new TimeZonesResource();
		}
		return instance;
	}
	
	
	public static String getTimeZone(String key){
		 return getInstance().tzProperties.getProperty(key, key);
	}
}
