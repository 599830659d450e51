/*
 * Holds one station entry as plain strings that callers fill through setters and read back through
 * getters. Every setter stores its argument unchanged except setTimezone, which passes the
 * incoming value through TimeZonesResource.getTimeZone and keeps only that result. Because of
 * this, getTimezone returns the mapped value, which may differ from the one passed in. The class
 * keeps no other derived state and places no order on the setter calls.
 */
package com.ericsson.rovi.provider.plugin.v3.bean;

import com.ericsson.rovi.provider.plugin.v3.TimeZonesResource;

/**
 * All fields are Strings with no validation or defaults, so unset fields read as null. The class
 * overrides neither equals nor hashCode, so two instances compare equal only if they are the same
 * object.
 */
public class Station {
	private String sourceid;
	private String shortname;
	private String fullname;
	private String callletters;
	private String officialcallsign;
	private String affiliation1;
	private String affiliation2;
	private String affiliation3;
	private String soucetype;
	/**
	 * Holds the value returned by TimeZonesResource.getTimeZone, not the raw input, so the
	 * original text cannot be recovered from this object.
	 */
	private String timezone;
	/**
	 * Stored separately and never changed by setTimezone; any daylight-saving handling that
	 * combines the two happens outside this class.
	 */
	private String dst;
	private String city;
	private String state;
	private String country;
	private String otachannlenumber;
	private String digitalsource;
	private String digitalchannelnumber;
	private String psipvctactive;
	private String virtualchannelnumber;
	private String analogpartnerid;
	private String dmarank;
	private String dmaname;
	private String ownedoperated;
	private String primarylanguage;
	private String tvratingused;
	private String movieratingboardused;
	private String ishdtv;
	private String issap;
	private String is3d;
	private String isvod;
	private String sourceregion;
	private String delta;

    /**
     * Schedule also carries a sourceid string, but neither class looks up the other through it.
     */
    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCallletters() {
        return callletters;
    }

    public void setCallletters(String callletters) {
        this.callletters = callletters;
    }

    public String getOfficialcallsign() {
        return officialcallsign;
    }

    public void setOfficialcallsign(String officialcallsign) {
        this.officialcallsign = officialcallsign;
    }

    public String getAffiliation1() {
        return affiliation1;
    }

    public void setAffiliation1(String affiliation1) {
        this.affiliation1 = affiliation1;
    }

    public String getAffiliation2() {
        return affiliation2;
    }

    public void setAffiliation2(String affiliation2) {
        this.affiliation2 = affiliation2;
    }

    public String getAffiliation3() {
        return affiliation3;
    }

    public void setAffiliation3(String affiliation3) {
        this.affiliation3 = affiliation3;
    }

    public String getSoucetype() {
        return soucetype;
    }

    public void setSoucetype(String soucetype) {
        this.soucetype = soucetype;
    }

    /**
     * Returns the mapped zone that setTimezone stored, or null if setTimezone was never called.
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * Calling this setter twice maps each input independently. Only the last mapped result is
     * kept, and the raw argument is discarded after the lookup.
     */
    public void setTimezone(String timezone) {
        this.timezone = TimeZonesResource.getTimeZone(timezone);
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOtachannlenumber() {
        return otachannlenumber;
    }

    public void setOtachannlenumber(String otachannlenumber) {
        this.otachannlenumber = otachannlenumber;
    }

    public String getDigitalsource() {
        return digitalsource;
    }

    public void setDigitalsource(String digitalsource) {
        this.digitalsource = digitalsource;
    }

    public String getDigitalchannelnumber() {
        return digitalchannelnumber;
    }

    public void setDigitalchannelnumber(String digitalchannelnumber) {
        this.digitalchannelnumber = digitalchannelnumber;
    }

    public String getPsipvctactive() {
        return psipvctactive;
    }

    public void setPsipvctactive(String psipvctactive) {
        this.psipvctactive = psipvctactive;
    }

    public String getVirtualchannelnumber() {
        return virtualchannelnumber;
    }

    public void setVirtualchannelnumber(String virtualchannelnumber) {
        this.virtualchannelnumber = virtualchannelnumber;
    }

    public String getAnalogpartnerid() {
        return analogpartnerid;
    }

    public void setAnalogpartnerid(String analogpartnerid) {
        this.analogpartnerid = analogpartnerid;
    }

    public String getDmarank() {
        return dmarank;
    }

    public void setDmarank(String dmarank) {
        this.dmarank = dmarank;
    }

    public String getDmaname() {
        return dmaname;
    }

    public void setDmaname(String dmaname) {
        this.dmaname = dmaname;
    }

    public String getOwnedoperated() {
        return ownedoperated;
    }

    public void setOwnedoperated(String ownedoperated) {
        this.ownedoperated = ownedoperated;
    }

    public String getPrimarylanguage() {
        return primarylanguage;
    }

    public void setPrimarylanguage(String primarylanguage) {
        this.primarylanguage = primarylanguage;
    }

    public String getTvratingused() {
        return tvratingused;
    }
    
    public void setTvratingused(String tvratingused) {
        this.tvratingused = tvratingused;
    }

    public String getMovieratingboardused() {
        return movieratingboardused;
    }

    public void setMovieratingboardused(String movieratingboardused) {
        this.movieratingboardused = movieratingboardused;
    }

    public String getIshdtv() {
        return ishdtv;
    }

    public void setIshdtv(String ishdtv) {
        this.ishdtv = ishdtv;
    }

    public String getIssap() {
        return issap;
    }

    public void setIssap(String issap) {
        this.issap = issap;
    }

    public String getIs3d() {
        return is3d;
    }

    public void setIs3d(String is3d) {
        this.is3d = is3d;
    }

    public String getIsvod() {
        return isvod;
    }

    public void setIsvod(String isvod) {
        this.isvod = isvod;
    }

    public String getSourceregion() {
        return sourceregion;
    }

    public void setSourceregion(String sourceregion) {
        this.sourceregion = sourceregion;
    }

    /**
     * Kept exactly as received, like every field other than timezone.
     */
    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

}
