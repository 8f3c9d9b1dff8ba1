/*
 * Mutable, Serializable bean for one study package: its id, name, link, detail text, package
 * amount, an amount range given as top and bottom values, a percentage and an agreement text.
 * Every amount is kept as a String rather than a number, so a caller that computes with them must
 * parse them first.
 */
package com.daltevio.model;

import java.io.Serializable;

public class StudyPackageItem implements Serializable {
	private String itemUrl;
	private int itemId;
	private String itemName;
	/**
	 * The three money fields start as "0" rather than null. A bean whose amounts were never set
	 * therefore still yields a numeric string.
	 */
	private String packageMoney = "0";
	private String moneyRangeTop = "0";
	private String moneyRangeBottom = "0";
	/**
	 * Detail and agreement text default to an empty string, while itemUrl and itemName have no
	 * default and stay null until set.
	 */
	private String itemDetail = "";
	private int percent = 0;
	private String pm_agreement = "";

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getMoneyRangeBottom() {
		return moneyRangeBottom;
	}

	public void setMoneyRangeBottom(String moneyRangeBottom) {
		this.moneyRangeBottom = moneyRangeBottom;
	}

	public String getMoneyRangeTop() {
		return moneyRangeTop;
	}

	public void setMoneyRangeTop(String moneyRangeTop) {
		this.moneyRangeTop = moneyRangeTop;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemDetail() {
		return itemDetail;
	}

	public void setItemDetail(String itemDetail) {
		this.itemDetail = itemDetail;
	}

	public String getPackageMoney() {
		return packageMoney;
	}

	public void setPackageMoney(String packageMoney) {
		this.packageMoney = packageMoney;
	}

	public String getPm_agreement() {
		return pm_agreement;
	}

	public void setPm_agreement(String pm_agreement) {
		this.pm_agreement = pm_agreement;
	}

}
