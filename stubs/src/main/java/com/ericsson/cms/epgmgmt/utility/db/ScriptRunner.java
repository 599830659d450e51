/*
 * Stand-in for the EPG manager host's utility library: runs each statement of an SQL script.
 */
package com.ericsson.cms.epgmgmt.utility.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class ScriptRunner {

	private final DataSource dataSource;

	public ScriptRunner(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Statements end with ";" at a line's end or, when slashDelimiter, with a line holding only
	 * "/". Lines starting with "--" are comments.
	 */
	public void runScript(InputStream script, boolean slashDelimiter) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8));
				Connection connection = dataSource.getConnection();
				Statement statement = connection.createStatement()) {
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.startsWith("--")) {
					continue;
				}
				boolean end = slashDelimiter ? trimmed.equals("/") : trimmed.endsWith(";");
				if (!slashDelimiter || !end) {
					sql.append(end ? trimmed.substring(0, trimmed.length() - 1) : line).append('\n');
				}
				if (end) {
					execute(statement, sql);
				}
			}
			execute(statement, sql);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	private static void execute(Statement statement, StringBuilder sql) throws SQLException {
		if (sql.toString().trim().length() > 0) {
			statement.execute(sql.toString());
		}
		sql.setLength(0);
	}
}
