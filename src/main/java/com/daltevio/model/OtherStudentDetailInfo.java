/*
 * Holds the detail record of one student: uid, name, phone, a subject int, hours for subjects two
 * and three, a financial status int, signup time, drive type and a remark. The int codes subject
 * and financial_status carry no meaning inside this class; they are stored as given and default to
 * 0.
 */
package com.daltevio.model;

public class OtherStudentDetailInfo {

	/**
	 * uid can be set but has no getter here, so callers can read only the other fields.
	 */
	private int uid;
	private String real_name;
	private String phone;
	private int subject;
	private int subject_two_hours;
	private int subject_three_hours;
	private int financial_status;
	/**
	 * Kept as a raw string; nothing here parses or formats it.
	 */
	private String signup_time;
	private String drive_type;
	private String remark;

	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getSubject() {
		return subject;
	}
	public void setSubject(int subject) {
		this.subject = subject;
	}
	public int getSubject_two_hours() {
		return subject_two_hours;
	}
	public void setSubject_two_hours(int subject_two_hours) {
		this.subject_two_hours = subject_two_hours;
	}
	public int getSubject_three_hours() {
		return subject_three_hours;
	}
	public void setSubject_three_hours(int subject_three_hours) {
		this.subject_three_hours = subject_three_hours;
	}
	public int getFinancial_status() {
		return financial_status;
	}
	public void setFinancial_status(int financial_status) {
		this.financial_status = financial_status;
	}
	public String getSignup_time() {
		return signup_time;
	}
	public void setSignup_time(String signup_time) {
		this.signup_time = signup_time;
	}
	public String getDrive_type() {
		return drive_type;
	}
	public void setDrive_type(String drive_type) {
		this.drive_type = drive_type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

}
