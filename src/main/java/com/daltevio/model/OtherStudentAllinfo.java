/*
 * Serializable pair of a class id and a count, both ints that start at 0 and change only through
 * their setters.
 */
package com.daltevio.model;

import java.io.Serializable;

public class OtherStudentAllinfo implements Serializable{
	private  int classId;
	private int count;
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

}
