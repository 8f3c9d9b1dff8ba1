/*
 * Serializable set of six int counts, subPhy, subOne, subTwo, subThere, subFour and subDone, all 0
 * until set. No constructor takes them, so each one is filled separately through its setter.
 */
package com.daltevio.model;

import java.io.Serializable;

public class OtherStudentSubInfo implements Serializable{
	private int subPhy;
	private int subOne;
	private int subTwo;
	/**
	 * Accessed as getSubThere and setSubThere, matching the field name exactly.
	 */
	private int subThere;
	private int subFour;
	private int subDone;
	public int getSubPhy() {
		return subPhy;
	}
	public void setSubPhy(int subPhy) {
		this.subPhy = subPhy;
	}
	public int getSubOne() {
		return subOne;
	}
	public void setSubOne(int subOne) {
		this.subOne = subOne;
	}
	public int getSubTwo() {
		return subTwo;
	}
	public void setSubTwo(int subTwo) {
		this.subTwo = subTwo;
	}
	public int getSubThere() {
		return subThere;
	}
	public void setSubThere(int subThere) {
		this.subThere = subThere;
	}
	public int getSubFour() {
		return subFour;
	}
	public void setSubFour(int subFour) {
		this.subFour = subFour;
	}
	public int getSubDone() {
		return subDone;
	}
	public void setSubDone(int subDone) {
		this.subDone = subDone;
	}
	

}
