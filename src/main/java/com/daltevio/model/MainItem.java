/*
 * Holds one entry of a main grid: label text, an int resource id and a count of new items; only
 * the count can change after construction.
 */
package com.daltevio.model;

public class MainItem {

	private String text;
	private int resId;
	private int newNum;

	public MainItem(String text, int resId, int newNum) {
		this.text = text;
		this.resId = resId;
		this.newNum = newNum;
	}

	public String getText() {
		return text;
	}
	public int getResId() {
		return resId;
	}
	public int getNewNum() {
		return newNum;
	}
	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}

}
