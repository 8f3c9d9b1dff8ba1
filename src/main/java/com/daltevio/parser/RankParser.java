/*
 * Turns a ranking JSON object into a RankGroup. Four arrays of coach entries become the total,
 * skill, attribute and speed Rank lists through getRankItems. The nested "Rank" object supplies
 * the caller's area, points, rank and rank count. Parse errors are printed and swallowed, so
 * callers always get a group back, possibly only partly filled.
 */
package com.daltevio.parser;

import com.daltevio.model.Rank;
import com.daltevio.model.RankGroup;
import com.daltevio.model.RankItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * explain : 排名解析器
 * 
 */
public class RankParser {
	
	/**
	 * Steps run in order, so a missing key stops the rest: if "speeds" is absent, no group list
	 * and no personal field is set.
	 */
	public static RankGroup parser(String json){
		RankGroup rank = new RankGroup();
		try {
			JSONObject obj = new JSONObject(json);
			
			List<RankItem> totalRank = getRankItems(obj.getString("compres"));
			List<RankItem> skillRank = getRankItems(obj.getString("technicals"));
			List<RankItem> attributeRank = getRankItems(obj.getString("services"));
			List<RankItem> speedRank = getRankItems(obj.getString("speeds"));
			
			rank.setTotalGroup(new Rank(false, totalRank));
			rank.setSkillGroup(new Rank(false, skillRank));
			rank.setAttributeGroup(new Rank(false, attributeRank));
			rank.setSpeedGroup(new Rank(false, speedRank));
			
			JSONObject obj_me = obj.getJSONObject("Rank");
			rank.setArea(obj_me.getString("area"));
			rank.setMyPoints(obj_me.getInt("compresum"));
			rank.setMyRank(obj_me.getInt("MyRank"));
			rank.setTotalSum(obj_me.getInt("RankSum"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rank;
		
	}
	
	/**
	 * A failing element ends the loop but keeps the items read before it: an array whose third
	 * entry lacks "speed" yields two items.
	 */
	private static List<RankItem> getRankItems(String json){
		List<RankItem> items = new ArrayList<RankItem>();
		try {
			JSONArray array = new JSONArray(json);
			for(int i =0,len=array.length();i<len;i++){
				JSONObject obj = array.getJSONObject(i);
				RankItem item = new RankItem();
				item.setCoachId(obj.getInt("coach_id"));
				item.setCommentsSum(obj.getInt("countCom"));
				item.setAttributePoints(obj.getInt("services"));
				item.setSkillPoints(obj.getInt("technical"));
				item.setTotalPoints(obj.getInt("compresum"));
				item.setSpeedPoints(obj.getInt("speed"));
				item.setUserName(obj.getString("username"));
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	
}
