/*
 * Serializable contact record that holds a display name, a phone number, a sort key, a photo id, a
 * lookup key and a selection flag, all set through setters that do no checks.
 */
package com.daltevio.model;

import java.io.Serializable;

public class ContactBean implements Serializable {

	private String desplayName;
	private String phoneNum;
	private String sortKey;
	/**
	 * This is a boxed Long, so it stays null until setPhotoId is called, and any caller that
	 * unboxes it must check for null first.
	 */
	private Long photoId;
	private String lookUpKey;
	/**
	 * Starts false for every new bean, so a freshly built list of contacts has nothing selected.
	 */
	private boolean isSelected;

	public String getDesplayName() {
		return desplayName;
	}
	public void setDesplayName(String desplayName) {
		this.desplayName = desplayName;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}
	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
