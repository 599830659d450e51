/*
 * Loads the processing settings once, when the class is first used: a static block reads a
 * properties file and fills each constant from it, falling back to a built-in default for every
 * key. If no file is named or it can't be read, the error is printed and all the defaults apply.
 * The two FTP credential values pass through SecurityAgent.decode, and a decode failure is
 * rethrown unchecked, so the class fails to initialize. Other classes read these fields
 * statically, for example the log directory and the defaults, overrides and time zone file paths.
 */
package com.ericsson.rovi.epg;

import com.ericsson.resource.security.SecurityAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * class RoviConstants
 * This class provides processing constants.
 *
 */
public class RoviConstants {

	/** String FTP_SERVER. */
	// FTP
	public static final String FTP_SERVER;

	/** String FTP_USERNAME. */
	public static  String FTP_USERNAME;

	/** String FTP_PASSWORD. */
	public static  String FTP_PASSWORD;

	public static final String REMOTE_DIR;

	public static final String TEMP_LOCATION; // location for downloaded files from FTP

	// File names and prefixes
	public static final String CLU_FILE;

	public static final String SCHED_PROG_FILE;

	public static final String SCHED_PROG_FILE_PREFIX;

	public static final String CLU_FILE_PREFIX;

	public static final String OUTPUT_DIR; // location for resulting zip file

	public static final String OUTPUT_FILENAME_PREFIX;

	public static final String LOG_DIR; // location for log files

	// Compression
	public static final int BUFFER = 1048576; // 1 MB

	public static final String ZIP_EXTENSION = "zip";

	public static final String GZ_EXTENSION = "gz";

	// Other configs
	public static final String ODB_META_DATA;

	public static final String HEADEND_ID_LIST;

	public static final String CAST_ROLES;

	public static final String CREDIT_ROLES;

	public static final String RECOGNIZED_HOLIDAYS;

	public static final String MOVIE_RATING_TYPES; // Valid MPAA ratings

	public static final String TV_RATING_TYPES; // Valid VCHIP ratings

	public static final String HEADEND_ID_TIMEZONE_FILE;

	public static final String DEFAULTS_FILE;

	public static final String OVERRIDES_FILE;
	
	public static final boolean DELETE_XML_FILES;

	public static final boolean DELETE_DATABASE_FILES;

	public static final boolean DELETE_FTP_FILES;

	public static final boolean SAVE_ZIPCODE;

	public static final boolean PARSE_FILES;

	public static final String XML_LOG_NAME;

	public static final boolean PASSIVE_MODE;

    static {
        Properties configFile = new Properties();
        // With no default here, a file is read only when the JVM is started with -Dconfig=<path>;
        // otherwise configFile stays empty and every getProperty below returns its default.
        String path = System.getProperty("config", null);
        if (path != null) {
            try (FileInputStream in = new FileInputStream(path)) {
                configFile.load(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FTP_SERVER = configFile.getProperty("ftp.server", "localhost");
        
        // Credentials are stored encoded and decoded by SecurityAgent
        String userNameTmp = configFile.getProperty("ftp.username", "-62fac0e4937a9375");
    	String passwordTmp = configFile.getProperty("ftp.password", "-754e69c40e047a5b");
    	
    	try{
        	// Decoding is skipped only for a blank value, which is then stored unchanged; since
        	// both keys have non-blank defaults, decoding runs unless the file sets the key to
        	// blank.
        	if(userNameTmp!= null && userNameTmp.trim().length() != 0){
        		FTP_USERNAME = new String(SecurityAgent.decode(userNameTmp));
        	} else{
        		FTP_USERNAME = userNameTmp;
        	}
        	
        	if(passwordTmp != null && passwordTmp.trim().length() != 0){
        		FTP_PASSWORD = new String(SecurityAgent.decode(passwordTmp));
        	} else{
        		FTP_PASSWORD = passwordTmp;
        	}
    	} catch(Exception e){
    		e.printStackTrace();
    		// Rethrowing unchecked lets the static block fail; the JVM reports it as an
    		// ExceptionInInitializerError and the class can't be used for the rest of the run.
    		throw new RuntimeException(e);
    	}
        REMOTE_DIR = configFile.getProperty("ftp.remote.dir", "/");
        // Downloads default to the JVM temporary directory when ftp.temp.dir is not set.
        TEMP_LOCATION = configFile.getProperty("ftp.temp.dir", System.getProperty("java.io.tmpdir"));

        // The remote name defaults hold a '*' where the file name varies; the local prefix
        // defaults below are the same names cut off just before that point.
        CLU_FILE = configFile.getProperty("remote.CLU.Data.file", "TVExperience14_XML_CLU_Data_*.zip");
        SCHED_PROG_FILE = configFile.getProperty("remote.Sched.Prog.Data.file", "TVExperience14_XML_Sched_Prog_Data_*.zip");
        SCHED_PROG_FILE_PREFIX = configFile.getProperty("local.Sched.Prog.file.prefix", "TVExperience14_XML_Sched_Prog_Data_");
        CLU_FILE_PREFIX = configFile.getProperty("local.CLU.file.prefix", "TVExperience14_XML_CLU_Data_");
        OUTPUT_DIR = configFile.getProperty("output.dir", ".");
        OUTPUT_FILENAME_PREFIX = configFile.getProperty("output.filename.prefix", "guidedata_");
        LOG_DIR = configFile.getProperty("log.dir", ".");

        ODB_META_DATA = configFile.getProperty("odb.metadata.name", "epg.metadata");

        // Keys from here to overrides.file default to an empty string rather than null;
        // Util.getProperties treats an empty path as no file and returns null.
        HEADEND_ID_LIST = configFile.getProperty("headend.id.list", "");

        CAST_ROLES = configFile.getProperty("cast.roles", "");
        CREDIT_ROLES = configFile.getProperty("credit.roles", "");

        TV_RATING_TYPES = configFile.getProperty("tv.rating.types", "");
        MOVIE_RATING_TYPES = configFile.getProperty("movie.rating.types", "");

        HEADEND_ID_TIMEZONE_FILE = configFile.getProperty("headendid.timezone.file", "");

        RECOGNIZED_HOLIDAYS = configFile.getProperty("recognized.holidays", "");

        DEFAULTS_FILE = configFile.getProperty("defaults.file", "");

        OVERRIDES_FILE = configFile.getProperty("overrides.file", "");
        
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
        // "yes" or "1", gives false.
        DELETE_DATABASE_FILES = Boolean.valueOf(configFile.getProperty("delete.database.files", "false"));
        
        DELETE_FTP_FILES = Boolean.valueOf(configFile.getProperty("delete.ftp.files", "false"));
        
        DELETE_XML_FILES = Boolean.valueOf(configFile.getProperty("delete.xml.files", "false"));

        SAVE_ZIPCODE = Boolean.valueOf(configFile.getProperty("odb.save.zipcode", "false"));

        // This is the only flag that defaults to true.
        PARSE_FILES  = Boolean.valueOf(configFile.getProperty("adapter.parseFiles", "true"));

        XML_LOG_NAME = configFile.getProperty("xml.log.name", "activity_log");

        // Lower-casing and comparing to "true" accepts the same values as Boolean.valueOf above.
        PASSIVE_MODE = configFile.getProperty("ftp.passive", "false").toLowerCase().equals("true");
    }

    /**
     * RoviConstants()
     * Constructor private.
     */
    private RoviConstants() {
    }
}
