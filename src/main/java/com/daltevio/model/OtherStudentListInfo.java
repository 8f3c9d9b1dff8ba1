/*
 * Holds one list row of a student: uid, name and phone, plus a selected flag that starts false and
 * changes only through setSelected.
 */
package com.daltevio.model;

public class OtherStudentListInfo {

	private int uid;
	private String real_name;
	private String phone;
	private boolean selected;

	public int getUid() {
		return uid;
	}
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
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
