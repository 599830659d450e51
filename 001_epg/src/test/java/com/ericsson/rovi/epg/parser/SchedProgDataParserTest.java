/*
 * Builds SchedProgDataParser on an in-memory feed of two programs scheduled on source S1. ref runs
 * on one parser and adaptPrograms on a new one, and the test then checks the program rows written
 * and the activity log of its own config.
 */
package com.ericsson.rovi.epg.parser;

import static org.junit.Assert.assertTrue;

import com.ericsson.rovi.epg.EpgTestSupport;
import com.ericsson.rovi.epg.adapter.References;
import com.ericsson.rovi.epg.data.Statistics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;

/** Program rows of a feed with no ratings, and a row that fails part way, which the activity log reports. */
public class SchedProgDataParserTest {

	/**
	 * The feed has no rating data; P8 has a Runtime and P9 has none.
	 */
	private static final String FEED = "<Sched_Prog_Data><Programs>"
			+ "<Program Program_ID=\"P8\" Long_Title=\"Eight\" Runtime=\"3600\"/><Program Program_ID=\"P9\" Long_Title=\"Nine\"/>"
			+ "</Programs><Schedules>"
			+ "<Schedule Source_ID=\"S1\" Program_ID=\"P8\"/><Schedule Source_ID=\"S1\" Program_ID=\"P9\"/>"
			+ "</Schedules></Sched_Prog_Data>";

	private static SchedProgDataParser parser() throws Exception {
		return new SchedProgDataParser(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), new Statistics());
	}

	@Test
	public void programRowsWithoutRatingsAndAFailingRow() throws Exception {
		File dir = EpgTestSupport.config("programs");
		// Puts "lineups" and "S1" in the References singleton before ref runs; this state lasts
		// for the rest of the JVM.
		References.getInstance().put(Arrays.asList("lineups", "S1"));
		// Each call to parser builds a fresh one, since an input stream is read only once.
		parser().ref();

		StringWriter out = new StringWriter();
		XMLStreamWriter xtw = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		// P9 has no Runtime, so its row fails
		parser().adaptPrograms(xtw);
		xtw.flush();

		assertTrue(out.toString().contains("<TITLE>Eight</TITLE>"));
		// Runtime 3600 seconds becomes "0100", one hour in hhmm.
		assertTrue(out.toString().contains("<RUN_TIME>0100</RUN_TIME>"));
		File[] logs = new File(dir, "output/log").listFiles();
		// P9's failure is written as a trap event that starts with "Unexpected error. ".
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("trap=\"true\">Unexpected error. "));
	}
}
