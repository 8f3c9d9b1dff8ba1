/*
 * Carries the fields of a new appointment plan as strings, including the count and the start and
 * end times.
 */
package com.daltevio.model;

public class AppointmentNewPlan {

	private String class_id;
	/**
	 * Stored as a String; this class does no parsing or range check.
	 */
	private String count;
	private String start_time;
	private String end_time;
	private String address;// never set: stays null

	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getAddress() {
		return address;
	}

}
