/*
 * Holds the text of a share: a title, a body, an image URL and a target URL.
 */
package com.daltevio.model;

public class ShareContent {

	// every text starts as "", never null: the share listener reads their length()
	private String title = "";
	private String content = "";
	private String imgUrl = "";
	private String jumpUrl = "";

	public String getTitle() {
		return title;
	}
	/**
	 * Stores the argument as given, so passing null here, or to any other setter, ends the
	 * never-null guarantee of the initializer.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

}
