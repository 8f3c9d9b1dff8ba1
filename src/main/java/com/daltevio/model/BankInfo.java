/*
 * Describes one bank entry: an item id, the bank's name and a bank id kept as a string.
 */
package com.daltevio.model;

public class BankInfo {

	private int itemId;
	private String bankName;
	private String bankIdStr;

	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankIdStr() {
		return bankIdStr;
	}
	public void setBankIdStr(String bankIdStr) {
		this.bankIdStr = bankIdStr;
	}

}
