/*
 * Works through RoviHost. One test creates the H2 stage tables and dumps them as CSV files under
 * /tmp; the other cancels an ingest from within its first progress report and then checks that a
 * second ingest on the same plug-in completes.
 */
package com.ericsson.rovi.provider.plugin.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.epgmgr.plugin.EPGPluginException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import org.junit.Test;

/** A cancel from the status monitor stops the ingest, and the next one runs; the H2 dump writes the three CSV files. */
public class RoviCancelAndDumpTest {

	@Test
	public void dumpWritesTheH2StageTables() throws Exception {
		RoviHost host = new RoviHost("dump");
		RoviScriptRunner runner = host.plugin.getRoviPlugin().getRoviScriptRunner();
		// The tables are created first, so the dump has something to write.
		runner.createH2Tables();
		try {
			runner.dumpH2();
		} finally {
			// Closed in finally, even when the dump fails.
			host.plugin.getRoviPlugin().getDbExecutor().closeH2Connection();
		}
		assertTrue(header("headend_generic").startsWith("\"HEADENDID\""));
		assertTrue(header("lineup").startsWith("\"HEADENDID\",\"SOURCEID\""));
		assertTrue(header("station").startsWith("\"SOURCEID\""));
	}

	private static String header(String table) throws Exception {
		return Files.readAllLines(new File("/tmp/h2_rovi_stg_" + table + ".csv").toPath()).get(0);
	}

	@Test
	public void cancelStopsTheIngestAndTheNextOneRuns() throws Exception {
		// The anonymous subclass records the value first and then cancels, so exactly one value is
		// stored.
		RoviHost host = new RoviHost("cancel") {
			@Override
			public void setProgress(int value) {
				super.setProgress(value);
				if (progress.size() == 1) {
					plugin.cancel();
				}
			}
		};
		try {
			host.plugin.toETVFormat(RoviHost.feed("full"), null, host.properties());
			// Reached only when the ingest returns without throwing.
			throw new AssertionError("not canceled");
		} catch (EPGPluginException e) {
			assertTrue(e.getCause() instanceof CancellationException);
		}
		// Only the first progress value, 12, is reported before the cancel takes effect.
		assertEquals(Arrays.asList(12), host.progress);
		// The canceled ingest leaves no tables in H2.
		assertEquals(Arrays.asList(), host.h2Tables());

		// the next run of the same plug-in is not canceled
		assertTrue(host.plugin.toETVFormat(RoviHost.feed("full"), null, host.properties()));
		// The second ingest stores the two sample headends.
		assertEquals(Arrays.asList("2"), RoviHost.rows(host.database, "SELECT COUNT(*) FROM STG_HEADEND"));
	}
}
