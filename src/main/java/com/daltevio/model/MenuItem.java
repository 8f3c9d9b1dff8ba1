/*
 * Holds one row of a menu list. Text, icon id and the separator and arrow flags are fixed by the
 * constructor; only the mark flag has a setter, so the dot can be turned on or off later.
 */
package com.daltevio.model;

public class MenuItem {

	private String text;
	private int resId;
	private boolean separate;
	private boolean next;
	private boolean mark;

	/**
	 * resId 0: no icon. separate: line above the row. next: arrow shown. mark: new-item dot.
	 */
	public MenuItem(String text, int resId, boolean separate, boolean next, boolean mark) {
		this.text = text;
		this.resId = resId;
		this.separate = separate;
		this.next = next;
		this.mark = mark;
	}

	public String getText() {
		return text;
	}
	public int getResId() {
		return resId;
	}
	public boolean isSeparate() {
		return separate;
	}
	public boolean isNext() {
		return next;
	}
	public boolean isMark() {
		return mark;
	}
	public void setMark(boolean mark) {
		this.mark = mark;
	}

}
