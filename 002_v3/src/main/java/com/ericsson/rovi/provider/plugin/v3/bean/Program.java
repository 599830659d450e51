/*
 * Mutable holder for one program record, with every field kept as a string and set and read by
 * name. Only setRuntime changes its input: a duration in whole seconds is stored as zero-padded
 * hours followed by minutes, and leftover seconds are dropped. Every other setter stores its value
 * as given.
 */
package com.ericsson.rovi.provider.plugin.v3.bean;

import java.util.concurrent.TimeUnit;

/**
 * Apart from runtime, nothing here validates or converts values; numbers such as episodenumber,
 * releaseyear or partnumber stay exactly as the text that was supplied.
 */
public class Program {

	private String showtype;
	private String programid;
	private String seriesid;
	private String seasonprogramid;
	private String variantparentid;
	private String titleparentid;
	private String groupid;
	private String isgrouplanguageprimary;
	private String groupsize;
	private String longtitle;
	private String mediumtitle;
	private String shorttitle;
	private String gridtitle;
	private String grid2title;
	private String aliastitle;
	private String aliastitle2;
	private String aliastitle3;
	private String aliastitle4;
	private String orignaltitle;
	private String orignalepisodetitle;
	private String category;
	private String sportssubtitle;
	private String episodetitle;
	private String episodenumber;
	private String releaseyear;
	private String recordlanguage;
	private String syndicated;
	private String eventdate;
	private String hdtvlevel;
	private String audiolevel;
	private String threedlevel;
	private String movietype;
	private String colortype;
	private String officialprogramurl;
	private String additionalprogramurl;
	private String delta;
	private String partnumber;
	private String totalnumberofparts;
	private String categoryid;
	/**
	 * Holds the hours-and-minutes text built by setRuntime, or null or empty when that was
	 * supplied, never the raw count of seconds.
	 */
	private String runtime;
	
