/*
 * Pairs a date held as a String with an int isAbout value, both unset until their setters run.
 */
package com.daltevio.model;

public class CalendarPlan {
	
	private String date;
	private int isAbout;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public int getIsAbout() {
		return isAbout;
	}
	public void setIsAbout(int isAbout) {
		this.isAbout = isAbout;
	}
	
	

}
