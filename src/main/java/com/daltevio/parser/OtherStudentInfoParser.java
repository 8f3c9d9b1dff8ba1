/*
 * Turns a JSON array of uid, real_name and phone objects into OtherStudentListInfo rows in array
 * order; every row starts unselected because the flag is never set here.
 */
package com.daltevio.parser;

import com.daltevio.model.OtherStudentListInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线下学员列表的解析
 * 
 */
public class OtherStudentInfoParser {

	/**
	 * A malformed entry stops parsing there; the students parsed before it are returned.
	 */
	public static List<OtherStudentListInfo> parser(String json) {
		// Created before the try, so an early failure, such as input that is not an array, still
		// returns an empty list rather than null.
		List<OtherStudentListInfo> infos = new ArrayList<OtherStudentListInfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				OtherStudentListInfo info = new OtherStudentListInfo();
				// A missing key throws JSONException here, before the row is added, so a
				// half-filled row never reaches the list.
				info.setUid(object.getInt("uid"));
				info.setReal_name(object.getString("real_name"));
				info.setPhone(object.getString("phone"));
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

}
