/*
 * Represents one student entry: id, name, gender, phone, a canFinish int, school and package
 * names, and a list of StudentPaySchedule. It also keeps selected, opened and click-time state.
 * Both constructors set isSelected to false. The full constructor takes opened but not clickTime,
 * which stays 0 until setClickTime is called.
 */
package com.daltevio.model;

import java.util.List;

public class MyStudentInfoItem {

	private int userId ;
	private String name ;
	private String gender ;
	private String phone ;
	private int canFinish ;
	private boolean isSelected ;
	
	/**
	 * The list is stored as the reference passed in, so later changes the caller makes to that
	 * list show through getPaySchedules.
	 */
	private List<StudentPaySchedule>paySchedules;
	
	private boolean opened ;
	private long clickTime ;
	
	private String school_name;
	private String package_name;
	
	/**
	 * Only isSelected is set, to false, which matches the field default; every other field stays
	 * null or 0.
	 */
	public MyStudentInfoItem(){
		this.isSelected = false ;
	}
	
	public MyStudentInfoItem (int userId , String name , String gender , String phone ,int canFinish , boolean opened
			,List<StudentPaySchedule>paySchedules , String school_name , String package_name){
		this.userId = userId ;
		this.name = name ;
		this.gender = gender ;
		this.phone = phone ;
		this.canFinish = canFinish ;
		this.opened = opened ;
		this.paySchedules = paySchedules ;
		this.isSelected = false ;
		this.school_name = school_name ;
		this.package_name = package_name ;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getCanFinish() {
		return canFinish;
	}

	public void setCanFinish(int canFinish) {
		this.canFinish = canFinish;
	}

	public List<StudentPaySchedule> getPaySchedules() {
		return paySchedules;
	}

	public void setPaySchedules(List<StudentPaySchedule> paySchedules) {
		this.paySchedules = paySchedules;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public long getClickTime() {
		return clickTime;
	}

	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Because the field is named isSelected, its accessors are isSelected and setIsSelected rather
	 * than setSelected.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	
	
	
}
