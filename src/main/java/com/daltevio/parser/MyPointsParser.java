/*
 * Reads a JSON object into MyPoints: summary figures come from count, and one page of review items
 * comes from result. Each item gets its time, text, student id, three scores and an optional coach
 * reply. JSON errors are printed and swallowed.
 */
package com.daltevio.parser;

import android.util.Log;

import com.daltevio.model.MyPoints;
import com.daltevio.model.MyPointsItem;
import com.daltevio.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPointsParser {

	public static MyPoints parser(String json) {
		MyPoints myPoints = new MyPoints();
		List<MyPointsItem> items = new ArrayList<MyPointsItem>();
		// The list is attached before parsing, so the result always has a list, empty or partly
		// filled on error.
		myPoints.setItems(items);
		try {
			JSONObject obj = new JSONObject(json);

			// parser count data
			JSONObject obj_count = obj.getJSONObject("count");
			myPoints.setCommentSum(obj_count.getInt("comsum"));
			myPoints.setPoints(obj_count.getInt("data1"));
			myPoints.setFiveStar((float) obj_count.getDouble("data4"));
			myPoints.setFourStar((float) obj_count.getDouble("data3"));
			myPoints.setThreeStar((float) obj_count.getDouble("data2"));

			// 当前页数、总页数
			// parser result data
			JSONObject obj_result = obj.getJSONObject("result");
			// Page and page total are read before the items, so they are set even if an item later
			// fails.
			myPoints.setCurPage(obj_result.getInt("page"));
			myPoints.setTotalPage(obj_result.getInt("pagetotal"));
			JSONArray array = obj_result.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				MyPointsItem item = new MyPointsItem();
				JSONObject obj_item = array.getJSONObject(i);
				item.setItemId(obj_item.getInt("id"));
				// Seconds are turned into milliseconds and formatted as "yyyy-MM-dd HH:mm".
				item.setTime(TimeUtil.longToDate(obj_item.getLong("add_time")
						* 1000 + "", "yyyy-MM-dd HH:mm"));
				item.setContent(obj_item.getString("appraisal"));
				item.setStudentId(obj_item.getInt("student_id"));

				item.setSkillPoints(obj_item.getInt("technical"));
				item.setAttributePoints(obj_item.getInt("services"));
				item.setSpeedPoints(obj_item.getInt("speed"));

				// 解析教练的追踪评论
				String evaluation = obj_item.getString("evaluation");
				// The value is first read as text; "null" or an empty string means no coach reply
				// and gives an empty evaluation. Otherwise the same key is read again as an object
				// and its content is used.
				if (evaluation.equals("null") || evaluation.equals("")) {
					item.setEvaluation("");
				} else {
					JSONObject obj_evaluation = obj_item
							.getJSONObject("evaluation");
					item.setEvaluation(obj_evaluation.getString("content"));
				}
				items.add(item);
			}
			// Logs how many items were parsed.
			Log.d("tag", items.size() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myPoints;
	}
}
