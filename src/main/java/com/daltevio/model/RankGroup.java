/*
 * Gathers ranking data for one area: the area name, own points and rank, a total count, and four
 * Rank objects named attribute, skill, speed and total. Only a no-argument constructor exists, so
 * every field starts null or 0 and is filled by setters.
 */
package com.daltevio.model;

public class RankGroup{
	
	private String area ;
	/**
	 * myPoints is a float while the RankItem point fields are int, so comparing the two mixes
	 * types, and 87.5 here has no exact RankItem match.
	 */
	private float myPoints ;
	private int myRank ;
	private int totalSum ;
	private Rank attributeGroup;
	private Rank skillGroup;
	private Rank speedGroup;
	private Rank totalGroup;
	

	public RankGroup(){};

	public String getArea() {
		return area;
	}



	public void setArea(String area) {
		this.area = area;
	}



	public float getMyPoints() {
		return myPoints;
	}



	public void setMyPoints(float myPoints) {
		this.myPoints = myPoints;
	}



	public int getMyRank() {
		return myRank;
	}



	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}



	public int getTotalSum() {
		return totalSum;
	}



	public void setTotalSum(int totalSum) {
		this.totalSum = totalSum;
	}



	public Rank getAttributeGroup() {
		return attributeGroup;
	}



	public void setAttributeGroup(Rank attributeGroup) {
		this.attributeGroup = attributeGroup;
	}



	public Rank getSkillGroup() {
		return skillGroup;
	}



	public void setSkillGroup(Rank skillGroup) {
		this.skillGroup = skillGroup;
	}



	public Rank getSpeedGroup() {
		return speedGroup;
	}



	public void setSpeedGroup(Rank speedGroup) {
		this.speedGroup = speedGroup;
	}



	public Rank getTotalGroup() {
		return totalGroup;
	}



	public void setTotalGroup(Rank totalGroup) {
		this.totalGroup = totalGroup;
	}

	
	
}
