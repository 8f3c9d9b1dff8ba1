package com.daltevio.model;

import java.io.Serializable;

/**
 * The field is spelled phyical, and its accessors follow that spelling.
 */
public class OtherStudentAllinfo implements Serializable{
	private  int phyical;
	private int count;
	public int getPhyical() {
		return phyical;
	}
	public void setPhyical(int phyical) {
		this.phyical = phyical;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

}
