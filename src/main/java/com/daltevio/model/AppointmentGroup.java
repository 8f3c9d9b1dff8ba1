/*
 * Groups three Appointment objects, each in its own field with its own getter and setter. No field
 * is checked for null, so a group built with the no-argument constructor returns null from every
 * getter until the matching setter is called.
 */
package com.daltevio.model;

public class AppointmentGroup{

	private Appointment physical ;
	private Appointment subject_two ;
	private Appointment subject_three ;
	

	public AppointmentGroup(){};
	
	public AppointmentGroup(Appointment physical, Appointment subject_two,Appointment subject_three ){
		this.physical = physical ;
		this.subject_two = subject_two ;
		this.subject_three = subject_three ;
	}

	public Appointment getPhysical() {
		return physical;
	}

	public void setPhysical(Appointment physical) {
		this.physical = physical;
	}

	public Appointment getSubject_three() {
		return subject_three;
	}

	public void setSubject_three(Appointment subject_three) {
		this.subject_three = subject_three;
	}

	public Appointment getSubject_two() {
		return subject_two;
	}

	public void setSubject_two(Appointment subject_two) {
		this.subject_two = subject_two;
	}
	
	
}
