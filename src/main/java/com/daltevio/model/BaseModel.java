/*
 * Gives subclasses a single integer id with a getter and a setter.
 */
package com.daltevio.model;

/**
 * Base of the models stored with DbUtils: id is the table's id column.
 */
public class BaseModel {

	private int id;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

}
