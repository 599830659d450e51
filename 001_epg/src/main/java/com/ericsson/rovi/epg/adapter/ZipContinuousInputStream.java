package com.ericsson.rovi.epg.adapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a zip, or only those the filter accepts, as one continuous byte sequence.
 */
public class ZipContinuousInputStream extends ZipInputStream {

	ZipEntry entry = null;
	String filter = null;

	public ZipContinuousInputStream(InputStream in) {
		super(in);

	}
	
	/**
	 * The filter must match the whole entry name (String.matches), and null accepts every entry.
	 */
	public ZipContinuousInputStream(InputStream in, String entryFilter) {
		this(in);
		filter=entryFilter;
	}

	// Skips entries whose names don't match the filter, if one is set
	public ZipEntry getNextEntry() throws IOException {
		ZipEntry entry = null;
		// Skips rejected entries until one matches or the archive ends. A rejected entry is read to
		// its end here, because ZipInputStream would drain it through the continuous read below.
		while(((entry = super.getNextEntry()) != null) && (filter != null) && (!entry.getName().matches(filter))) {
			byte[] skipped = new byte[8192];
			while (super.read(skipped, 0, skipped.length) >= 0) {}
		}
		return entry;
	}
	
	public int read() throws IOException {
		return super.read();
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	// Reads across entry boundaries, continuing with the next entry when the current one ends
	public int read(byte[] b, int off, int len) throws IOException {
		int result = -1;
		// The first read moves to the first accepted entry. An archive with none returns -1.
		if (entry == null) {
			entry=getNextEntry();
		}
		if (entry != null) {
			result = super.read(b, off, len);
			// A -1 marks the end of an entry, so the read moves on and retries. Callers see -1
			// only after the last accepted entry.
			while (result < 0) {
				entry=getNextEntry();
				if (entry == null)
					break;
				result = super.read(b, off, len);
			}
		}
		return result;
	}

	/**
	 * Prints each archive's entries decoded as UTF-16. The collected bytes must fit in 10,240,000
	 * (1024 * 10 * 1000), or arraycopy throws.
	 */
	public static void main(String[] args) throws IOException {
		byte[] buffer = new byte[1024 * 10];
		byte[] all = new byte[1024 * 10 * 1000];
		int length = 0;
		for (String s : args) {
			System.out.println("File: " + s);
			ZipContinuousInputStream zis = new ZipContinuousInputStream(new FileInputStream(new File(s)));
			int count = 0;
			while ((count = zis.read(buffer)) >= 0) {
				System.arraycopy(buffer, 0, all, length, count);
				length += count;
			}
			zis.close();
			System.out.println(new String(all, 0, length, Charset.forName("UTF-16")));
			length = 0;
		}
	}
}
