/*
 * Holds one row of a financial list: either a title row built with the three-argument constructor,
 * or a detail row filled through setters with an id, name, remark, amount and avatar URL. The type
 * field tells the two kinds apart.
 */
package com.daltevio.model;

public class FinancialManagementItem {

	private int itemId;
	private int type;
	private String date;
	/**
	 * The title constructor sets date and formatDate independently, and nothing here derives one
	 * from the other.
	 */
	private String formatDate;
	private String name;
	private String remark;
	private int amount;
	private String avatarUrl;

	/**
	 * Leaves type at 0 until setType is called, so a detail row must set its type or it reads like
	 * a title row.
	 */
	public FinancialManagementItem() {
	}

	/**
	 * 标题行：type 0, date "本月"/"MM月"/"yyyy年MM月"
	 */
	public FinancialManagementItem(int type, String date, String formatDate) {
		this.type = type;
		this.date = date;
		this.formatDate = formatDate;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getFormatDate() {
		return formatDate;
	}
	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
