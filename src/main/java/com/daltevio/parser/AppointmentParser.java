/*
 * Turns a JSON array of booking slots into an AppointmentGroup with three lists: physical exam
 * (class 0), subject two (class 2) and subject three (class 3). Each slot becomes an
 * AppointmentItem holding its id, capacity, status and time range, plus the booked students read
 * from its details array. JSON errors are printed and swallowed, so a group is returned in every
 * case, possibly only partly filled.
 */
package com.daltevio.parser;

import com.daltevio.model.Appointment;
import com.daltevio.model.AppointmentGroup;
import com.daltevio.model.AppointmentItem;
import com.daltevio.model.AppointmentStudentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentParser {

    /**
     * 解析约练数据
     * 包括体检和科目二、科目三的约练
     */
    public static AppointmentGroup parser(String json) {
        AppointmentGroup appointment = new AppointmentGroup();
        List<AppointmentItem> physical = new ArrayList<AppointmentItem>();
        List<AppointmentItem> subject_two = new ArrayList<AppointmentItem>();
        List<AppointmentItem> subject_three = new ArrayList<AppointmentItem>();

        // Read once, before the loop, so every slot gets the same click time.
        long initTime = System.currentTimeMillis();

        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                AppointmentItem item = new AppointmentItem();

                item.setItemId(obj.getInt("id"));
                item.setMaxNum(obj.getInt("count"));
                // Every slot starts with open set to false, whatever the server sent.
                item.setOpen(false);
                item.setStatus(obj.getInt("status"));
                // The two time strings are joined with a dash, so "08:00" and "10:00" give
                // "08:00-10:00".
                item.setTime(obj.getString("start_time_str") + "-" + obj.getString("end_time_str"));
                JSONArray array_details = obj.getJSONArray("details");
                // The booked count is the length of details, not a count field sent by the server.
                item.setAlreadyNum(array_details.length());
                item.setClickTime(initTime);

                // 解析json中details中的学员信息
                List<AppointmentStudentInfo> studentInfos = new ArrayList<AppointmentStudentInfo>();
                for (int j = 0; j < array_details.length(); j++) {
                    JSONObject obj_student = array_details.getJSONObject(j);
                    AppointmentStudentInfo studentInfo = new AppointmentStudentInfo();
                    studentInfo.setName(obj_student.getString("real_name"));
                    studentInfo.setPhone(obj_student.getString("phone"));
                    studentInfo.setSchool(obj_student.getString("schoolname"));
                    studentInfos.add(studentInfo);
                }

                item.setStudentInfos(studentInfos);

                // 分类
                switch (obj.getInt("class")) {
                    // Slots of class 1, and of any class value not listed, are parsed in full but
                    // added to no list.
                    case 1:
                        break;
                    case 0:
                        physical.add(item);
                        break;
                    case 2:
                        subject_two.add(item);
                        break;
                    case 3:
                        subject_three.add(item);
                        break;
                }
            }
        } catch (JSONException e) {
            // The first malformed slot ends the loop. Slots sorted before it stay in their lists,
            // while that slot and every later one are lost.
            e.printStackTrace();
        }
        // All three categories are wrapped, even when their list is empty, so each part of the
        // group is set.
        appointment.setPhysical(new Appointment(false, physical));
        appointment.setSubject_two(new Appointment(false, subject_two));
        appointment.setSubject_three(new Appointment(false, subject_three));
        return appointment;
    }

}
