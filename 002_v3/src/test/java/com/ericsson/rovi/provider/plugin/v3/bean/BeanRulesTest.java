/*
 * Checks values that the Schedule and Program beans derive from their raw setters. These are the
 * five advisory flags taken from the TV advisory code, the start instant built from separate date
 * and time strings, and the program runtime reformatted from seconds. The last test repeats the
 * start parse on four threads at once, to show that beans used concurrently do not disturb each
 * other's results.
 */
package com.ericsson.rovi.provider.plugin.v3.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** The values the beans derive on the way into the ROVI stage tables. */
public class BeanRulesTest {

	/**
	 * Joins the five flags in the order violence, FV, sex, language, dialog, so each expected
	 * string reads one letter per flag.
	 */
	private static String flags(String advisory) {
		Schedule schedule = new Schedule();
		schedule.setTvadvisory(advisory);
		return schedule.getViolencerating() + schedule.getFvrating() + schedule.getSexrating() + schedule.getLanguagerating()
				+ schedule.getDialograting();
	}

	@Test
	public void scheduleAdvisoryFlags() {
		// "FV" sets only the FV flag and not violence, so the V inside FV is not read as a
		// violence code; "FVV" sets both.
		assertEquals("NYNNN", flags("FV"));
		assertEquals("YNNNN", flags("V"));
		assertEquals("YYNNN", flags("FVV"));
		// "DLS" sets the sex, language and dialog flags and leaves violence and FV unset.
		assertEquals("NNYYY", flags("DLS"));
		assertEquals("NNNNN", flags(""));
	}

	@Test
	public void scheduleStartAndProgramRuntime() {
		Schedule schedule = new Schedule();
		schedule.setStarttime("20:30");
		schedule.setStartdate("20991224");
		// 4101827400000 ms is 47474 days after the epoch plus 73,800,000 ms, which is 20:30 UTC on
		// the given day, so the test expects the combined date and time read as UTC.
		assertEquals(4101827400000L, schedule.getStartDateTime().getTime());
		// With neither date nor time set, the result is null rather than an exception.
		assertNull(new Schedule().getStartDateTime());

		Program program = new Program();
		program.setRuntime("3725");
		// 3725 seconds is 1 h 2 min 5 s, which gives hours and minutes, two digits each, with the
		// seconds dropped.
		assertEquals("0102", program.getRuntime());
		program.setRuntime("360000");
		// 360000 seconds is 100 h, so the hours grow past two digits instead of wrapping.
		assertEquals("10000", program.getRuntime());
		program.setRuntime("");
		assertEquals("", program.getRuntime());
	}

	@Test
	public void scheduleStartsParsedOnSeveralThreads() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<?>> runs = new ArrayList<>();
		for (int day = 20; day < 24; day++) {
			String date = "209912" + day;
			// Each day before the 24th starts one 86,400,000 ms day earlier; day 20 expects
			// 4101481800000.
			long start = 4101827400000L - (24 - day) * 86400000L;
			runs.add(threads.submit(() -> {
				for (int i = 0; i < 2000; i++) {
					Schedule schedule = new Schedule();
					schedule.setStarttime("20:30");
					schedule.setStartdate(date);
					assertEquals(start, schedule.getStartDateTime().getTime());
				}
				return null;
			}));
		}
		for (Future<?> run : runs) {
			// get rethrows a failed assertion from a worker as an ExecutionException, so a wrong
			// parse on any thread fails this test.
			run.get();
		}
		threads.shutdown();
	}
}
