package com.ericsson.rovi.epg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.rovi.epg.EpgTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Document;

/** The README's run: the sample zips from the FTP server to the GuideData file, then a run with nothing new. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdapterRunTest {

	private static File dir;
	private static FtpServer server;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = EpgTestSupport.config("run");
		server = EpgTestSupport.startFtpServer();
		// a day old, so that a file put on the server during the test is newer
		for (File zip : EpgTestSupport.FTP_HOME.listFiles()) {
			// 24 * 3600 * 1000 ms is one day.
			zip.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
		}
	}

	@AfterClass
	public static void tearDown() {
		server.stop();
	}

	@Test
	public void a_fullRunWritesGuideData() throws Exception {
		Adapter.main(new String[0]);

		assertTrue(new File(dir, "download/" + EpgTestSupport.CLU_ZIP).exists());
		assertTrue(new File(dir, "download/" + EpgTestSupport.SCHED_ZIP).exists());
		assertTrue(new File(dir, "epg.metadata").exists());
		// guidedata_ followed by twelve digits.
		File[] outputs = new File(dir, "output").listFiles((d, name) -> name.matches("guidedata_\\d{12}\\.xml"));
		assertEquals(1, outputs.length);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(outputs[0]);
		XPath xp = XPathFactory.newInstance().newXPath();
		String rows = "/GuideData/SlicerGuideData/";
		// headend filter: HE003 is not in headend.id.list, so its lineup, station and schedule go too
		assertEquals("HE001 HE002", ids(xp, doc, rows + "HEADEND/row/HE_HEADEND_ID"));
		assertEquals("HE001 HE002", ids(xp, doc, rows + "LINEUP/row/CL_HEADEND_ID"));
		assertEquals("S1 S2", ids(xp, doc, rows + "STATION/row/STATION_NUM"));
		assertEquals("P1 P2", ids(xp, doc, rows + "SCHEDULE/row/DATABASE_KEY"));
		assertEquals("P1 P2", ids(xp, doc, rows + "PROGRAM/row/DATABASE_KEY"));
		// MSO name, zip code (HE002's state has no zip codes: the first zip of the first state), time zone from the file
		assertEquals("River Valley Cable", xp.evaluate(rows + "HEADEND/row[2]/HE_MSO_NAME", doc));
		// HE002's state has no zip codes, so the expected value is the first zip of the first
		// state.
		assertEquals("62565", xp.evaluate(rows + "HEADEND/row[2]/HE_ZIP_CODE", doc));
		assertEquals("America/Chicago", xp.evaluate(rows + "HEADEND/row[2]/HE_TIME_ZONE_CODE", doc));
		assertEquals("Y", xp.evaluate(rows + "SCHEDULE/row[DATABASE_KEY='P1']/VIOLENCE_RATING", doc));
		// FV is not violence: no element, as for any flag not set
		assertEquals("", xp.evaluate(rows + "SCHEDULE/row[DATABASE_KEY='P2']/VIOLENCE_RATING", doc));
		String p1 = rows + "PROGRAM/row[1]/";
		assertEquals("Ann", xp.evaluate(p1 + "CAST_NAME_ROLE/CAST_FIRST_NAME", doc));
		assertEquals("Director", xp.evaluate(p1 + "CREDITS_NAME_ROLE/CREDITS_ROLE_DESC", doc));
		// Two genres, sorted and joined by a space.
		assertEquals("Christmas Sports", ids(xp, doc, p1 + "GENRE_DESC"));
		assertEquals("Y", xp.evaluate(p1 + "HOLIDAY", doc));
		assertEquals("VCHIP", xp.evaluate(p1 + "PROGRAM_RATING/@Authority", doc));
		assertEquals("V", xp.evaluate(p1 + "ADVISORY_DESC", doc));
		// The run time is hhmm: one hour thirty.
		assertEquals("0130", xp.evaluate(p1 + "RUN_TIME", doc));
		// a rating type outside tv.rating.types is left out
		assertEquals("Violence", xp.evaluate(rows + "PROGRAM/row[2]/ADVISORY_DESC", doc));
		assertEquals("PG-13", xp.evaluate(rows + "PROGRAM/row[2]/MPAA_RATING", doc));

		// Reads the first file in the log folder, expected to be the only one.
		String log = new String(Files.readAllBytes(new File(dir, "log").listFiles()[0].toPath()));
		// Two of the three headends pass the headend.id.list filter.
		assertTrue(log.contains(" INFO Adapted 2/3 Headends"));
		String activity = activityLog();
		assertTrue(activity.contains("EPG file created: " + outputs[0].getPath()));
		assertTrue(activity.contains("Adapter ended normally."));
	}

	@Test
	public void b_secondRunDownloadsNothing() throws Exception {
		// The local CLU zip is deleted; because the metadata store still holds its remote time,
		// the run must not fetch it again.
		new File(dir, "download/" + EpgTestSupport.CLU_ZIP).delete();

		Adapter.main(new String[0]);

		assertTrue(!new File(dir, "download/" + EpgTestSupport.CLU_ZIP).exists());
		// Without new files there are no headends, and the run ends with a trap event.
		assertTrue(activityLog().contains("trap=\"true\">Error generating EPG XML file. No Headends available"));
	}

	@Test
	public void c_newerFileIsDownloaded() throws Exception {
		// Added with the current time, newer than the day-old zips, so only this one is
		// downloaded.
		String newer = "TVExperience14_XML_CLU_Data_20261218.zip";
		EpgTestSupport.zip(new File(EpgTestSupport.FTP_HOME, newer), "CLU_Data.xml");

		Adapter.main(new String[0]);

		assertTrue(new File(dir, "download/" + newer).exists());
		// The older CLU zip is still not fetched.
		assertTrue(!new File(dir, "download/" + EpgTestSupport.CLU_ZIP).exists());
	}

	/**
	 * Counts the matches with XPath, reads each by its 1-based index, then sorts and joins them;
	 * rows HE002 and HE001 give "HE001 HE002".
	 */
	private static String ids(XPath xp, Document doc, String path) throws Exception {
		int count = Integer.parseInt(xp.evaluate("count(" + path + ")", doc));
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = xp.evaluate("(" + path + ")[" + (i + 1) + "]", doc);
		}
		Arrays.sort(ids);
		return String.join(" ", ids);
	}

	/**
	 * Joins every file in output/log, in listing order, so one search covers all sessions.
	 */
	private static String activityLog() throws Exception {
		StringBuilder all = new StringBuilder();
		for (File f : new File(dir, "output/log").listFiles()) {
			all.append(new String(Files.readAllBytes(f.toPath())));
		}
		return all.toString();
	}
}
