/*
 * Holds ten int counters of parsed items, from stations and headends to credits and ratings, with
 * plain getters and setters. clear zeroes them, copy adds another instance's counts into this one,
 * and toString prints all ten on one line.
 */
package com.ericsson.rovi.epg.data;

public class Statistics {

	private int stations;
	private int msos;
	private int headends;
	private int lineups;
	private int zipcodes;
	private int programs;
	private int schedules;
	private int credits;
	private int genres;
	private int ratings;
	
	public void clear() {
		this.stations = 0;
		this.msos = 0;
		this.headends = 0;
		this.lineups = 0;
		this.zipcodes = 0;
		this.programs = 0;
		this.schedules = 0;
		this.credits = 0;
		this.genres = 0;
		this.ratings = 0;
	}
	
	/**
	 * copy adds rather than overwrites: programs 5 plus stats.programs 3 gives 8, so call clear
	 * first to get an exact copy. The self check stops a merge into itself from doubling every
	 * counter; sums past Integer.MAX_VALUE wrap to negative.
	 */
	public void copy(Statistics stats) {
		if(this == stats) return;
		
		this.stations += stats.stations;
		this.msos += stats.msos;
		this.headends += stats.headends;
		this.lineups += stats.lineups;
		this.zipcodes += stats.zipcodes;
		this.programs += stats.programs;
		this.schedules += stats.schedules;
		this.credits += stats.credits;
		this.genres += stats.genres;
		this.ratings += stats.ratings;
	}
	
	/**
	 * Field order in the format string matches the argument list, and each value is printed inside
	 * braces.
	 */
	public String toString() {
		return String.format("Statistics stations: {%d}, msos: {%d}, headends: {%d}, lineups: {%d}, zipcodes: {%d}, programs: {%d}, schedules: {%d}, credits: {%d}, genres: {%d}, ratings: {%d}", 
								stations, msos, headends, lineups, zipcodes, programs, schedules, credits, genres, ratings);
	}
	public int getStations() {
		return stations;
	}
	public void setStations(int stations) {
		this.stations = stations;
	}
	public int getMsos() {
		return msos;
	}
	public void setMsos(int msos) {
		this.msos = msos;
	}
	public int getHeadends() {
		return headends;
	}
	public void setHeadends(int headends) {
		this.headends = headends;
	}	
	public int getLineups() {
		return lineups;
	}
	public void setLineups(int lineups) {
		this.lineups = lineups;
	}
	public int getZipcodes() {
		return zipcodes;
	}
	public void setZipcodes(int zipcodes) {
		this.zipcodes = zipcodes;
	}
	public int getPrograms() {
		return programs;
	}
	public void setPrograms(int programs) {
		this.programs = programs;
	}
	public int getSchedules() {
		return schedules;
	}
	public void setSchedules(int schedules) {
		this.schedules = schedules;
	}
	public int getCredits() {
		return credits;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
	public int getGenres() {
		return genres;
	}

	public void setGenres(int genres) {
		this.genres = genres;
	}
	
	public int getRatings() {
		return ratings;
	}
	
	public void setRatings(int ratings) {
		this.ratings = ratings;
	}
}
