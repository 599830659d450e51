/*
 * Checks Util.element by running it through xml, which gives a lambda an XMLStreamWriter over a
 * StringWriter and returns the text written. setUp runs once before the tests: it selects a config
 * whose defaults.file and overrides.file point into target/util, then writes those two files, so
 * the DESC and TITLE cases see their entries.
 */
package com.ericsson.rovi.epg;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/** The element rules: min and max occurrences, length, default, and the defaults and overrides files. */
public class UtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Settings go in as key, value pairs after the folder name.
		File dir = EpgTestSupport.config("util", "defaults.file", "target/util/defaults.properties", "overrides.file",
				"target/util/overrides.properties");
		write(new File(dir, "defaults.properties"), "DESC=No description\n");
		write(new File(dir, "overrides.properties"), "TITLE=Overridden\n");
	}

	private static void write(File file, String text) throws Exception {
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
	}

	private interface Writes {
		void to(XMLStreamWriter xtw) throws Exception;
	}

	/**
	 * The writer is flushed before the text is read, so nothing it buffered is lost.
	 */
	private static String xml(Writes writes) throws Exception {
		StringWriter out = new StringWriter();
		XMLStreamWriter xtw = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		writes.to(xtw);
		xtw.flush();
		return out.toString();
	}

	@Test
	public void stringElementRules() throws Exception {
		// Arguments as the assertions use them: name, min, max, length, value, default; "ABCDE" is
		// cut to length 3.
		assertEquals("<A>ABC</A>", xml(x -> Util.element(x, "A", 0, 1, 3, "ABCDE", "n/a")));
		// A null value with min 2 gives two elements with the default, even though max is 1.
		assertEquals("<A>n/a</A><A>n/a</A>", xml(x -> Util.element(x, "A", 2, 1, 3, (String) null, "n/a")));
		// An empty value with min 0 writes nothing.
		assertEquals("", xml(x -> Util.element(x, "A", 0, 1, 3, "", "n/a")));
		// DESC has no value, so the entry in the defaults file is used instead of "n/a".
		assertEquals("<DESC>No description</DESC>", xml(x -> Util.element(x, "DESC", 1, 1, 100, (String) null, "n/a")));
		// The overrides file replaces the given "Given".
		assertEquals("<TITLE>Overridden</TITLE>", xml(x -> Util.element(x, "TITLE", 1, 1, 100, "Given", "n/a")));
		// true is written as "Y"; false with min 0 writes nothing.
		assertEquals("<B>Y</B>", xml(x -> Util.element(x, "B", 0, 1, 1, true, "N")));
		assertEquals("", xml(x -> Util.element(x, "B", 0, 1, 1, false, "N")));
		assertEquals("<N>123</N>", xml(x -> Util.element(x, "N", 0, 1, 0, 123, "n/a")));
	}

	@Test
	public void collectionElementRules() throws Exception {
		LinkedHashSet<String> set = new LinkedHashSet<>(Arrays.asList("a", "", "b", "c"));
		// The blank entry is skipped and max 2 stops after "b", so "c" is left out.
		assertEquals("<G>a</G><G>b</G>", xml(x -> Util.element(x, "G", 0, 2, 5, (Object) set, "n/a")));
		// min 3 pads with the default: "a", then null as "n/a", then one more "n/a"; max 0 does
		// not cut the list.
		assertEquals("<G>a</G><G>n/a</G><G>n/a</G>",
				xml(x -> Util.element(x, "G", 3, 0, 5, (Object) Arrays.asList("a", null), "n/a")));
	}
}
