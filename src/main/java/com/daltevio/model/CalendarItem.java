/*
 * Marks one Date as having a plan or not, plus an int isAbout value that the constructor leaves at
 * 0 until setIsAbout is called.
 */
package com.daltevio.model;

import java.io.Serializable;
import java.util.Date;

public class CalendarItem implements Serializable{


	private Date date;
	private boolean hasPlan;
	private int isAbout;
	public CalendarItem(Date date, boolean hasPlan){
		this.date = date;
		this.hasPlan = hasPlan;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public boolean isHasPlan() {
		return hasPlan;
	}
	public void setHasPlan(boolean hasPlan) {
		this.hasPlan = hasPlan;
	}
	public int getIsAbout() {
		return isAbout;
	}
	public void setIsAbout(int isAbout) {
		this.isAbout = isAbout;
	}

}
