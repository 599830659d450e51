/*
 * Runs one EPG adapter pass from main: it downloads the CLU and schedule files over FTP, scans
 * them to fill the shared statistics, then writes the GuideData XML output. ref() fills the
 * statistics, and adapt() checks them before writing anything. When writing succeeds, the output's
 * .tmp file is renamed to .xml and the input files are cleaned up. Whether the run succeeds or
 * fails, the metadata database file is deleted when configured and LogManager is closed last.
 */
package com.ericsson.rovi.epg.adapter;

import com.ericsson.rovi.epg.LogManager;
import com.ericsson.rovi.epg.RoviConstants;
import com.ericsson.rovi.epg.RoviException;
import com.ericsson.rovi.epg.RoviLogger;
import com.ericsson.rovi.epg.data.Statistics;
import com.ericsson.rovi.epg.output.StaxXMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Adapter {

	private static final String MSOS = "msos";
	private static final String LINEUPS = "lineups";
	private static final String HEADENDS = "headends";
	private static final String ZIPCODES = "zipcodes";
	private static final String FILTERS = "filters";
	private static Adapter instance = null;
	/**
	 * Set by ref(); adapt() builds its own new processors instead of using these.
	 */
	CLUProcessor cp = null;
	ScheduleProcessor sp = null;

	/**
	 * Local paths returned by download(), ordered by remote timestamp; ref(), adapt() and
	 * cleanup() all use them.
	 */
	private Collection<String> clus;
	private Collection<String> schedProgs;

	/**
	 * Cleared and filled during ref(), then read by adapt() for its checks and for the log line.
	 */
	private final Statistics statistics = new Statistics();

	private Adapter() {
	}

	public static Adapter getInstance() {
		if (instance == null) {
			instance = new Adapter();
		}
		return instance;
	}

	/**
	 * Any exception from download, ref, adapt or cleanup is logged as a failure; database deletion
	 * and LogManager.close() run on both paths.
	 */
	private void run() {
		try {

			download();

			System.gc();
			try {
				Thread.sleep(5);
			} catch (Exception e) {
			}

			long fm = Runtime.getRuntime().freeMemory();
			ref();
			System.gc();
			try {
				Thread.sleep(5);
			} catch (Exception e) {
			}
			long tm = Runtime.getRuntime().freeMemory();
			// The printed value is the free memory after ref() minus the free memory before it;
			// for example, 100 MB free before and 80 MB after prints -20 MB.
			System.out.println("Memory used: " + (tm - fm));

			adapt();
			cleanup();

			LogManager.log("Adapter ended normally.");

		} catch (Exception e) {
			LogManager.fail("Error generating EPG XML file. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Error generating EPG XML file", e);
		}

		deleteDatabases();

		LogManager.close();
	}

	private void ref() throws RoviException, XMLStreamException, FactoryConfigurationError, IOException {
		// Clearing first keeps counts from an earlier run out of this run's checks.
		statistics.clear();

		cp = new CLUProcessor(clus, statistics);
		cp.ref();

		sp = new ScheduleProcessor(schedProgs, statistics);
		sp.ref();
	}

	private void adapt() throws RoviException, FactoryConfigurationError, IOException {
		// New processors open new parsers, so adapt() reads each file from the start rather than
		// where ref() stopped.
		CLUProcessor cluProcessor = new CLUProcessor(clus, statistics);
		ScheduleProcessor scheduleProcessor = new ScheduleProcessor(schedProgs, statistics);

		// These checks throw before the output writer is touched, so an empty input creates no
		// output file.
		if (statistics.getHeadends() < 1) {
			throw new RoviException("No Headends available");
		}

		if (statistics.getLineups() < 1) {
			throw new RoviException("No Lineups available");
		}
		if (statistics.getSchedules() < 1) {
			throw new RoviException("No Schedules available");
		}
		if (statistics.getLineups() < 1) {
			throw new RoviException("No Stations available");
		}
		if (statistics.getPrograms() < 1) {
			throw new RoviException("No Programs available");
		}

		int totalCount = 0;

		try {
			XMLStreamWriter xtw = StaxXMLWriter.staxXMLWriter.getWriter();

			LogManager.log(String.format("Writing output file: %s", StaxXMLWriter.staxXMLWriter.getFileName()));
			RoviLogger.logger.info(String.format("Generating output XML files with statistics: %s", statistics));

			// The output is a GuideData root holding SlicerGuideData, with headends, lineups,
			// schedules, stations and programs written in that order.
			xtw.writeStartElement("GuideData");
			xtw.writeNamespace("fn", "http://www.w3.org/2005/02/xpath-functions");
			xtw.writeNamespace("xdt", "http://www.w3.org/2005/xpath-datatypes");
			xtw.writeNamespace("xs", "http://www.w3.org/2001/XMLSchema");
			xtw.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			xtw.writeAttribute("xsi:noNamespaceSchemaLocation", "ETV_EPG.xsd");
			xtw.writeAttribute("Spec_Version", "1.4");

			xtw.writeStartElement("SlicerGuideData");

			totalCount = cluProcessor.adaptHeadends(xtw);

			// free up zip code and msos references
			references.remove(ZIPCODES);
			references.remove(MSOS);

			System.gc();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}

			cluProcessor.adaptLineups(xtw);
			scheduleProcessor.adaptSchedules(xtw);

			System.gc();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}

			// Lineups and schedules have read the parsers to their end; rewinding lets stations
			// and programs take a second pass over the same files.
			cluProcessor.rewind();
			scheduleProcessor.rewind();

			cluProcessor.adaptStations(xtw);
			// free up lineup references
			references.remove(LINEUPS);

			scheduleProcessor.adaptPrograms(xtw);

			// Closes SlicerGuideData and then GuideData.
			xtw.writeEndElement();

			xtw.writeEndElement();

			RoviLogger.logger.info("Finished writing output file");
		} catch (XMLStreamException ex) {
			// A stream error deletes the partial output before rethrowing; the finally block
			// closes the writer on both paths.
			new File(StaxXMLWriter.staxXMLWriter.getFileName()).delete();
			throw new RoviException("Error writing XML", ex);
		} finally {
			StaxXMLWriter.staxXMLWriter.close();
		}
		// With zero headends the run fails here, and the output is never renamed to .xml.
		if (totalCount == 0) {
			throw new RoviException("No Headends found in the Guidedata");
		}

		try {
			File outFile = StaxXMLWriter.staxXMLWriter.getFile();
			// Swaps a trailing ".tmp" for ".xml", so for example guide_1.tmp becomes guide_1.xml
			// in the same directory.
			File newFile = new File(outFile.getParentFile(), outFile.getName().replaceFirst(".tmp$", ".xml"));
			if (!outFile.renameTo(newFile)) {
				throw new RoviException(String.format("Move failed: %s -> %s", outFile, newFile));
			}
			LogManager.finish(newFile.getPath());
		} catch (RoviException ex) {
			// A failed rename is logged here instead of being thrown, so run() still goes on to
			// cleanup.
			LogManager.fail(ex);
		}
	}

	/**
	 * The disconnect sits in finally, so the connection is released even if one of the downloads
	 * throws.
	 */
	private void download() throws RoviException {
		FTPManager.ftpManager.connect();
		try {
			RoviLogger.logger.info("Connected to ftp server");

			RoviLogger.logger.info("Downloading CLU files");
			clus = FTPManager.ftpManager.download(RoviConstants.CLU_FILE);

			RoviLogger.logger.info("Downloading schedule files");
			schedProgs = FTPManager.ftpManager.download(RoviConstants.SCHED_PROG_FILE);

			LogManager.info("FTP download complete");
		} finally {
			FTPManager.ftpManager.disconnect();
		}
	}

	private void cleanup() throws RoviException {
		LogManager.log("Cleaning up input/temp files...");

		deleteXMLFiles();

		if (RoviConstants.DELETE_FTP_FILES) {
			LogManager.log("FTP: remove source files...");

			// FTPManager.delete reconnects by itself, because download() disconnected at the end.
			FTPManager.ftpManager.delete(clus);
			FTPManager.ftpManager.delete(schedProgs);
		}
	}

	private void deleteXMLFiles() {
		if (RoviConstants.DELETE_XML_FILES) {
			FileManager.fileManager.delete(clus);
			FileManager.fileManager.delete(schedProgs);
		}
	}

	private void deleteDatabases() {
		if (RoviConstants.DELETE_DATABASE_FILES) {
			delete(RoviConstants.ODB_META_DATA);
		}
	}

	private void delete(String file) {
		File f = new File(file);
		if (f.exists()) {
			if (f.delete()) {
				RoviLogger.logger.info(String.format("Deleted database file: %s", file));
			} else {
				RoviLogger.logger.warning(String.format("Unable to delete database file: %s", file));
			}
		} else {
			RoviLogger.logger.info(String.format("Database file: %s does not exist", file));
		}
	}

	public static void main(String[] args) {

		LogManager.info("Starting Rovi EPG Adapter: " + Arrays.asList(args));

		RoviLogger.init();

		getInstance().run();

	}

	/**
	 * Shared reference maps keyed by the section names above; adapt() removes entries once their
	 * section is written.
	 */
	private static final References references = References.getInstance();

}
