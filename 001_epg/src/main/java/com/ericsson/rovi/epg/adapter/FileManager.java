/*
 * Opens input files as buffered streams, choosing plain, gzip or zip decoding from the lowercased
 * file extension alone. Zip archives are read as one continuous stream through
 * ZipContinuousInputStream, with an optional entry-name filter. The caller owns the returned
 * stream and must close it. The class also extracts the first entry of a zip to a file and deletes
 * lists of files.
 */
package com.ericsson.rovi.epg.adapter;

import com.ericsson.rovi.epg.RoviConstants;
import com.ericsson.rovi.epg.RoviException;
import com.ericsson.rovi.epg.RoviLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The FileManager class consists of utility methods used for retrieving file input streams,
 * uncompressing files, deleting files and getting file extensions
 *
 *
 */
public class FileManager {
	/**
	 * Shared instance for uncompress and delete; the private constructor allows no other.
	 */
	public static final FileManager fileManager = new FileManager();

	private FileManager() {
	}

	/**
	 * Method that returns a buffered input stream for the file, decompressing
	 * gz and zip files.
	 * 
	 * @param f
	 * @return InputStream
	 * @throws IOException
	 */
	public static InputStream getInputStream(File f) throws IOException {
		return getInputStream(f, null);
	}

	/**
	 * zipFilter is a regular expression matched against whole zip entry names; null keeps every
	 * entry, and other formats ignore it.
	 */
	public static InputStream getInputStream(File f, String zipFilter) throws IOException {
		InputStream is = null;
		BufferedInputStream bis = null;
		FileInputStream fis = null;

		String ext = getExtension(f.getName());

		if (ext.equals(RoviConstants.GZ_EXTENSION)) {
			fis = new FileInputStream(f);
			// Each branch reads the file through a buffer of RoviConstants.BUFFER bytes (1 MiB).
			bis = new BufferedInputStream(fis, RoviConstants.BUFFER);
			// The GZIPInputStream constructor reads the header at once and throws on non-gzip
			// data, so the buffer, and with it the file, is closed before rethrowing.
			try {
				is = new GZIPInputStream(bis);
			} catch (IOException e) {
				bis.close();
				throw e;
			}
		} else if (ext.equals(RoviConstants.ZIP_EXTENSION)) {
			fis = new FileInputStream(f);
			bis = new BufferedInputStream(fis, RoviConstants.BUFFER);
			is = new ZipContinuousInputStream(bis, zipFilter);
		} else {

			fis = new FileInputStream(f);
			bis = new BufferedInputStream(fis, RoviConstants.BUFFER);
			is = bis;
		}
		System.out.println("FileManager.getInputStream()=" + is);
		return is;
	}

	/**
	 * Uncompress the first entry of a zip file to output file
	 * 
	 * @param input
	 *            file
	 * @param output
	 *            file
	 */
	public void uncompress(String input, String output) throws RoviException {
		ZipInputStream instream = null;
		BufferedOutputStream outstream = null;
		try {
			instream = new ZipInputStream(new BufferedInputStream(new FileInputStream(input)));
			ZipEntry zipEntry = instream.getNextEntry();

			if (zipEntry != null) {
				byte[] data = new byte[RoviConstants.BUFFER];
				int count;
				outstream = new BufferedOutputStream(new FileOutputStream(output), RoviConstants.BUFFER);
				// ZipInputStream returns -1 at the end of the current entry, so only the first
				// entry is copied; an empty archive writes nothing.
				while ((count = instream.read(data, 0, RoviConstants.BUFFER)) != -1) {
					outstream.write(data, 0, count);
				}
				outstream.flush();
			}

		} catch (IOException e) {
			throw new RoviException("Error while fetching contents of zip file", e);
		} catch (Exception e) {
			throw new RoviException("Error while fetching contents of zip file", e);
		} finally {
			// The input is still closed if closing the output fails; close errors are only logged,
			// so they never mask an exception from the try.
			try {
				try {
					if (outstream != null) {
						outstream.close();
					}
				} finally {
					if (instream != null) {
						instream.close();
					}
				}
			} catch (IOException e) {
				RoviLogger.logger.log(Level.WARNING, "Error closing IO streams", e);
			}
		}
	}

	/**
	 * A null collection does nothing; missing files and failed deletions are logged as warnings,
	 * never thrown.
	 */
	public void delete(Collection<String> filenames) throws RoviException {
		if (filenames == null)
			return;
		for (String filename : filenames) {
			File file = new File(filename);
			if (file.exists()) {
				if (!file.delete()) {
					RoviLogger.logger.warning(String.format("Could not delete file: %s", filename));
				}
			} else {
				RoviLogger.logger.warning(String.format("Ignoring non-existent file: %s", filename));
			}
		}
	}

	public static String getExtension(String fullPath) {
		String ext = "";
		try {
			// Without a dot, lastIndexOf gives -1 and the whole name is returned, so README yields
			// readme; a null path is caught and yields the empty string.
			int dot = fullPath.lastIndexOf(".");
			ext = fullPath.substring(dot + 1).toLowerCase();
		} catch (Exception e) {
			RoviLogger.logger.warning(String.format("Unable to get file extension of file: %s", fullPath));
		}
		return ext;
	}

}
