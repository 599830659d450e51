package com.ericsson.rovi.provider.plugin.v3.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The values the beans derive on the way into the ROVI stage tables. */
public class BeanRulesTest {

	private static String flags(String advisory) {
		Schedule schedule = new Schedule();
		schedule.setTvadvisory(advisory);
		return schedule.getViolencerating() + schedule.getFvrating() + schedule.getSexrating() + schedule.getLanguagerating()
				+ schedule.getDialograting();
	}

	@Test
	public void scheduleAdvisoryFlags() {
		assertEquals("NYNNN", flags("FV"));
		assertEquals("YNNNN", flags("V"));
		assertEquals("YYNNN", flags("FVV"));
		assertEquals("NNYYY", flags("DLS"));
		assertEquals("NNNNN", flags(""));
	}

	@Test
	public void scheduleStartAndProgramRuntime() {
		Schedule schedule = new Schedule();
		schedule.setStarttime("20:30");
		schedule.setStartdate("20991224");
		assertEquals(4101827400000L, schedule.getStartDateTime().getTime());
		assertNull(new Schedule().getStartDateTime());

		Program program = new Program();
		program.setRuntime("3725");
		assertEquals("0102", program.getRuntime());
		program.setRuntime("360000");
		assertEquals("10000", program.getRuntime());
		program.setRuntime("");
		assertEquals("", program.getRuntime());
	}
}
