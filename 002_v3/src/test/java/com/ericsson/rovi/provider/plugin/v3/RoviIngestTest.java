/*
 * Runs three ingests on one shared RoviHost in name order, each depending on the database the
 * previous one left: a full ingest, a delta and a full ingest with deleteonfullingest=false.
 * EPGManagerHost.publish moves the stage rows into the host's tables between the first two runs
 * and after the delta. The tests check the progress values, the log and table contents.
 */
package com.ericsson.rovi.provider.plugin.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.epgmgr.host.EPGManagerHost;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A full ingest of the sample feed into the host's stage tables, then a delta over it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoviIngestTest {

	private static RoviHost host;

	@BeforeClass
	public static void setUp() throws Exception {
		host = new RoviHost("ingest");
	}

	@Test
	public void a_fullIngestFillsTheStageTables() throws Exception {
		// PROVIDER_ID 7 appears as the last column of every stage row below.
		assertTrue(host.plugin.toETVFormat(RoviHost.feed("full"), null, host.properties("PROVIDER_ID=7")));

		// A full ingest reports eight progress values and ends with 100.
		assertEquals(Arrays.asList(12, 37, 49, 52, 64, 76, 88, 100), host.progress);
		assertTrue(host.log.stream().anyMatch(line -> line.startsWith("Smooks transform took ")));
		// H2 is empty once the ingest ends.
		assertEquals(Arrays.asList(), host.h2Tables());
		assertEquals(Arrays.asList("HE001|Springfield Main|Springfield|IL|62701|Prairie Cable|America/Denver|7",
				"HE002|Shelbyville|Unknown|IL|00000|Unknown MSO|UTC|7"), stage("STG_HEADEND ORDER BY HEADEND_ID"));
		assertEquals(Arrays.asList("HE001|S1|2|7", "HE002|S2|0|7"), stage("STG_LINEUP ORDER BY SOURCE_ID"));
		assertEquals(Arrays.asList("S1|Springfield Public Television|WSPR|PBS|America/Denver|7",
				"S2|Shelbyville News|NONE|Independent|UTC|7"), stage("STG_STATION ORDER BY SOURCE_ID"));
		// SC0 starts before the history cut-off
		assertEquals(Arrays.asList("SC1|S1|P1|20991224|20:00|5400|7", "SC2|S2|P2|20991224|22:00|1800|7"),
				stage("STG_SCHEDULE ORDER BY SCHEDULE_ID"));
		// P2 gets "Untitled", "No description" and a run time of "0030".
		assertEquals(Arrays.asList("P1|The Holiday Match|Holiday Match|The yearly holiday match between the two river towns.|0130|7",
				"P2|Untitled|Untitled|No description|0030|7"), stage("STG_PROGRAM ORDER BY PROGRAM_ID"));
		// Each rating flag is Y or N in the schedule stage table.
		assertEquals(Arrays.asList("SC1|Y|N|Y|Y|N", "SC2|N|N|N|N|Y"), RoviHost.rows(host.database,
				"SELECT SCHEDULEID, VIOLENCERATING, SEXRATING, LANGUAGERATING, DIALOGRATING, FVRATING FROM ROVI_STG_SCHEDULE ORDER BY 1"));
	}

	@Test
	public void b_deltaChangesAndDeletesRecords() throws Exception {
		// Publishes the full ingest so the delta works on stored records.
		EPGManagerHost.publish(host.database);
		host.progress.clear();

		assertTrue(host.plugin.toETVFormat(RoviHost.feed("delta"), null, host.properties()));
		EPGManagerHost.publish(host.database);

		// The delta adds a step at 25 to the eight values of a full ingest.
		assertEquals(Arrays.asList(12, 25, 37, 49, 52, 64, 76, 88, 100), host.progress);
		// The delta removes HE002 and its lineup.
		assertEquals(Arrays.asList("HE001"), RoviHost.rows(host.database, "SELECT HEADEND_ID FROM HEADEND"));
		assertEquals(Arrays.asList("HE001|S1"), RoviHost.rows(host.database, "SELECT HEADEND_ID, SOURCE_ID FROM LINEUP"));
		assertEquals(Arrays.asList("SC1", "SC3"), RoviHost.rows(host.database, "SELECT SCHEDULE_ID FROM SCHEDULE ORDER BY 1"));
		assertEquals(Arrays.asList("S1|Springfield Public TV", "S2|Shelbyville News"),
				RoviHost.rows(host.database, "SELECT SOURCE_ID, NAME FROM STATION ORDER BY 1"));
		assertEquals(Arrays.asList("P1", "P2", "P3"), RoviHost.rows(host.database, "SELECT PROGRAM_ID FROM STG_PROGRAM ORDER BY 1"));
		// Deleted keys are recorded per entity; KEY2 is null when one key is enough.
		assertEquals(Arrays.asList("HEADEND|HE002|null", "LINEUP|HE002|S2", "SCHEDULE|SC2|null"),
				RoviHost.rows(host.database, "SELECT ENTITY, KEY1, KEY2 FROM ROVI_STG_DEL ORDER BY 1"));
	}

	@Test
	public void c_fullIngestWithoutDeleteKeepsStoredRecords() throws Exception {
		host.progress.clear();
		// With deleteonfullingest=false, P3 from the delta stays even though the full feed lacks
		// it.
		assertTrue(host.plugin.toETVFormat(RoviHost.feed("full"), null, host.properties("deleteonfullingest=false")));

		// The step at 25 now appears in a full ingest as well, since stored records exist.
		assertEquals(Arrays.asList(12, 25, 37, 49, 52, 64, 76, 88, 100), host.progress);
		assertEquals(Arrays.asList("P1", "P2", "P3"), RoviHost.rows(host.database, "SELECT PROGRAM_ID FROM STG_PROGRAM ORDER BY 1"));
	}

	/**
	 * Reads every column of a table, with the ORDER BY given by the caller.
	 */
	private static List<String> stage(String tableAndOrder) throws Exception {
		return RoviHost.rows(host.database, "SELECT * FROM " + tableAndOrder);
	}
}
