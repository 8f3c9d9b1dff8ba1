/*
 * Carries one banner's image URL, jump URL, name and numeric id as plain fields with getters and
 * setters. No constructor takes the id, so it stays 0 until setItemBannerId is called.
 */
package com.daltevio.model;

public class BannerItem{
	private int itemBannerId;
	private String itemBannerImgUrl;
	private String itemBannerJumpUrl;
	private String itemBannerName;
	/**
	 * With only an image URL given, the jump URL is set to an empty string while the name stays
	 * null.
	 */
	public BannerItem(String itemBannerImgUrl){
		this.itemBannerImgUrl=itemBannerImgUrl;
		this.itemBannerJumpUrl="";
	}
	public BannerItem(String itemBannerImgUrl,String jumpUrl,String bannerName){
		this.itemBannerImgUrl=itemBannerImgUrl;
		this.itemBannerJumpUrl=jumpUrl;
		this.itemBannerName=bannerName;
	}
	public int getItemBannerId() {
		return itemBannerId;
	}
	public void setItemBannerId(int itemBannerId) {
		this.itemBannerId = itemBannerId;
	}
	public String getItemBannerImgUrl() {
		return itemBannerImgUrl;
	}
	public void setItemBannerImgUrl(String itemBannerImgUrl) {
		this.itemBannerImgUrl = itemBannerImgUrl;
	}
	public String getItemBannerJumpUrl() {
		return itemBannerJumpUrl;
	}
	public void setItemBannerJumpUrl(String itemBannerJumpUrl) {
		this.itemBannerJumpUrl = itemBannerJumpUrl;
	}
	public String getItemBannerName() {
		return itemBannerName;
	}
	public void setItemBannerName(String itemBannerName) {
		this.itemBannerName = itemBannerName;
	}

}
