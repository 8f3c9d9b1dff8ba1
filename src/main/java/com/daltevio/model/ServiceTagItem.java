/*
 * Serializable service tag that holds an int id, a name, an icon style string and an int choice
 * flag, with getters and setters for all four.
 */
package com.daltevio.model;

import java.io.Serializable;

public class ServiceTagItem implements Serializable {

	private int itemId;
	private String itemName;
	private String itemIconStyle;
	/**
	 * Stored as an int, not a boolean, so the exact value set is kept; it is 0 until
	 * setItemIsChoose runs.
	 */
	private int itemIsChoose;

	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemIconStyle() {
		return itemIconStyle;
	}
	public void setItemIconStyle(String itemIconStyle) {
		this.itemIconStyle = itemIconStyle;
	}
	public int getItemIsChoose() {
		return itemIsChoose;
	}
	public void setItemIsChoose(int itemIsChoose) {
		this.itemIsChoose = itemIsChoose;
	}

}
