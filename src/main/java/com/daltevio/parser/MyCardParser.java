/*
 * Builds a MyCard from a JSON object: the coach object gives the name, address, car type, school
 * and years of driving, and the pics array gives the photo URLs in their given order.
 */
package com.daltevio.parser;

import com.daltevio.model.MyCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人名片的解析
 * 
 */
public class MyCardParser {

	public static MyCard parser(String json) {
		MyCard card = new MyCard();

		try {
			JSONObject obj = new JSONObject(json);

			// 封装个人信息
			JSONObject obj_coach = obj.getJSONObject("coach");
			card.setName(obj_coach.getString("real_name"));
			card.setAddress(obj_coach.getString("drive_address"));
			card.setCarType(obj_coach.getString("car_type_name"));
			card.setCompany(obj_coach.getString("coach_school"));
			card.setDriveAge(obj_coach.getInt("driver_time"));

			// 封装照片墙信息
			JSONArray array_pics = obj.getJSONArray("pics");
			// The list is set on the card only after every picture is read, so a bad entry leaves
			// no picture list on the card.
			List<String> picUrls = new ArrayList<String>();
			for (int i = 0; i < array_pics.length(); i++) {
				picUrls.add(array_pics.getJSONObject(i).getString("pic"));
			}

			card.setPicUrls(picUrls);

		} catch (JSONException e) {
			// Fields set before the failing key stay on the returned card.
			e.printStackTrace();
		}

		return card;
	}
}
