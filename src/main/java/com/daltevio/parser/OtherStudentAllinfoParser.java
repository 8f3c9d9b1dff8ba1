/*
 * Reads a JSON array of per-class student counts and copies each count into the field of
 * OtherStudentSubInfo for its class (0 to 5). The counts are first collected into a list, then
 * dispatched by class.
 */
package com.daltevio.parser;

import com.daltevio.model.OtherStudentAllinfo;
import com.daltevio.model.OtherStudentSubInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 其他学员的解析
 * 
 */
public class OtherStudentAllinfoParser {

	public static OtherStudentSubInfo parser(String json) {
		OtherStudentSubInfo info = new OtherStudentSubInfo();

		List<OtherStudentAllinfo> allinfos = new ArrayList<OtherStudentAllinfo>();
		try {
			// First pass: collect count and class pairs.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				OtherStudentAllinfo allinfo = new OtherStudentAllinfo();
				allinfo.setCount(object.getInt("count"));
				allinfo.setClassId(object.getInt("class"));
				allinfos.add(allinfo);
			}
			// 封装OtherStudentSubInfo
			for (int i = 0; i < allinfos.size(); i++) {
				OtherStudentAllinfo allinfo = allinfos.get(i);
				// When a class appears more than once, the later count overwrites the earlier one.
				// Classes outside 0–5 are ignored.
				switch (allinfo.getClassId()) {
				case 0:
					info.setSubPhy(allinfo.getCount());
					break;
				case 1:
					info.setSubOne(allinfo.getCount());
					break;
				case 2:
					info.setSubTwo(allinfo.getCount());
					break;
				case 3:
					info.setSubThere(allinfo.getCount());
					break;
				case 4:
					info.setSubFour(allinfo.getCount());
					break;
				case 5:
					info.setSubDone(allinfo.getCount());
					break;

				}
			}

		} catch (Exception e) {
			// Any exception is caught. A failure in the first pass skips the second pass entirely,
			// so no count is set at all.
			e.printStackTrace();
		}
		return info;
	}
}
