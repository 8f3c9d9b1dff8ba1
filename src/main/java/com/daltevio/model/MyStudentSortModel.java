/*
 * Extends SortModel with a MyStudentInfoItem and its own selected flag, which starts false. That
 * flag is separate from the item's isSelected, so setting one leaves the other unchanged.
 */
package com.daltevio.model;

import com.daltevio.widget.sortlist.SortModel;

import java.io.Serializable;

public class MyStudentSortModel extends SortModel implements Serializable{
	private MyStudentInfoItem studentInfoItem ;
	private boolean isSelected = false;
	public MyStudentInfoItem getStudentInfoItem() {
		return studentInfoItem;
	}
	public void setStudentInfoItem(MyStudentInfoItem studentInfoItem) {
		this.studentInfoItem = studentInfoItem;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
