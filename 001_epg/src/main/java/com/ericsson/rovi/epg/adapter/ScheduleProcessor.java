/*
 * Runs one SchedProgDataParser per source file, built by the constructor in the iteration order of
 * the files collection. Each pass (rewind, ref, adaptSchedules, adaptPrograms) is repeated over
 * all parsers in that order, so several files are written one after another to a single
 * XMLStreamWriter. Every parser updates the same Statistics object.
 */
package com.ericsson.rovi.epg.adapter;

import com.ericsson.rovi.epg.RoviException;
import com.ericsson.rovi.epg.data.Statistics;
import com.ericsson.rovi.epg.parser.SchedProgDataParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ScheduleProcessor extends Processor {

	private ArrayList<SchedProgDataParser> parsers = new ArrayList<SchedProgDataParser>();
   
    public ScheduleProcessor(Collection<String> files, Statistics statistics) {
    	super(files, statistics);
    	initParsers();
    }
        
    /**
     * Stops at the first file that fails, wrapping its checked exception in a RoviException that
     * names the file; parsers opened before it stay in the list.
     */
    public void initParsers() {
		for(String f : files) {
			try {
				parsers.add(new SchedProgDataParser(new File(f), statistics));
			} catch(FileNotFoundException e) {
				throw new RoviException(String.format("Error reading source file: %s",f),e);
			} catch(XMLStreamException e) {
				throw new RoviException(String.format("Error reading XML source file: %s",f), e);
			} catch(IOException e) {
				throw new RoviException(String.format("Error reading source file input stream: %s",f),e);			
			}
		}
    }
    
    /**
     * Unlike ref, this passes checked exceptions on unwrapped.
     */
    public void rewind() throws XMLStreamException, FactoryConfigurationError, IOException {

    	for(SchedProgDataParser p : parsers) {
    		p.rewind();
    	}
    }

	public void ref() {
		for(SchedProgDataParser parser : parsers) {
			try {
				parser.ref();
			} catch (XMLStreamException e) {
				throw new RoviException(String.format("Error reading XML source."), e);
			}
		}
	}

	protected void adaptSchedules(XMLStreamWriter xtw) {
		for (SchedProgDataParser parser : parsers) {
			parser.adaptSchedules(xtw);
		}
	}

	protected void adaptPrograms(XMLStreamWriter xtw) {
		for (SchedProgDataParser parser : parsers) {
			parser.adaptPrograms(xtw);
		}
	}	

}
