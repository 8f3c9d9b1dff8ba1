/*
 * Builds a User from a login JSON object, treating a missing or non-integer "uid" as no user.
 */
package com.daltevio.parser;

import com.daltevio.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * explain : 用户解析器
 * 
 */
public class UserParser {
	
	public static User parser(String json){
		User user=new User();
		try {
			JSONObject obj = new JSONObject(json);
			try {
				user.setUserId(obj.getInt("uid"));
			} catch (Exception e) {
				// Null comes only from this branch. Unparsable text instead reaches the outer
				// catch and returns an empty User, and a later missing key leaves the remaining
				// fields unset.
				return null;
			}
			
			user.setToken(obj.getString("token"));
			user.setEmail(obj.getString("email"));
			user.setLastIp(obj.getString("lastip"));
			user.setLastTime(obj.getString("lasttime"));
			user.setLink(obj.getString("link"));
			user.setPhone(obj.getString("phone"));
			user.setGender(obj.getString("gender"));
			user.setRealName(obj.getString("real_name"));
			user.setUserAvatar(obj.getString("portrait"));
			user.setUserName(obj.getString("username"));
			user.setSignature(obj.getString("signature"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
 
}
