/*
 * Holds one comment in a rating list: item and student ids, a time string, the text, three
 * separate int scores for skill, attribute and speed, and an evaluation string. All fields are
 * plain get/set pairs with no validation, so the scores keep whatever values are set and default
 * to 0.
 */
package com.daltevio.model;

public class MyPointsItem {

	private int itemId;
	private int studentId;
	/**
	 * Kept as a string, so no date parsing or time-zone handling happens here.
	 */
	private String time;
	private String content;
	private int skillPoints;
	private int attributePoints;
	private int speedPoints;
	private String evaluation;

	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getStudentId() {
		return studentId;
	}
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

}
