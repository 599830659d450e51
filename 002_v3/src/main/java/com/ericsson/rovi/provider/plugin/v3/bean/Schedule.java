/*
 * Holds one schedule entry as plain strings that callers fill through setters, and derives two
 * kinds of value from them. Setting the TV advisory string also sets five Y/N flags (sex,
 * violence, language, dialog, FV) by looking for letters in it, and a null or empty advisory
 * resets all five to N. getStartDateTime joins the start time and start date, parses them as UTC
 * with a shared formatter, and caches the first successful result. Call order matters: a later
 * setTvadvisory overwrites flags set directly, and starttime and startdate must be set before the
 * first successful getStartDateTime, because the cached Date is never recomputed.
 */
package com.ericsson.rovi.provider.plugin.v3.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Every field is a String stored as given, apart from the five advisory flags and the cached
 * startDateTime, which are derived.
 */
public class Schedule {
	private String sourceid;
	/**
	 * Read by getStartDateTime as the yyyyMMdd half of the combined string, so another layout
	 * makes parsing fail.
	 */
	private String startdate;
	/**
	 * Read by getStartDateTime as the HH:mm half of the combined string.
	 */
	private String starttime;
	/**
	 * Kept only as text; getStartDateTime does not read it, so an approximate time parses like any
	 * other.
	 */
	private String istimeapproximate;
	/**
	 * Stored as received; no end time is derived from it here.
	 */
	private String duration;
	private String programid;
	private String seriesid;
	private String tvrating;
	private String tvadvisory;
	private String programshowingtype;
	private String captiontype;
	private String audiolevel;
	private String threedlevel;
	private String sap;
	private String colortype;
	private String airingtype;
	private String subtitled;
	private String joinedinprogress;
	private String subjecttoblackout;
	private String aspectratio;
	private String dvs;
	private String partnumber;
	private String totalnumberofparts;
	private String hdtvlevel;
	private String syndicated;
	private String delta;
	private String scheduleid;
	/**
	 * This flag and the next four are null until setTvadvisory runs, then hold "Y" or "N" unless a
	 * direct setter call stores something else.
	 */
	private String sexrating;
	private String violencerating;
	private String languagerating;
	private String dialograting;
	private String fvrating;

    /**
     * The pattern puts the time first, matching the order in which getStartDateTime concatenates
     * the fields: for example "08:05" plus a yyyyMMdd date parses to 08:05 UTC of that day.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm yyyyMMdd");
    static {
        // Fixing the zone to UTC makes the parsed instant the same whatever the JVM default time
        // zone is.
        SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Null until a parse succeeds; once set, it no longer follows later changes to starttime or
     * startdate.
     */
    private Date startDateTime;


	public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getIstimeapproximate() {
        return istimeapproximate;
    }

