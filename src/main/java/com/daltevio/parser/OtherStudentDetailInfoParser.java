/*
 * Copies one student's fields from a JSON object into an OtherStudentDetailInfo: uid, name, phone,
 * class, hours for subjects two and three, financial status, signup time, licence type and remark.
 */
package com.daltevio.parser;

import com.daltevio.model.OtherStudentDetailInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他学员的详细信息解析
 * 
 */
public class OtherStudentDetailInfoParser {

	public static OtherStudentDetailInfo parser(String json) {
		OtherStudentDetailInfo detailInfo = new OtherStudentDetailInfo();

		try {
			JSONObject object = new JSONObject(json);
			detailInfo.setUid(object.getInt("uid"));
			detailInfo.setReal_name(object.getString("real_name"));
			detailInfo.setPhone(object.getString("phone"));
			detailInfo.setSubject(object.getInt("class"));
			detailInfo.setSubject_two_hours(object
					.getInt("subject_two_hours"));
			detailInfo.setSubject_three_hours(object
					.getInt("subject_three_hours"));
			detailInfo.setFinancial_status(object.getInt("financial_status"));
			// The signup time is kept as the server's string, not converted from a timestamp.
			detailInfo.setSignup_time(object.getString("signup_time"));

			// 封装驾照类型与备注
			detailInfo.setDrive_type(object.getString("drive_type"));
			detailInfo.setRemark(object.getString("remark"));
		} catch (JSONException e) {
			// Fields read before the first missing or mistyped key stay set on the returned
			// object.
			e.printStackTrace();
		}
		return detailInfo;
	}
}
