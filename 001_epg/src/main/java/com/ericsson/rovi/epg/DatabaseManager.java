package com.ericsson.rovi.epg;

import java.util.concurrent.ConcurrentHashMap;

import org.neodatis.odb.ODB;
import org.neodatis.odb.ODBFactory;

/**
 * class DatabaseManager
 * This class manages access to database.
 * It keeps track of the open ODB instances by database url.
 * All access to the database hence go through this class.
 * It provides static methods with thread-safe methods to get, reopen and close a database.
 *
 */

public class DatabaseManager {

	/** Static Hash Table which maps a database url to an open database. */
	private static final ConcurrentHashMap<String, ODB> dbs = new ConcurrentHashMap<String, ODB>();

	/**
	 * private DatabaseManager()
	 * Disallows the instantiation of DatabaseManager instances.
	 */
	@SuppressWarnings("unused")
	private DatabaseManager() {
	}

	/**
	 * static get(String url)
	 * retrieves a database based on the url.
	 *
	 * @param url    String specifying the database url to retrieve.
	 * @return The ODB Database instance that is open or null if not open.
	 */
	public static ODB get(String url) {
		// Reads without locking. Returns null for a url that was never opened or has been closed,
		// and never opens one itself.
		return dbs.get( url );
	}

	/**
	 * static open(String url)
	 * Opens a database given the specified url.
	 *
	 * @param url    String specifying the database url to open.
	 * @return The ODB Database instance that is open.
	 */
	public static synchronized ODB open(String url) {
		// Synchronized with close and reopen, so two callers opening the same url get the one
		// shared ODB instance rather than each opening it.
		if (dbs.containsKey( url )) {
			return dbs.get( url );
		}

		ODB odb = ODBFactory.open( url );
		dbs.put( url, odb );
		return odb;
	}

	/**
	 * static reopen(String url)
	 * Reopens a database. This method will close the database and open a new instance, in order to free up all memory used by the ODB instance.
	 *
	 * @param url    String specifying the database url to reopen.
	 * @return The ODB Database instance that is open.
	 */
	public static synchronized ODB reopen(String url) {
		// Close must come first to drop the map entry; otherwise open would hand back the old
		// instance. Both calls run under the same class lock, so no other caller can slip in
		// between them.
		close( url );
		return open( url );
	}

	/**
	 * static close(String url)
	 * Closes a database specified by url.
	 *
	 * @param url    String specifying the database url to close.
	 */
	public static synchronized void close(String url) {
		// Closing a url that is not open does nothing.
		if (!dbs.containsKey( url ))
			return;
		ODB o = dbs.get( url );
		o.close();
		dbs.remove( url );
	}
}
