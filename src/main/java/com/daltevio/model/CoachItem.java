/*
 * Holds one coach's profile as plain Serializable fields: name, id, phone, avatar, school, car and
 * driving details, student count, price, address, gender, comment count and four float point
 * scores. Every field has a getter and setter and there is no explicit constructor. An instance
 * therefore starts with null strings and zero numbers and is filled only through the setters.
 */
package com.daltevio.model;

import java.io.Serializable;

public class CoachItem implements Serializable {
	
	
	private  String userName ;
	private int coachId;
	private int commentsSum;
	/**
	 * These four scores are float here, while RankItem keeps same-named scores as int. Copying a
	 * score from here into a RankItem needs a cast that drops the fraction, so 4.5 becomes 4.
	 */
	private float totalPoints;
	private float skillPoints;
	private float attributePoints;
	private float speedPoints;
	private String phoneNum;
	private String userAvatar;
	/**
	 * These snake_case fields keep the underscore in their accessor names, for example
	 * getCoach_school, unlike the camelCase fields above.
	 */
	private String coach_school;
	private String car_type_name;
	private String driver_type;
	private String driver_time;
	private int studentsNum;
	/**
	 * The price is held as a String rather than a number, so any arithmetic on it needs parsing
	 * first.
	 */
	private String market_price;
	private String drive_address;
	private String gender;
	
	
	
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public float getAttributePoints() {
		return attributePoints;
	}
	public void setAttributePoints(float attributePoints) {
		this.attributePoints = attributePoints;
	}
	public int getCoachId() {
		return coachId;
	}
	public void setCoachId(int coachId) {
		this.coachId = coachId;
	}
	public int getCommentsSum() {
		return commentsSum;
	}
	public void setCommentsSum(int commentsSum) {
		this.commentsSum = commentsSum;
	}
	public float getSkillPoints() {
		return skillPoints;
	}
	public void setSkillPoints(float skillPoints) {
		this.skillPoints = skillPoints;
	}
	public float getSpeedPoints() {
		return speedPoints;
	}
	public void setSpeedPoints(float speedPoints) {
		this.speedPoints = speedPoints;
	}
	public float getTotalPoints() {
		return totalPoints;
	}
	public void setTotalPoints(float totalPoints) {
		this.totalPoints = totalPoints;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public String getCoach_school() {
		return coach_school;
	}
	public void setCoach_school(String coach_school) {
		this.coach_school = coach_school;
	}
	public String getCar_type_name() {
		return car_type_name;
	}
	public void setCar_type_name(String car_type_name) {
		this.car_type_name = car_type_name;
	}
	public String getDriver_type() {
		return driver_type;
	}
	public void setDriver_type(String driver_type) {
		this.driver_type = driver_type;
	}
	public String getDriver_time() {
		return driver_time;
	}
	public void setDriver_time(String driver_time) {
		this.driver_time = driver_time;
	}
	public int getStudentsNum() {
		return studentsNum;
	}
	public void setStudentsNum(int studentsNum) {
		this.studentsNum = studentsNum;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getDrive_address() {
		return drive_address;
	}
	public void setDrive_address(String drive_address) {
		this.drive_address = drive_address;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}

	
}
