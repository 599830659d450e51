/*
 * Gives each input file its own CLUDataParser, created in the constructor, and runs each phase
 * over all of them in the order of the file list. ref(), rewind() and the adapt methods each call
 * the matching parser method on every parser. Checked errors are rethrown as RoviException; errors
 * raised while opening a parser name the failing file. adaptHeadends returns the headend count
 * summed over all files.
 */
package com.ericsson.rovi.epg.adapter;

import com.ericsson.rovi.epg.RoviException;
import com.ericsson.rovi.epg.data.Statistics;
import com.ericsson.rovi.epg.parser.CLUDataParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CLUProcessor extends Processor {
	private ArrayList<CLUDataParser> parsers = new ArrayList<CLUDataParser>();

	public CLUProcessor(Collection<String> files, Statistics statistics) {
		super(files, statistics);
		initParsers();
	}

	/**
	 * The first file that cannot be opened stops construction with a RoviException, and the files
	 * after it are not opened.
	 */
	public void initParsers() {
		for (String f : files) {
			try {
				parsers.add(new CLUDataParser(new File(f), statistics));
			} catch (FileNotFoundException e) {
				throw new RoviException(String.format("Error reading source file: %s", f), e);
			} catch (XMLStreamException e) {
				throw new RoviException(String.format("Error reading XML source file: %s", f), e);
			} catch (IOException e) {
				throw new RoviException(String.format("Error reading source file input stream: %s", f), e);
			}
		}
	}

	public void rewind() throws XMLStreamException, FactoryConfigurationError, IOException {
		for (CLUDataParser p : parsers) {
			p.rewind();
		}
	}

	public void ref() {
		for (CLUDataParser parser : parsers) {
			try {
				parser.ref();
			} catch (XMLStreamException e) {
				// This message does not name the failing file.
				throw new RoviException(String.format("Error reading XML source."), e);
			}
		}
	}

	protected int adaptHeadends(XMLStreamWriter xtw) {
		int totalCount = 0;

		for (CLUDataParser parser : parsers) {
			// For example, files holding 3 and 5 headends give 8; 0 means none were written.
			totalCount += parser.adaptHeadends(xtw);
		}

		return totalCount;
	}

	protected void adaptLineups(XMLStreamWriter xtw) {
		for (CLUDataParser parser : parsers) {
			parser.adaptLineups(xtw);
		}
	}

	protected void adaptStations(XMLStreamWriter xtw) {
		for (CLUDataParser parser : parsers) {
			parser.adaptStations(xtw);
		}
	}
}
