/*
 * Prepares files and a server for the EPG tests. config copies the sample adapter.properties into
 * target/<name>, moves its working folders there, applies extra settings and points the "config"
 * system property at the copy, so it must run before the code under test reads its configuration.
 * startFtpServer rebuilds FTP_HOME with two zips that zip builds from the sample XML files, then
 * serves them with an embedded Apache FtpServer on port 21. deleteTree removes what an earlier run
 * left, so each test starts from empty folders.
 */
package com.ericsson.rovi.epg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;

/** Test helper: the sample config under a folder of its own, the FTP server of stubs/ftp, the sample zips. */
public final class EpgTestSupport {

	/**
	 * Tests look for these two names both in FTP_HOME and in the download folder the adapter
	 * fills.
	 */
	public static final String CLU_ZIP = "TVExperience14_XML_CLU_Data_20261217.zip";
	public static final String SCHED_ZIP = "TVExperience14_XML_Sched_Prog_Data_20261217.zip";
	public static final File FTP_HOME = new File("target/ftp");

	private EpgTestSupport() {
	}

	/** Writes the sample config with its folders under target/<name> and the given settings, and selects it. */
	public static File config(String name, String... settings) throws IOException {
		// The sample file is read from ../stubs/epg, a path relative to the module folder the
		// tests run in.
		Properties config = new Properties();
		try (FileReader in = new FileReader("../stubs/epg/adapter.properties")) {
			config.load(in);
		}
		// replace changes every "target/epg" in these four values, so "target/epg/output" becomes
		// "target/util/output" for the name "util"; getProperty returns null for a missing key, so
		// all four must be in the sample.
		for (String key : new String[] { "ftp.temp.dir", "output.dir", "log.dir", "odb.metadata.name" }) {
			config.setProperty(key, config.getProperty(key).replace("target/epg", "target/" + name));
		}
		// Prefixed with "../" so the sample's relative path resolves from the module folder, as
		// the other stub paths here do.
		config.setProperty("headendid.timezone.file", "../" + config.getProperty("headendid.timezone.file"));
		// settings are key, value pairs, so an odd count throws on the last key. They are applied
		// after the rewrites above, so a setting for one of those keys replaces it.
		for (int i = 0; i < settings.length; i += 2) {
			config.setProperty(settings[i], settings[i + 1]);
		}
		File dir = new File("target/" + name);
		// Emptied first so that no file from an earlier run with the same name is left.
		deleteTree(dir);
		dir.mkdirs();
		File file = new File(dir, "adapter.properties");
		try (FileOutputStream out = new FileOutputStream(file)) {
			config.store(out, null);
		}
		// A JVM-wide property, so the most recent call to config decides which file the code under
		// test reads.
		System.setProperty("config", file.getPath());
		return dir;
	}

	/** Starts the FTP server on port 21 with the users of stubs/ftp, serving the two sample zips. */
	public static FtpServer startFtpServer() throws Exception {
		deleteTree(FTP_HOME);
		FTP_HOME.mkdirs();
		zip(new File(FTP_HOME, CLU_ZIP), "CLU_Data.xml");
		zip(new File(FTP_HOME, SCHED_ZIP), "Sched_Prog_Data.xml");
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setFile(new File("../stubs/ftp/users.properties"));
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(users.createUserManager());
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/**
	 * Each name is both the entry name and a file in ../stubs/epg whose bytes are copied
	 * unchanged.
	 */
	public static void zip(File zip, String... sampleEntries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : sampleEntries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(Files.readAllBytes(new File("../stubs/epg", entry).toPath()));
			}
		}
	}

	/**
	 * Depth first, because File.delete fails on a folder that still has children; listFiles
	 * returns null for a plain or missing file, so the same call serves both cases, and a failed
	 * delete is ignored.
	 */
	public static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
