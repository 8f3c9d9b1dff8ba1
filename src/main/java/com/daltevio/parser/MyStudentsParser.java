/*
 * Turns a JSON array of students into MyStudentInfoItem objects, each with contact details and a
 * list of payment stages built from its pro array. For each stage, the class picks a subject title
 * and the status picks a subtitle, payment text and icon. JSON errors are printed and swallowed,
 * and the students parsed so far are returned.
 */
package com.daltevio.parser;

import com.daltevio.R;
import com.daltevio.model.MyStudentInfoItem;
import com.daltevio.model.StudentPaySchedule;
import com.daltevio.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStudentsParser {

	public static List<MyStudentInfoItem> parser(String json) {
		List<MyStudentInfoItem> studentInfos = new ArrayList<MyStudentInfoItem>();
			
		// One timestamp is shared as the click time of every student.
		long initTime = System.currentTimeMillis();

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MyStudentInfoItem info = new MyStudentInfoItem();

				info.setUserId(obj.getInt("uid"));
				info.setPhone(obj.getString("phone"));
				info.setName(obj.getString("real_name"));
				info.setGender(obj.getString("gender"));
				info.setSchool_name(obj.getString("school_name"));
				info.setPackage_name(obj.getString("package_name"));

				// 解析学员的缴费情况
				List<StudentPaySchedule> paySchedules = new ArrayList<StudentPaySchedule>();
				// The schedule list is attached before it is filled, so stages read before an
				// error stay on the student. That student is then never added to the result.
				info.setPaySchedules(paySchedules);
				JSONArray array_pay_schedules = obj.getJSONArray("pro");
				for (int j = 0; j < array_pay_schedules.length(); j++) {
					JSONObject obj_pay = array_pay_schedules.getJSONObject(j);
					StudentPaySchedule schedule = new StudentPaySchedule();
					schedule.setItemId(obj_pay.getInt("id"));
					int classId = obj_pay.getInt("class");
					int payStatus = obj_pay.getInt("status");
					String title = "";
					String subTitle = "";
					String extraInfo = "";
					// A class outside 0–4 leaves the title empty.
					switch (classId) {
					case 0:
						title = "体检";
						break;
					case 1:
						title = "科目一";
						break;
					case 2:
						title = "科目二";
						break;
					case 3:
						title = "科目三";
						break;
					case 4:
						title = "科目四";
						break;
					}

					// Every status except 4, including unknown ones, keeps this default icon.
					int resId = R.drawable.icon_my_student_status_other;
					switch (payStatus) {
					case 0: // 已经打款
						subTitle = "";
						extraInfo = "已打款";
						break;
					case 1: // 未打款
						// Status 1 reads differently for the exam than for the subjects. For
						// example, class 0 gives "体检进行中", while class 2 gives "科目二正在学习".
						subTitle = title.equals("体检") ? "进行中" : "正在学习";
						extraInfo = "未打款";
						break;
					case 2: // 审核中
						subTitle = "审核中";
						extraInfo = "打款中";
						break;
					case 3: // 已审核 
						subTitle = "已审核";
						extraInfo = "打款中";
						break;
					case 4: // 已完成
						subTitle = "已完成";
						extraInfo = "已打款";
						resId = R.drawable.icon_my_student_status_done;
						break;
					}

					schedule.setClassId(classId);
					// Title and subtitle are simply joined: class 3 with status 4 gives "科目三已完成".
					schedule.setTitle(title + subTitle);
					schedule.setPayStatus(payStatus);
					schedule.setStudentStatus(obj_pay.getInt("student_status"));
					schedule.setExtraInfo(extraInfo);
					schedule.setExtraResId(resId);
					schedule.setTime(TimeUtil.longToDate(obj_pay
							.getLong("add_time") * 1000 + "", "yyyy-MM-dd HH:mm"));
					paySchedules.add(schedule);
				}
				info.setClickTime(initTime);
				studentInfos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return studentInfos;
	}
}
