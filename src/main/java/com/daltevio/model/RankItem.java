/*
 * One ranking row: coach id, user name, comment count and four int point scores for total, skill,
 * attribute and speed. Each has a getter and setter, and there is no constructor besides the
 * default.
 */
package com.daltevio.model;

public class RankItem {
	
	private int coachId;
	private int commentsSum;
	/**
	 * The scores are int here but float in CoachItem, so a value such as 4.5 from there is stored
	 * as 4 after an int cast.
	 */
	private int totalPoints;
	private int skillPoints;
	private int attributePoints;
	private int speedPoints;
	private String userName;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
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
	public int getTotalPoints() {
		return totalPoints;
	}
	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}
	public int getSkillPoints() {
		return skillPoints;
	}
	public void setSkillPoints(int skillPoints) {
		this.skillPoints = skillPoints;
	}
	public int getAttributePoints() {
		return attributePoints;
	}
	public void setAttributePoints(int attributePoints) {
		this.attributePoints = attributePoints;
	}
	public int getSpeedPoints() {
		return speedPoints;
	}
	public void setSpeedPoints(int speedPoints) {
		this.speedPoints = speedPoints;
	}

}
