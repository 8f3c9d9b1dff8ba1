/*
 * Holds a booked student's name, phone and school; it is Serializable so it can travel inside an
 * AppointmentItem sent through an Intent.
 */
package com.daltevio.model;

import java.io.Serializable;

public class AppointmentStudentInfo implements Serializable {

	private String name;
	private String phone;
	private String school;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}

}
