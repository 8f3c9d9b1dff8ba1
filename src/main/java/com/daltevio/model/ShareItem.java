/*
 * Immutable entry of a share panel: a name, an icon resource id, a background resource id and a
 * text colour id, all set once in the constructor.
 */
package com.daltevio.model;

public class ShareItem {

	private String name;
	private int resId;
	private int bgResId;
	private int textColor;

	/**
	 * textColor is a colour resource id.
	 */
	public ShareItem(String name, int resId, int bgResId, int textColor) {
		this.name = name;
		this.resId = resId;
		this.bgResId = bgResId;
		this.textColor = textColor;
	}

	public String getName() {
		return name;
	}
	public int getResId() {
		return resId;
	}
	public int getBgResId() {
		return bgResId;
	}
	public int getTextColor() {
		return textColor;
	}

}
