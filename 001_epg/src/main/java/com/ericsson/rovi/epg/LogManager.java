package com.ericsson.rovi.epg;

import com.ericsson.rovi.epg.adapter.Adapter;

import java.util.Date;

/**
 * class LogManager
 * This class provides utilities related to logging.
 *
 */

@SuppressWarnings("unused")
public class LogManager {

    /** private String COMPONENT*/
    private static final String COMPONENT = "RCS";

    // Symbolic name for RCS component
    /** private String NAME*/
    private static final String NAME = Adapter.class.getSimpleName();

    /** private XMLLogger xlog*/
    // XML logger
    private static final XMLLogger xlog = XMLLogger.getXmlLogger( COMPONENT, NAME );

    /** private Date SESSION*/
    // Session date
    private static final Date SESSION = new Date();

    // Prevent instance creation
    /**
     * LogManager()
     * constructor that prevents creating instances of the LogManager class and
     * just used static methods
     */
    private LogManager() { /* prevent instances */ }

    /**
     * Log.log(String)
     * creates a log entry a string
     * @param str
     */
    public static void log(String str) {
        // -1 is the errcode whenever the caller gives none.
        log( str, -1 );
    }

    /**
     * log(String, int)
     * creates an entry a string and errcode
     * @param str
     * @param errcode
     */
    public static void log(String str, int errcode) {
        // Every entry first calls session with the same SESSION date, fixed once when the class
        // loads, so all entries of one run share it.
        xlog.session( 2, COMPONENT, NAME, SESSION );
        // Each entry goes both to RoviLogger's java.util.logging logger and to the XML log.
        RoviLogger.logger.info( str );
        xlog.log( str, errcode );
    }

    /**
     * info(String)
     * creates an info log entry a string
     * @param str
     */
    public static void info(String str) {
        info( str, -1 );
    }

    /**
     * info(String, int)
     * creates an info log entry a string and errcode
     * @param str
     * @param errcode
     */
    public static void info(String str, int errcode) {
        // The shorter info forms always pass close as true.
        info( str, errcode, true );
    }

    /**
     * info(String, int, boolean)
     * creates an info log entry of a string, errcode and close boolean
     * @param str
     * @param errcode
     * @param close
     */
    public static void info(String str, int errcode, boolean close) {
        xlog.session( 2, COMPONENT, NAME, SESSION );
        RoviLogger.logger.info( str );
        xlog.info( str, errcode, close );
    }

    /**
     * warn(String)
     * creates a warning log entry a string
     * @param str
     */
    public static void warn(String str) {
        warn( str, -1 );
    }

    /**
     * warn(String, int)
     * creates a warning log entry of a string and errcode
     * @param str
     * @param errcode
     */
    public static void warn(String str, int errcode) {
        xlog.session( 2, COMPONENT, NAME, SESSION );
        RoviLogger.logger.warning( str );
        xlog.warn( str, errcode );
    }

    /**
     * fail(String)
     * creates a failure log entry of a string
     * @param str
     */
    public static void fail(String str) {
        fail( str, -1 );
    }

    /**
     * fail(String, int)
     * creates a failure log entry of a string and errcode
     * @param str
     * @param errcode
     */
    public static void fail(String str, int errcode) {
        xlog.session( 2, COMPONENT, NAME, SESSION );
        RoviLogger.logger.severe( str );
        xlog.fail( str, errcode );
    }

    /**
     * fail(Exception)
     * creates a fail log entry from an exception
     * @param e Exception
     */
    public static void fail(Exception e) {
        // The message is the exception's toString followed by one line per stack frame.
        fail( String.format( "%s%s", e.toString(), string( e.getStackTrace() ) ) );
    }

	/**
	 * string(StackTraceElement[])
	 * returns a string from a stack trace.
	 *
	 * @param stackTrace    Stack trace to convert to a string.
	 * @return String representation of the specified stack trace.
	 */
	private static String string(StackTraceElement[] stackTrace) {
		// Each frame is prefixed with a platform line separator, so the text starts on a new line
		// and is empty for an empty trace.
		StringBuffer logStackTrace = new StringBuffer();

		for (StackTraceElement ste : stackTrace) {
			logStackTrace.append( String.format( "%n%s", ste.toString() ) );
		}

		return logStackTrace.toString();
	}

	/**
	 * finish(String)
	 * Finishes logging for the RCS component.
	 *
	 * @param targetFile    String indicating the path and name of the created EPG file. 
	 */
	public static void finish(String targetFile) {		
		// Ends the current XMLLogger section before opening a session that carries the target file
		// as its source attribute. info then calls session once more before logging.
		xlog.end();
		xlog.session( 2, COMPONENT, NAME, SESSION );
		xlog.attribute( "source", targetFile );
		info("EPG file created: " + targetFile, -1);
	}

	/**
	 * close()
	 * closes the XMLLogger instance
	 */
	public static void close() {
		// Closes only the XML logger; the file handler added by RoviLogger.init stays attached.
		xlog.close();
	}
}