    public void setIstimeapproximate(String istimeapproximate) {
        this.istimeapproximate = istimeapproximate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public String getTvrating() {
        return tvrating;
    }

    public void setTvrating(String tvrating) {
        this.tvrating = tvrating;
    }

    public String getTvadvisory() {
        return tvadvisory;
    }

    /**
     * Matching is case-sensitive and on single letters anywhere in the string. For "DLV" the
     * result is sex N, violence Y, language Y, dialog Y, FV N; for "FV" it is violence N and FV Y.
     */
    public void setTvadvisory(String tvadvisory) {
        this.tvadvisory = tvadvisory;
        if(tvadvisory!=null && !tvadvisory.isEmpty()) {
            this.setSexrating(tvadvisory.contains("S")?"Y":"N");
            this.setViolenceRatingByAdvisory(tvadvisory);
            this.setLanguagerating(tvadvisory.contains("L")?"Y":"N");
            this.setDialograting(tvadvisory.contains("D")?"Y":"N");
            this.setFvrating(tvadvisory.contains("FV")?"Y":"N");
        }
        else {
            // Resets all five flags to N, so values from an earlier advisory do not survive a
            // blank one.
            this.setDefaultTvadvisoryRelatedFields();
        }
    }

    /**
     * Only called with a non-null, non-empty advisory. Example: "VFV" has two V's, so violence is
     * Y; "FV" has one V that sits inside FV, so violence is N; "LV" has one V and no FV, so
     * violence is Y.
     */
    private void setViolenceRatingByAdvisory(String tvadvisory) {
        // "FV" also contains a "V", so a single "V" that belongs to "FV" is not plain violence
        int violenceCount =  StringUtils.countMatches(tvadvisory, "V");
        if(violenceCount >= 2) {
            this.setViolencerating("Y");
        }
        else if(violenceCount == 1) {
            if(tvadvisory.contains("FV")) {
                this.setViolencerating("N");
            }
            else {
                this.setViolencerating("Y");
            }
        }
        else if(violenceCount <= 0) {
            this.setViolencerating("N");
        }
    }

    /**
     * Used whenever the advisory is absent, so each flag holds "N" rather than staying null.
     */
    private void setDefaultTvadvisoryRelatedFields() {
        this.setSexrating("N");
        this.setViolencerating("N");
        this.setLanguagerating("N");
        this.setDialograting("N");
        this.setFvrating("N");
    }

    public String getProgramshowingtype() {
        return programshowingtype;
    }

    public void setProgramshowingtype(String programtype) {
        this.programshowingtype = programtype;
    }

    public String getCaptiontype() {
        return captiontype;
    }

    public void setCaptiontype(String captiontype) {
        this.captiontype = captiontype;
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

    public String getSap() {
        return sap;
    }

    public void setSap(String sap) {
        this.sap = sap;
    }

    public String getColortype() {
        return colortype;
    }

    public void setColortype(String colortype) {
        this.colortype = colortype;
    }

    public String getAiringtype() {
        return airingtype;
    }

    public void setAiringtype(String airingtype) {
        this.airingtype = airingtype;
    }

    public String getSubtitled() {
        return subtitled;
    }

    public void setSubtitled(String subtitled) {
        this.subtitled = subtitled;
    }

    public String getJoinedinprogress() {
        return joinedinprogress;
    }

    public void setJoinedinprogress(String joinedinprogress) {
        this.joinedinprogress = joinedinprogress;
    }

    public String getSubjecttoblackout() {
        return subjecttoblackout;
    }

    public void setSubjecttoblackout(String subjecttoblackout) {
        this.subjecttoblackout = subjecttoblackout;
    }

    public String getAspectratio() {
        return aspectratio;
    }

    public void setAspectratio(String aspectratio) {
        this.aspectratio = aspectratio;
    }

    public String getDvs() {
        return dvs;
    }

    public void setDvs(String dvs) {
        this.dvs = dvs;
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

    public String getHdtvlevel() {
        return hdtvlevel;
    }

    public void setHdtvlevel(String hdtvlevel) {
        this.hdtvlevel = hdtvlevel;
    }

    public String getSyndicated() {
        return syndicated;
    }

    public void setSyndicated(String syndicated) {
        this.syndicated = syndicated;
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getScheduleid() {
        return scheduleid;
    }

    public void setScheduleid(String scheduleid) {
        this.scheduleid = scheduleid;
    }

    public String getSexrating() {
        return sexrating;
    }

    /**
     * This and the other four flag setters are public, so direct calls override what setTvadvisory
     * derived until the next setTvadvisory call.
     */
    public void setSexrating(String sexrating) {
        this.sexrating = sexrating;
    }

    public String getViolencerating() {
        return violencerating;
    }

    public void setViolencerating(String violencerating) {
        this.violencerating = violencerating;
    }

    public String getLanguagerating() {
        return languagerating;
    }

    public void setLanguagerating(String languagerating) {
        this.languagerating = languagerating;
    }

    public String getDialograting() {
        return dialograting;
    }

    public void setDialograting(String dialograting) {
        this.dialograting = dialograting;
    }

    public String getFvrating() {
        return fvrating;
    }

    public void setFvrating(String fvrating) {
        this.fvrating = fvrating;
    }

    /**
     * Returns null rather than throwing when the text does not parse, so callers must check for
     * null. A failed parse stores nothing, so each later call parses again.
     */
    public Date getStartDateTime() {
        try {
            if(startDateTime==null) {
                // Only a successful parse is stored, so later calls skip parsing. The shared format
                // is not thread-safe, so one parse runs at a time.
                synchronized (SIMPLE_DATE_FORMAT) {
                    // A null starttime or startdate turns into the text "null" when concatenated,
                    // which does not match the pattern, so the method returns null.
                    startDateTime = SIMPLE_DATE_FORMAT.parse(starttime + " " + startdate);
                }
            }
            return startDateTime;
        } catch (ParseException e) {
            return null;
        }

    }
}