	public String getShowtype() {
		return showtype;
	}
	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}
	public String getProgramid() {
		return programid;
	}
	public void setProgramid(String programid) {
		this.programid = programid;
	}
	public String getSeriesid() {
		return seriesid;
	}
	public void setSeriesid(String seriesid) {
		this.seriesid = seriesid;
	}
	public String getSeasonprogramid() {
		return seasonprogramid;
	}
	public void setSeasonprogramid(String seasonprogramid) {
		this.seasonprogramid = seasonprogramid;
	}
	public String getVariantparentid() {
		return variantparentid;
	}
	public void setVariantparentid(String variantparentid) {
		this.variantparentid = variantparentid;
	}
	public String getTitleparentid() {
		return titleparentid;
	}
	public void setTitleparentid(String titleparentid) {
		this.titleparentid = titleparentid;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getIsgrouplanguageprimary() {
		return isgrouplanguageprimary;
	}
	public void setIsgrouplanguageprimary(String isgrouplanguageprimary) {
		this.isgrouplanguageprimary = isgrouplanguageprimary;
	}
	public String getGroupsize() {
		return groupsize;
	}
	public void setGroupsize(String groupsize) {
		this.groupsize = groupsize;
	}
	public String getLongtitle() {
		return longtitle;
	}
	public void setLongtitle(String longtitle) {
		this.longtitle = longtitle;
	}
	public String getMediumtitle() {
		return mediumtitle;
	}
	public void setMediumtitle(String mediumtitle) {
		this.mediumtitle = mediumtitle;
	}
	public String getShorttitle() {
		return shorttitle;
	}
	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}
	public String getGridtitle() {
		return gridtitle;
	}
	public void setGridtitle(String gridtitle) {
		this.gridtitle = gridtitle;
	}
	public String getGrid2title() {
		return grid2title;
	}
	public void setGrid2title(String grid2title) {
		this.grid2title = grid2title;
	}
	public String getAliastitle() {
		return aliastitle;
	}
	public void setAliastitle(String aliastitle) {
		this.aliastitle = aliastitle;
	}
	public String getAliastitle2() {
		return aliastitle2;
	}
	public void setAliastitle2(String aliastitle2) {
		this.aliastitle2 = aliastitle2;
	}
	public String getAliastitle3() {
		return aliastitle3;
	}
	public void setAliastitle3(String aliastitle3) {
		this.aliastitle3 = aliastitle3;
	}
	public String getAliastitle4() {
		return aliastitle4;
	}
	public void setAliastitle4(String aliastitle4) {
		this.aliastitle4 = aliastitle4;
	}
	public String getOrignaltitle() {
		return orignaltitle;
	}
	public void setOrignaltitle(String orignaltitle) {
		this.orignaltitle = orignaltitle;
	}
	public String getOrignalepisodetitle() {
		return orignalepisodetitle;
	}
	public void setOrignalepisodetitle(String orignalepisodetitle) {
		this.orignalepisodetitle = orignalepisodetitle;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getSportssubtitle() {
		return sportssubtitle;
	}
	public void setSportssubtitle(String sportssubtitle) {
		this.sportssubtitle = sportssubtitle;
	}
	public String getEpisodetitle() {
		return episodetitle;
	}
	public void setEpisodetitle(String episodetitle) {
		this.episodetitle = episodetitle;
	}
	public String getEpisodenumber() {
		return episodenumber;
	}
	public void setEpisodenumber(String episodenumber) {
		this.episodenumber = episodenumber;
	}
	/**
	 * Returns the formatted form, for example "0130", not the seconds originally passed to
	 * setRuntime.
	 */
	public String getRuntime() {

		return runtime;
	}
	/**
	 * Null and empty strings are stored unchanged. Any other value must parse as a long, or
	 * Long.valueOf throws NumberFormatException and the field keeps its previous value.
	 */
	public void setRuntime(String runtime) {
		if(runtime!=null && !runtime.isEmpty()){
			// Whole hours, truncated; for example 5400 seconds gives 1 and 3599 seconds gives 0.
			long hours   = TimeUnit.SECONDS.toHours(Long.valueOf(runtime));
			// Total minutes minus the minutes already counted in the hours; 5400 seconds gives 90
			// - 60 = 30, and 3599 seconds gives 59 - 0 = 59.
			long minutes = TimeUnit.SECONDS.toMinutes(Long.valueOf(runtime)) - 
			              TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(Long.valueOf(runtime)));	
			// Each part is padded to at least two digits: 5400 gives "0130", 3599 gives "0059",
			// and 59 gives "0000". At 100 hours (360000 seconds) or more, the hours alone take
			// three digits, giving "10000".
			this.runtime = String.format("%02d%02d", hours,minutes);
		}else{
			this.runtime = runtime;
		}
	  
	}
	public String getReleaseyear() {
		return releaseyear;
	}
	public void setReleaseyear(String releaseyear) {
		this.releaseyear = releaseyear;
	}
	public String getRecordlanguage() {
		return recordlanguage;
	}
	public void setRecordlanguage(String recordlanguage) {
		this.recordlanguage = recordlanguage;
	}
	public String getSyndicated() {
		return syndicated;
	}
	public void setSyndicated(String syndicated) {
		this.syndicated = syndicated;
	}
	public String getEventdate() {
		return eventdate;
	}
	public void setEventdate(String eventdate) {
		this.eventdate = eventdate;
	}
	public String getHdtvlevel() {
		return hdtvlevel;
	}
	public void setHdtvlevel(String hdtvlevel) {
		this.hdtvlevel = hdtvlevel;
	}
	public String getAudiolevel() {
		return audiolevel;
	}
	public void setAudiolevel(String audiolevel) {
		this.audiolevel = audiolevel;
	}
	public String getThreedlevel() {
		return threedlevel;
	}
	public void setThreedlevel(String threedlevel) {
		this.threedlevel = threedlevel;
	}
	public String getMovietype() {
		return movietype;
	}
	public void setMovietype(String movietype) {
		this.movietype = movietype;
	}
	public String getColortype() {
		return colortype;
	}
	public void setColortype(String colortype) {
		this.colortype = colortype;
	}
	public String getOfficialprogramurl() {
		return officialprogramurl;
	}
	public void setOfficialprogramurl(String officialprogramurl) {
		this.officialprogramurl = officialprogramurl;
	}
	public String getAdditionalprogramurl() {
		return additionalprogramurl;
	}
	public void setAdditionalprogramurl(String additionalprogramurl) {
		this.additionalprogramurl = additionalprogramurl;
	}
	public String getDelta() {
		return delta;
	}
	public void setDelta(String delta) {
		this.delta = delta;
	}
	public String getPartnumber() {
		return partnumber;
	}
	public void setPartnumber(String partnumber) {
		this.partnumber = partnumber;
	}
	public String getTotalnumberofparts() {
		return totalnumberofparts;
	}
	public void setTotalnumberofparts(String totalnumberofparts) {
		this.totalnumberofparts = totalnumberofparts;
	}
	public String getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}		
		
}
