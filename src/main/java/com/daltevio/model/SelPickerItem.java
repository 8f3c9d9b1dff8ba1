/*
 * Immutable pair of an item name and its alias, both set only through the constructor.
 */
package com.daltevio.model;

public class SelPickerItem {

	private String itemName;
	private String itemAlias;

	public SelPickerItem(String itemName, String itemAlias) {
		this.itemName = itemName;
		this.itemAlias = itemAlias;
	}

	public String getItemName() {
		return itemName;
	}
	public String getItemAlias() {
		return itemAlias;
	}

}
