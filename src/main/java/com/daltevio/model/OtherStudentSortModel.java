/*
 * Extends SortModel with an OtherStudentListInfo, a selected flag starting false, a phone string
 * and an int sid. Phone and sid are held on this object next to the wrapped info, and each is set
 * only through its own setter, separately from that info.
 */
package com.daltevio.model;

import com.daltevio.widget.sortlist.SortModel;

import java.io.Serializable;

public class OtherStudentSortModel extends SortModel implements Serializable{
	private OtherStudentListInfo studentInfoItem ;
	private boolean isSelected = false;
	private String phone;
	private int sid;
	public OtherStudentListInfo getStudentInfoItem() {
		return studentInfoItem;
	}
	public void setStudentInfoItem(OtherStudentListInfo studentInfoItem) {
		this.studentInfoItem = studentInfoItem;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
}
