/*
 * Holds the card details of a user: id, name, company, address, car type, driving age as an int,
 * and a list of picture URLs. The no-argument constructor keeps the empty list from the field
 * initializer. The list constructor replaces it with the caller's list, stored by reference, so
 * later changes the caller makes show up in picUrls.
 */
package com.daltevio.model;

import java.util.ArrayList;
import java.util.List;

public class MyCard {

	private int userId;
	private String name;
	private String company;
	private String address;
	private String carType;
	private int driveAge;
	private List<String> picUrls = new ArrayList<String>();

	public MyCard() {
	}

	/**
	 * A null argument leaves picUrls null, overriding the empty default.
	 */
	public MyCard(List<String> picUrls) {
		this.picUrls = picUrls;
	}

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public int getDriveAge() {
		return driveAge;
	}
	public void setDriveAge(int driveAge) {
		this.driveAge = driveAge;
	}
	public List<String> getPicUrls() {
		return picUrls;
	}
	public void setPicUrls(List<String> picUrls) {
		this.picUrls = picUrls;
	}

}
