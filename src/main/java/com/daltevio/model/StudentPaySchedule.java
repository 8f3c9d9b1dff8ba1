/*
 * Holds one row of a student's payment schedule: item and class ids, a title, two int status codes
 * for payment and student, an extra text with an extra resource id, and a time string. All fields
 * are plain get/set pairs; ints default to 0 and strings to null until set.
 */
package com.daltevio.model;

public class StudentPaySchedule {

	private int itemId;
	private int classId;
	private String title;
	private int payStatus;
	private int studentStatus;
	private String extraInfo;
	/**
	 * An int resource id paired with extraInfo; it stays 0 until setExtraResId runs, so readers
	 * see 0 when none was given.
	 */
	private int extraResId;
	private String time;

	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public int getStudentStatus() {
		return studentStatus;
	}
	public void setStudentStatus(int studentStatus) {
		this.studentStatus = studentStatus;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public int getExtraResId() {
		return extraResId;
	}
	public void setExtraResId(int extraResId) {
		this.extraResId = extraResId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
