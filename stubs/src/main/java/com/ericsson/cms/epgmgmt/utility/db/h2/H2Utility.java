/*
 * Stand-in for the EPG manager host's utility library.
 */
package com.ericsson.cms.epgmgmt.utility.db.h2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public final class H2Utility {

	private H2Utility() {
	}

	/** Drops every table, alias and other object of the H2 database. */
	public static void dropAllObjects(DataSource dataSource) throws IOException {
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("DROP ALL OBJECTS");
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}
}
