package com.ericsson.rovi.provider.plugin.v3;

import com.ericsson.epgmgr.host.EPGManagerHost;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

/** Test helper: the plug-in as the stand-in host creates it, with a logger and a monitor that record. */
public class RoviHost implements IEPGPluginLogger, StatusMonitor {

	public final List<String> log = new ArrayList<>();
	public final List<Integer> progress = new ArrayList<>();
	public final DataSource database;
	public final RoviPluginWrapper plugin;

	public RoviHost(String databaseName) throws Exception {
		new File("target/host/" + databaseName + ".mv.db").delete();
		database = EPGManagerHost.database("target/host/" + databaseName);
		plugin = (RoviPluginWrapper) EPGManagerHost.load(RoviPluginWrapper.class.getName(), database, this, this);
	}

	/** The plug-in's properties with their defaults configured, then the given name=value settings. */
	public List<PluginProperty> properties(String... settings) {
		return EPGManagerHost.configure(plugin.getProperties(), settings);
	}

	/** The zips of a sample feed (full or delta) of stubs/rovi, its text files as UTF-16. */
	public static List<File> feed(String feed) throws Exception {
		List<File> zips = new ArrayList<>();
		File out = new File("target/rovi");
		out.mkdirs();
		for (File dir : new File("../stubs/rovi", feed).listFiles()) {
			File zip = new File(out, dir.getName() + "_20261217_" + feed + ".zip");
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
				for (File text : dir.listFiles()) {
					zos.putNextEntry(new ZipEntry(text.getName()));
					zos.write(new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16));
				}
			}
			zips.add(zip);
		}
		zips.sort(null);
		return zips;
	}

	/** The rows of a query, each row its values joined by "|". */
	public static List<String> rows(DataSource dataSource, String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = dataSource.getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append('|').append(rs.getObject(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The ROVI objects left in the plug-in's H2. */
	public List<String> h2Tables() throws Exception {
		return rows(plugin.getRoviPlugin().getDbExecutor().getH2DataSource(),
				"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
	}

	public void logInformation(String message) {
		log.add(message);
	}

	public void logError(String message) {
		log.add(message);
	}

	public void setProgress(int value) {
		progress.add(value);
	}

	public void addWarningMessage(String message) {
		log.add(message);
	}
}
