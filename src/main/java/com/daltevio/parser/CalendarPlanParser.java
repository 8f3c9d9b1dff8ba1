/*
 * Turns a JSON array of date and isAbout objects into CalendarPlan objects in array order. Any
 * failure is caught, so a partial list comes back instead of an exception.
 */
package com.daltevio.parser;

import com.daltevio.model.CalendarPlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析约车日历：[{"date":"yyyy-MM-dd","isAbout":1|2}]
 */
public class CalendarPlanParser {

	/**
	 * Never null: an empty or malformed string gives the plans parsed up to that point.
	 */
	public static List<CalendarPlan> parser(String json) {
		List<CalendarPlan> plans = new ArrayList<CalendarPlan>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CalendarPlan plan = new CalendarPlan();
				plan.setDate(obj.getString("date"));
				// getInt throws if isAbout is missing or not numeric; the catch then returns the
				// plans added before this entry.
				plan.setIsAbout(obj.getInt("isAbout"));
				plans.add(plan);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plans;
	}

}
