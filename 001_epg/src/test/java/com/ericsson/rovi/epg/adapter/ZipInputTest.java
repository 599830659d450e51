/*
 * Tests ZipContinuousInputStream.main and FileManager.getInputStream on files built in target. The
 * zip helper writes name, content pairs with each content in UTF-16, and read drains a stream and
 * decodes it as UTF-16.
 */
package com.ericsson.rovi.epg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The zip printer, and the gz and zip input of FileManager with its entry filter. */
public class ZipInputTest {

	private static File zip(String name, String... entries) throws Exception {
		File file = new File("target", name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				// getBytes(UTF_16) puts a byte order mark before each entry's text.
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_16));
			}
		}
		return file;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		try (InputStream is = in) {
			byte[] buffer = new byte[64];
			for (int n; (n = is.read(buffer)) >= 0;) {
				all.write(buffer, 0, n);
			}
		}
		return new String(all.toByteArray(), StandardCharsets.UTF_16);
	}

	@Test
	public void mainPrintsEachZipAsUtf16Text() throws Exception {
		File zip = zip("printer.zip", "a.txt", "1|first", "b.txt", "2|second");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is redirected to capture the printout and restored in finally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ZipContinuousInputStream.main(new String[] { zip.getPath() });
		} finally {
			System.setOut(stdout);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text.startsWith("File: " + zip.getPath()));
		assertTrue(text.contains("1|first"));
		assertTrue(text.contains("2|second"));
	}

	@Test
	public void zipEntriesAreReadBackToBackThroughTheFilter() throws Exception {
		File zip = zip("filter.ZIP", "a.xml", "<a/>", "skip.txt", "no", "b.xml", "<b/>");
		assertEquals("<a/>\uFEFF<b/>", read(FileManager.getInputStream(zip, ".*\\.xml")));
		// Without a filter every entry is read, skip.txt too.
		assertTrue(read(FileManager.getInputStream(zip)).contains("no"));
	}

	@Test
	public void gzIsUnzippedAndOtherFilesReadAsTheyAre() throws Exception {
		File gz = new File("target", "input.xml.gz");
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write("<gz/>".getBytes(StandardCharsets.UTF_16));
		}
		assertEquals("<gz/>", read(FileManager.getInputStream(gz)));
		// The extension is the text after the last dot: "gz" for "input.xml.gz".
		assertEquals("gz", FileManager.getExtension(gz.getPath()));
	}
}
