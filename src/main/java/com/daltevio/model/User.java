/*
 * Holds the logged-in user record: server uid, token, account, names, avatar, gender, phone,
 * email, signature, last IP and time, and a link. BaseModel supplies the row id, so the server uid
 * lives in its own userId field and the two ids must not be mixed up.
 */
package com.daltevio.model;

/**
 * The logged-in user, saved with DbUtils (getId() is the row id, getUserId() the server's uid).
 */
public class User extends BaseModel {

	private int userId;
	/**
	 * A plain string field with a getter, so it is part of the same saved record as the rest of
	 * the user.
	 */
	private String token;
	/**
	 * account, lastIp, lastTime and link have setters but no getters in this class.
	 */
	private String account;
	private String userName;
	private String realName;
	private String userAvatar;
	private String gender;
	private String phone;
	private String email;
	private String signature;
	private String lastIp;
	private String lastTime;
	private String link;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setLastIp(String lastIp) {
		this.lastIp = lastIp;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public void setLink(String link) {
		this.link = link;
	}

}
