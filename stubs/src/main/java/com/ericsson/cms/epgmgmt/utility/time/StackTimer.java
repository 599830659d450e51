/*
 * Stand-in for the EPG manager host's utility library: a stack of start times.
 */
package com.ericsson.cms.epgmgmt.utility.time;

import java.util.ArrayDeque;
import java.util.Deque;

public class StackTimer {

	private final Deque<Long> marks = new ArrayDeque<>();

	public void mark() {
		marks.push(System.currentTimeMillis());
	}

	/** The ms since the top mark, which then moves to now. */
	public long timeItInMillisAndMark() {
		long took = timeItInMillis();
		mark();
		return took;
	}

	/** Pops the top mark and gives the ms since it. */
	public long timeItInMillis() {
		return System.currentTimeMillis() - marks.pop();
	}
}
