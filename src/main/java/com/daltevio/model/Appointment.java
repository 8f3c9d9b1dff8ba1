/*
 * Holds a list of AppointmentItem entries with a requested flag; both are set either by the
 * two-argument constructor or, after the empty one, through the setters.
 */
package com.daltevio.model;

import java.util.List;

public class Appointment{
	
	private boolean requested;
	private List<AppointmentItem> items;
	
	public Appointment(){}
	
	public Appointment(boolean requested , List<AppointmentItem> items ){
		this.requested = requested ;
		this.items = items ;
	}
	public List<AppointmentItem> getItems() {
		return items;
	}
	public void setItems(List<AppointmentItem> items) {
		this.items = items;
	}
	public boolean isRequested() {
		return requested;
	}
	public void setRequested(boolean requested) {
		this.requested = requested;
	}
}
