package com.ericsson.rovi.epg.parser;

import com.ericsson.rovi.epg.data.Statistics;
import com.sptci.util.StaxParser;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

/** Abstract base class for all parser's involved in transcoding operation. */
public abstract class Parser extends StaxParser {
	
	/** Number of elements per batch. */
	public static final int BATCH_SIZE = 100000;
	
	/** Common statistics object to capture processing statistics. */
	protected final Statistics statistics;
	
	/** Initializes this Parser with the specified input stream. */
	public Parser(final InputStream is, final Statistics statistics) 
		throws XMLStreamException, FileNotFoundException {
		super(is);
		this.statistics = statistics;
	}

}
