/*
 * Holds one shared java.util.logging logger that other classes write to through the static field;
 * init attaches a dated log file so records also reach disk.
 */
package com.ericsson.rovi.epg;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class RoviLogger
 * static class that handles logging.
 *
 */
@SuppressWarnings("unused")
public final class RoviLogger {
	/** static Logger logger*/
	public static final Logger logger = Logger.getLogger( "RoviLogger" );	

	/** 
	 * RoviLogger()
	 * private Constructor.  No instances allowed.
	 */
	private RoviLogger() { }
	
	/**
	 * init()
	 * initializes the logger
	 */
	public static void init() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dt = sdf.format(new Date());
		
		try {
			new File(RoviConstants.LOG_DIR).mkdirs();
			// The file is LOG_DIR/<yyyy-MM-dd>.log for the day init runs, opened in append mode so
			// a second run on that day adds to it; every init call adds one more handler.
			FileHandler fh = new FileHandler(RoviConstants.LOG_DIR + File.separator + dt + ".log", true);
			
			logger.addHandler(fh);
	
			logger.setLevel(Level.ALL);
			fh.setFormatter( new LogFormatter() );			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
