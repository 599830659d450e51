/*
 * Stand-in for the EPG manager host's utility library: reads named entries of a zip file.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipReader {

	private final ZipFile zipFile;

	public ZipReader(File file) throws IOException {
		zipFile = new ZipFile(file);
	}

	public InputStream readZipEntry(String name) throws IOException {
		ZipEntry entry = zipFile.getEntry(name);
		if (entry == null) {
			throw new IOException("No entry " + name + " in " + zipFile.getName());
		}
		return zipFile.getInputStream(entry);
	}

	public void closeZip() {
		try {
			zipFile.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
