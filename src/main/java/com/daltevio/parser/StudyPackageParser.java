/*
 * Maps a JSON array of study packages to StudyPackageItem objects, with type choosing one of two
 * field sets. TP_ME reads one market price and a pu_id. TP_TOTAL reads a cost range, a pm_id, a
 * royalty percent and an agreement. Per-item errors are printed inside the single-item methods, so
 * a bad element still adds a partly filled item and the loop goes on.
 */
package com.daltevio.parser;

import com.daltevio.model.StudyPackageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * explain : 学习包解析器
 * 
 */
public class StudyPackageParser {
	public static final int TP_ME = 0;
	public static final int TP_TOTAL = 1;
	
	public static List<StudyPackageItem> parser(String json ,int type){
		List<StudyPackageItem> items = new ArrayList<StudyPackageItem>();
		try {
			JSONArray array = new JSONArray(json);
			for(int i=0,len=array.length();i<len;i++){
				JSONObject obj = array.getJSONObject(i);
				// With no default branch, a type other than TP_ME or TP_TOTAL adds nothing, so the
				// method returns an empty list.
				switch (type) {
				case TP_ME:
					items.add(parserSingleItemMe(obj));
					break;
				case TP_TOTAL:
					items.add(parserSingleItemTotal(obj));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return items;
	}
	
	public static StudyPackageItem parserSingleItemMe(JSONObject obj){
		StudyPackageItem item = new StudyPackageItem();
		try {
			item.setItemName(obj.getString("pm_plan_name"));
			item.setItemDetail(obj.getString("pm_info"));
			int money =obj.getInt("pu_market_price");
			// Concatenating with an empty string turns the int into its decimal text, e.g. 1200
			// becomes "1200".
			item.setPackageMoney(money+"");
			item.setItemId(obj.getInt("pu_id"));
			item.setItemUrl(obj.getString("pm_icon"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static StudyPackageItem parserSingleItemTotal(JSONObject obj){
		StudyPackageItem item = new StudyPackageItem();
		try {
			item.setItemName(obj.getString("pm_plan_name"));
			item.setItemDetail(obj.getString("pm_info"));
			int priceBottom =obj.getInt("pm_min_costs");
			item.setMoneyRangeBottom(priceBottom+"");
			int priceTop =obj.getInt("pm_max_costs");
			item.setMoneyRangeTop(priceTop+"");
			item.setItemId(obj.getInt("pm_id"));
			item.setItemUrl(obj.getString("pm_icon"));
			item.setPercent(obj.getInt("pm_royalty_percent"));
			item.setPm_agreement(obj.getString("pm_agreement"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
