/*
 * Holds the profile data of a card: name, phone, portrait, signature, driving time and type, car
 * type id and name, and a certified int. It also holds three lists of service tags, pictures and
 * coach grounds. Scalar fields start as null or 0 until their setters run. The list setters
 * replace the whole list object, so anything still holding the old list keeps seeing it instead of
 * the new one.
 */
package com.daltevio.model;

import java.util.ArrayList;
import java.util.List;

public class MicroCardGroup {

	private String real_name;
	private String phone;
	private String portrait;
	private String signature;
	private String driver_time;
	private String driver_type;
	private String car_type_id;
	private String car_type_name;
	/**
	 * This is a plain int with no range enforced here; it stays 0 until setCertified is called.
	 */
	private int certified;
	// the lists exist from the start: the screen binds and clears them before any data arrives
	private List<ServiceTagItem> tagItems_total = new ArrayList<ServiceTagItem>();
	private List<CardPicItem> picItems = new ArrayList<CardPicItem>();
	private List<CoachGroundItem> groundItems = new ArrayList<CoachGroundItem>();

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
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getDriver_time() {
		return driver_time;
	}
	public void setDriver_time(String driver_time) {
		this.driver_time = driver_time;
	}
	public String getDriver_type() {
		return driver_type;
	}
	public void setDriver_type(String driver_type) {
		this.driver_type = driver_type;
	}
	public void setCar_type_id(String car_type_id) {
		this.car_type_id = car_type_id;
	}
	public void setCar_type_name(String car_type_name) {
		this.car_type_name = car_type_name;
	}
	public int getCertified() {
		return certified;
	}
	public void setCertified(int certified) {
		this.certified = certified;
	}
	public List<ServiceTagItem> getTagItems_total() {
		return tagItems_total;
	}
	/**
	 * Replaces the list reference. Passing null here makes later getTagItems_total calls return
	 * null, undoing the non-null start value; the same holds for the other two list setters.
	 */
	public void setTagItems_total(List<ServiceTagItem> tagItems_total) {
		this.tagItems_total = tagItems_total;
	}
	public List<CardPicItem> getPicItems() {
		return picItems;
	}
	public void setPicItems(List<CardPicItem> picItems) {
		this.picItems = picItems;
	}
	public List<CoachGroundItem> getGroundItems() {
		return groundItems;
	}
	public void setGroundItems(List<CoachGroundItem> groundItems) {
		this.groundItems = groundItems;
	}

}
