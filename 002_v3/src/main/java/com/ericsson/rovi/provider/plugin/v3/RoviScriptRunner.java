/*
 * Runs SQL script resources from the classpath folder "/rdbms/" against either the Oracle or the
 * H2 DataSource, using a new ScriptRunner for each script. The public calls create the H2 tables
 * and aliases and the Oracle ROVI stage tables, truncate the ROVI and general stage tables, merge
 * into the stage tables, and propagate deletions. Truncate and merge run between a decouple script
 * and a couple script. Each DataSource must be set before the calls that use it.
 */
package com.ericsson.rovi.provider.plugin.v3;

import com.ericsson.cms.epgmgmt.utility.db.ScriptRunner;

import java.io.IOException;
import java.io.InputStream;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class RoviScriptRunner {
	// h2
	private static final String FILE_NAME_H2_CREATE_ROVI_SCHEMA = "h2/createrovibysql.sql";
	private static final String FILE_NAME_H2_CREATE_ALIAS = "h2/createH2Alias.sql";
	
	// oracle
	private static final String FILE_NAME_CREATE_ROVI_STG_TABLES = "createrovi.sql";

	private static final String FILE_NAME_TRUNCATE_STG_TABLES = "truncatestgtables.sql";
	private static final String FILE_NAME_TRUNCATE_ROVI_STG_TABLES = "truncaterovitables.sql";
	private static final String FILE_NAME_COUPLE_STG_TABLES = "couplestgtables.sql";
	private static final String FILE_NAME_DECOUPLE_STG_TABLES = "decouplestgtables.sql";
	private static final String FILE_NAME_COUPLE_ROVI_STG_TABLES = "couplerovitables.sql";
	private static final String FILE_NAME_DECOUPLE_ROVI_STG_TABLES = "decouplerovitables.sql";
	
	private static final String FILE_NAME_MERGE_STG_TABLES = "mergestgtables.sql";
	private static final String FILE_NAME_PROPAGATE_PRODUCTION_DELETION = "propagatePoductDeletion.sql";
	
	private DataSource oracleDataSource;
	
	private DataSource h2DataSource;

	/**
	 * Uses H2's CSVWRITE to write three H2 stage tables to CSV files under /tmp.
	 */
	public void dumpH2() {
		JdbcTemplate h2JdbcTemplate = new JdbcTemplate(h2DataSource);
		h2JdbcTemplate.execute("CALL CSVWRITE('/tmp/h2_rovi_stg_headend_generic.csv', 'SELECT * FROM rovi_stg_headend_generic')");
		h2JdbcTemplate.execute("CALL CSVWRITE('/tmp/h2_rovi_stg_lineup.csv', 'SELECT * FROM rovi_stg_lineup')");
		h2JdbcTemplate.execute("CALL CSVWRITE('/tmp/h2_rovi_stg_station.csv', 'SELECT * FROM rovi_stg_station')");
	}
	
	public void createH2Tables() throws IOException{
		runH2Script(FILE_NAME_H2_CREATE_ROVI_SCHEMA);
	}
	
	public void createH2Alias() throws IOException{
		runH2Script(FILE_NAME_H2_CREATE_ALIAS);
	}
	
	public void createOracleTables() throws IOException {
		// The only script run with the slash delimiter set.
		runOracleScript(FILE_NAME_CREATE_ROVI_STG_TABLES, true);
	}
	
	public void decoupleOracleRoviStgTables() throws IOException {
		runOracleScript(FILE_NAME_DECOUPLE_ROVI_STG_TABLES);
	}
	
	public void coupleOracleRoviStgTables() throws IOException {
		runOracleScript(FILE_NAME_COUPLE_ROVI_STG_TABLES);
	}
	
	private void decoupleOracleStgTables() throws IOException {
		runOracleScript(FILE_NAME_DECOUPLE_STG_TABLES);
	}
	
	private void coupleOracleStgTables() throws IOException {
		runOracleScript(FILE_NAME_COUPLE_STG_TABLES);
	}
	
	/**
	 * Truncation is wrapped by decouple and couple. If decouple throws, couple is not reached; if
	 * truncate throws, the tables are still coupled again.
	 */
	public void truncateOracleRoviStgTables() throws IOException {
		decoupleOracleRoviStgTables();
		try {
			runOracleScript(FILE_NAME_TRUNCATE_ROVI_STG_TABLES);
		} finally {
			coupleOracleRoviStgTables();
		}
	}

	/**
	 * Same decouple, run, couple pattern as above: if decouple throws, couple is skipped, but a
	 * failing truncate still couples the tables again.
	 */
	public void truncateOracleStgTables() throws IOException {
		decoupleOracleStgTables();
		try {
			runOracleScript(FILE_NAME_TRUNCATE_STG_TABLES);
		} finally {
			coupleOracleStgTables();
		}
	}
	
	/**
	 * Wrapped the same way as the truncates.
	 */
	public void mergeIntoStgTables() throws IOException {
		decoupleOracleStgTables();
		try {
			runOracleScript(FILE_NAME_MERGE_STG_TABLES);
		} finally {
			coupleOracleStgTables();
		}
	}
	
	/**
	 * Runs without the decouple and couple wrapping.
	 */
	public void propagateProductionDeletion() throws IOException {
		runOracleScript(FILE_NAME_PROPAGATE_PRODUCTION_DELETION);
	}
	
	private void runOracleScript(String script) throws IOException {
		runScript(script, oracleDataSource);
	}
	
	private void runOracleScript(String script, boolean isSlashDelimiter) throws IOException {
		runScript(script, oracleDataSource, isSlashDelimiter);
	}
	
	private void runH2Script(String script) throws IOException {
		runScript(script, h2DataSource);
	}
	
	/**
	 * Defaults to no slash delimiter.
	 */
	public void runScript(String script, DataSource dataSource) throws IOException {
		runScript(script, dataSource, false);
	}
	
	public void runScript(String script, DataSource dataSource, boolean isSlashDelimiter) throws IOException {
		ScriptRunner sr = new ScriptRunner(dataSource);
		// The path is "/rdbms/" plus the script name, so "mergestgtables.sql" is read from
		// "/rdbms/mergestgtables.sql".
		InputStream is = RoviScriptRunner.class.getResourceAsStream("/rdbms/" + script);
		sr.runScript(is, isSlashDelimiter);
	}
	
	public DataSource getOracleDataSource() {
		return oracleDataSource;
	}
	
	public void setOracleDataSource(DataSource oracleDataSource) {
		this.oracleDataSource = oracleDataSource;
	}
	
	public DataSource getH2DataSource() {
		return h2DataSource;
	}
	
	public void setH2DataSource(DataSource h2DataSource) {
		this.h2DataSource = h2DataSource;
	}
}
