/*
 * Holds one entry with id, phone number, status, money amount, time, user name, percent and a list
 * of RecommendItemChild. The four-argument constructor fills id, phone, status and amount only.
 * Time, name, percent and the child list stay unset until their setters run.
 */
package com.daltevio.model;

import java.util.List;

public class RecommendItem {
	private int itemId;
	private String phoneNo;
	private int itemStatus;
	/**
	 * Because the field is named getMoney, its accessors become getGetMoney and setGetMoney.
	 */
	private int getMoney;
	private String itemTime;
	private String userName;
	private int percent;
	/**
	 * This field has no access modifier, so other classes in this package can read and replace it
	 * without going through the setter.
	 */
	List<RecommendItemChild> itemChildList;
	
	public RecommendItem(){}
	public RecommendItem(int itemId,String phoneNo,int itemStatus,int getMoney){
		this.itemId=itemId;
		this.phoneNo=phoneNo;
		this.itemStatus=itemStatus;
		this.getMoney=getMoney;
	}
	
	public List<RecommendItemChild> getItemChildList() {
		return itemChildList;
	}
	public void setItemChildList(List<RecommendItemChild> itemChildList) {
		this.itemChildList = itemChildList;
	}
	
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public int getItemStatus() {
		return itemStatus;
	}
	public void setItemStatus(int itemStatus) {
		this.itemStatus = itemStatus;
	}
	public int getGetMoney() {
		return getMoney;
	}
	public void setGetMoney(int getMoney) {
		this.getMoney = getMoney;
	}
	public String getItemTime() {
		return itemTime;
	}
	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
}
