/*
 * Base for processors that work on one list of source file names and share one statistics object.
 */
package com.ericsson.rovi.epg.adapter;

import com.ericsson.rovi.epg.data.Statistics;

import java.util.Collection;

public abstract class Processor {
	
	protected final Collection<String> files;
	protected final Statistics statistics;
	
	public Processor(Collection<String> files, Statistics statistics) {
		this.files = files;
		this.statistics = statistics;
	}	
		
}
