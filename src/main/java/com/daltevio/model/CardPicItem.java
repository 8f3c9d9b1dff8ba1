/*
 * Pairs an integer id with a picture string, pic.
 */
package com.daltevio.model;

public class CardPicItem {

	private int id;
	private String pic;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}

}
