/*
 * Checks LogManager's activity log in output/log of its own config: log and warn add events to one
 * open session kept in a .tmp file, and fail closes that file under the name activity_log_*.xml.
 */
package com.ericsson.rovi.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The activity log: events join the open session, a failure or an info closes the file under its .xml name. */
public class XMLLoggerTest {

	private static File logDir;

	@BeforeClass
	public static void setUp() throws Exception {
		// config empties target/xmllog, so the log folder holds only what this test writes.
		logDir = new File(EpgTestSupport.config("xmllog"), "output/log");
	}

	@Test
	public void eventsJoinTheSessionUntilAFailureClosesTheFile() throws Exception {
		LogManager.log("step one", 7);
		LogManager.warn("careful");
		// While the session is open there is exactly one .tmp file.
		assertEquals(1, logDir.list((d, name) -> name.endsWith(".tmp")).length);
		LogManager.fail("broken");

		File[] logs = logDir.listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("activity_log_.*\\.xml"));
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		// Splitting on "<session " gives one piece more than the count, so 2 pieces mean one
		// session.
		assertEquals(1, log.split("<session ").length - 1);
		// The event written by log carries its error code 7 as errcode.
		assertTrue(log.contains("type=\"3\" severity=\"5\" component=\"RCS\" name=\"Adapter\""));
		assertTrue(log.contains("errcode=\"7\">step one</event>"));
		assertTrue(log.contains("type=\"1\" severity=\"1\""));
		// The failure is marked trap="true".
		assertTrue(log.contains("severity=\"4\"") && log.contains("trap=\"true\">broken</event>"));
		assertTrue(log.trim().endsWith("</log>"));
	}
}
