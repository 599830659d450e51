package com.ericsson.rovi.epg.output;

import com.ericsson.rovi.epg.RoviConstants;
import com.ericsson.rovi.epg.RoviException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Process-wide single writer: every caller of getWriter shares one output file until close is
 * called.
 */
public class StaxXMLWriter {

	private XMLStreamWriter xtw;
	private FileOutputStream fos;
	private BufferedOutputStream bos;
	private String path;
	private File file;

	/**
	 * Private constructor, creates one and only class object. Singleton
	 */
	private StaxXMLWriter() {

	}

	public static final StaxXMLWriter staxXMLWriter = new StaxXMLWriter();

	/**
	 * Creates throw-away output file when called first time. From then on returns
	 * the same output object.
	 * 
	 * @return Returns an instance of XMLStreamWriter.
	 * @throws RoviException
	 */
	public XMLStreamWriter getWriter() throws RoviException {

		// Created lazily on first call. The name carries a minute-precision timestamp, so two runs
		// in the same minute open the same file, and FileOutputStream truncates it.
		if (xtw == null) {
			XMLOutputFactory factory = XMLOutputFactory.newInstance();

			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
				new File(RoviConstants.OUTPUT_DIR).mkdirs();
				String name = String.format("%s%s.tmp", RoviConstants.OUTPUT_FILENAME_PREFIX, sdf.format(new Date()));
				file = new File(RoviConstants.OUTPUT_DIR, name);
				this.path = file.getPath();

				fos = new FileOutputStream(file);
				// 1 MiB buffer between the XML writer and the file.
				bos = new BufferedOutputStream(fos, RoviConstants.BUFFER);

				// The encoding given here must match the one declared in writeStartDocument below.
				xtw = factory.createXMLStreamWriter(bos, "utf-8");

				xtw.writeStartDocument("utf-8", "1.0");

			} catch (XMLStreamException ex) {
				throw new RoviException("Error while creating XML output", ex);
			} catch (IOException ex) {
				throw new RoviException("Error while creating XML output", ex);
			}
		}

		return xtw;
	}

	public void close() throws RoviException {
		if (xtw != null) {
			try {
				xtw.writeEndDocument();
				xtw.flush();
				xtw.close();
			} catch (final XMLStreamException e) {
				throw new RoviException("Error while closing parser", e);
			} finally {
				// Closing an XMLStreamWriter does not close the stream under it. The buffered
				// stream is closed before the file stream so its remaining bytes reach the file;
				// a failure there is thrown once everything is closed.
				RoviException failed = null;
				try {
					xtw.close();
				} catch (Exception e) {

				}

				try {
					bos.close();
				} catch (Exception e) {
					failed = new RoviException("Error while writing XML output", e);
				}

				try {
					fos.close();
				} catch (Exception e) {

				}

				// Clearing these makes the next getWriter start a new file. path and file keep
				// naming the last file.
				xtw = null;
				bos = null;
				fos = null;
				if (failed != null) {
					throw failed;
				}
			}
		}
	}

	public String getFileName() {
		return path;
	}

	public File getFile() {
		return file;
	}
}
