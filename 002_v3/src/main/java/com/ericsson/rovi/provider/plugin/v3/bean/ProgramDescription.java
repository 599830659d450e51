/*
 * Mutable holder for one program description record, with string fields set and read by name.
 * setProgram1description keeps at most the first 1000 characters of the text. Null and empty
 * values are stored unchanged.
 */
package com.ericsson.rovi.provider.plugin.v3.bean;

public class ProgramDescription {
	
	private String programid;
	private String sourceid;
	private String descriptionculture;
	private String programlanguage;
	private String program1description;
	private String moviereviewcredit;
	private String delta;
	public String getProgramid() {
		return programid;
	}
	public void setProgramid(String programid) {
		this.programid = programid;
	}
	public String getSourceid() {
		return sourceid;
	}
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	public String getDescriptionculture() {
		return descriptionculture;
	}
	public void setDescriptionculture(String descriptionculture) {
		this.descriptionculture = descriptionculture;
	}
	public String getProgramlanguage() {
		return programlanguage;
	}
	public void setProgramlanguage(String programlanguage) {
		this.programlanguage = programlanguage;
	}
	public String getProgram1description() {
		return program1description;
	}
	/**
	 * For example, a 1200-character text keeps characters 0 to 999, and a text of exactly 1000 is
	 * stored whole. The limit counts UTF-16 char units, not code points.
	 */
	public void setProgram1description(String program1description) {
		if(program1description== null || program1description.isEmpty()){
			this.program1description= program1description;
		}else{
			int maxAllowedDescLen=1000;
			if(program1description.length() > maxAllowedDescLen){
			  this.program1description = program1description.substring(0,maxAllowedDescLen);
			}else{
			  this.program1description = program1description;
			}
		}
		
	}
	public String getMoviereviewcredit() {
		return moviereviewcredit;
	}
	public void setMoviereviewcredit(String moviereviewcredit) {
		this.moviereviewcredit = moviereviewcredit;
	}
	public String getDelta() {
		return delta;
	}
	public void setDelta(String delta) {
		this.delta = delta;
	}
	
	
	
}
