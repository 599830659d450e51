package com.ericsson.rovi.epg.data;

/**
 * The remote time of the last download for one file pattern, kept in the NeoDatis file
 * RoviConstants.ODB_META_DATA.
 */
public class FileDate {

	private String name;
	private long date;

	public FileDate(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
