/*
 * Serializable value object that holds an integer id, a name and an integer choice flag, each set
 * through plain setters with no checks.
 */
package com.daltevio.model;

import java.io.Serializable;

public class CoachGroundItem implements Serializable {

	private int id;
	private String name;
	private int itemIsChoose;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setItemIsChoose(int itemIsChoose) {
		this.itemIsChoose = itemIsChoose;
	}

}
