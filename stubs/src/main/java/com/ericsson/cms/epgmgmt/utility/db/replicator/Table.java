/*
 * Stand-in for the EPG manager host's utility library: names one table to replicate.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

public class Table {

	private final String name;

	public Table(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
