/*
 * Mutable holder for one headend record, with a string field per attribute, each set and read by
 * name. Only setHeadendtz changes its input: it stores the value that TimeZonesResource maps the
 * given key to, or the key itself when there is no mapping. As a result, getHeadendtz can return
 * something other than what was passed in.
 */
package com.ericsson.rovi.provider.plugin.v3.bean;

import com.ericsson.rovi.provider.plugin.v3.TimeZonesResource;

public class Headend {

	private String headendid;
	private String dmacode;
	private String dmarank;

	private String systemname;
	private String headendcity;
	private String headendstate;
	/**
	 * Holds the mapped time zone value from setHeadendtz, not the raw value that was supplied.
	 */
	private String headendtz;
	private String observesdst;
	private String msoid;
	private String dmaname;
	private String channeldevice;
	private String headendname;
	private String country;
	private String delta;

	public String getHeadendid() {
		return headendid;
	}

	public void setHeadendid(String headendid) {
		this.headendid = headendid;
	}

	public String getDmacode() {
		return dmacode;
	}

	public void setDmacode(String dmacode) {
		this.dmacode = dmacode;
	}

	public String getDmarank() {
		return dmarank;
	}

	public void setDmarank(String dmarank) {
		this.dmarank = dmarank;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	public String getHeadendcity() {
		return headendcity;
	}

	public void setHeadendcity(String headendcity) {
		this.headendcity = headendcity;
	}

	public String getHeadendstate() {
		return headendstate;
	}

	public void setHeadendstate(String headendstate) {
		this.headendstate = headendstate;
	}


	public String getHeadendtz() {
		return headendtz;
	}

	/**
	 * The first call loads the time zone properties file, because getTimeZone creates the
	 * singleton on first use. A null argument reaches Properties.getProperty, which throws
	 * NullPointerException for a null key.
	 */
	public void setHeadendtz(String headendtz) {
		this.headendtz =  TimeZonesResource.getTimeZone(headendtz);
		
	}

	public String getObservesdst() {
		return observesdst;
	}

	public void setObservesdst(String observesdst) {
		this.observesdst = observesdst;
	}

	public String getMsoid() {
		return msoid;
	}

	public void setMsoid(String msoid) {
		this.msoid = msoid;
	}

	public String getDmaname() {
		return dmaname;
	}

	public void setDmaname(String dmaname) {
		this.dmaname = dmaname;
	}

	public String getChanneldevice() {
		return channeldevice;
	}

	public void setChanneldevice(String channeldevice) {
		this.channeldevice = channeldevice;
	}

	public String getHeadendname() {
		return headendname;
	}

	public void setHeadendname(String headendname) {
		this.headendname = headendname;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDelta() {
		return delta;
	}

	public void setDelta(String delta) {
		this.delta = delta;
	}

}
