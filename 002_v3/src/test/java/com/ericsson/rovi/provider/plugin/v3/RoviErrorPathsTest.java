/*
 * Runs ingests that fail on one shared RoviHost and checks each EPGPluginException message or
 * cause, and that H2 is left with no tables. A PROVIDER_ID of "seven" still lets the ingest return
 * true but logs a warning for headend.txt. The create scripts are also run twice on each database.
 */
package com.ericsson.rovi.provider.plugin.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.epgmgr.plugin.EPGPluginException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** An ingest that can't run ends in EPGPluginException with the code's message, and H2 is left empty; a file that can't be transformed is a warning. */
public class RoviErrorPathsTest {

	private static RoviHost host;

	@BeforeClass
	public static void setUp() throws Exception {
		host = new RoviHost("errors");
	}

	/**
	 * Returns the exception thrown, or fails the test if there is none.
	 */
	private static EPGPluginException ingest(List<File> files) {
		try {
			host.plugin.toETVFormat(files, null, host.properties());
		} catch (EPGPluginException e) {
			return e;
		}
		throw new AssertionError("no EPGPluginException");
	}

	@Test
	public void ingestErrors() throws Exception {
		assertEquals("Input files not provided", ingest(new ArrayList<>()).getMessage());
		assertEquals("file Nothing_20261217_full.zip is not exist!",
				ingest(Arrays.asList(new File("target/Nothing_20261217_full.zip"))).getMessage());

		List<File> full = RoviHost.feed("full");
		// feed sorts the zips by name, so index 3 is the Series zip, which the assertion below
		// confirms.
		File series = full.remove(3);
		assertTrue(series.getName().startsWith("Series"));
		// The expected message has two spaces after the pattern.
		assertTrue(ingest(full).getCause().getMessage().startsWith("file " + InputMapping.SERIESFILEPATTERN + "  not found in ["));
		assertEquals(Arrays.asList(), host.h2Tables());

		File programs = full.get(1);
		// The programs zip is rewritten with only an empty Program.txt, so Program_TV_Ratings.txt
		// is missing. Series goes back in so that this is the only fault.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(programs))) {
			zip.putNextEntry(new ZipEntry("Program.txt"));
		}
		full.add(series);
		assertEquals("Fail to open Program_TV_Ratings.txt inside " + programs.getAbsolutePath(),
				ingest(full).getCause().getMessage());
		assertEquals(Arrays.asList(), host.h2Tables());
	}

	@Test
	public void aFileThatCannotBeTransformedIsAWarning() throws Exception {
		// Cleared so the match below comes from this run alone.
		host.log.clear();
		assertTrue(host.plugin.toETVFormat(RoviHost.feed("full"), null, host.properties("PROVIDER_ID=seven")));
		assertTrue(host.log.stream().anyMatch(line -> line.startsWith("Fail to translate file:headend.txt inside ")));
	}

	@Test
	public void roviScriptsRunRepeatedlyOnBothSides() throws Exception {
		RoviScriptRunner runner = host.plugin.getRoviPlugin().getRoviScriptRunner();
		// Run twice to show the script can be repeated on a database that already has the tables.
		runner.runScript("createrovi.sql", host.database, true);
		runner.runScript("createrovi.sql", host.database, true);
		runner.createH2Tables();
		runner.createH2Alias();
		String tables = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'ROVI_STG_%'";
		assertEquals(Arrays.asList("18"), RoviHost.rows(host.database, tables));
		assertEquals(Arrays.asList("18"), RoviHost.rows(runner.getH2DataSource(), tables));
		// rows joins columns with "|": 'x' is kept and '' becomes 'y'.
		assertEquals(Arrays.asList("x|y"), RoviHost.rows(runner.getH2DataSource(), "SELECT DEFAULT_IF_EMPTY('x', 'z'), DEFAULT_IF_EMPTY('', 'y')"));
		host.plugin.getRoviPlugin().getDbExecutor().closeH2Connection();
		// Once the H2 connection is closed, no tables are left.
		assertEquals(Arrays.asList(), host.h2Tables());
	}
}
