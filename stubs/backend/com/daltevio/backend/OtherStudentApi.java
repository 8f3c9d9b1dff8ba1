/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * the coach's offline students (StudentOther/*): counts per stage, pages of a stage sorted by the
 * pinyin of the names, one student's details, add, edit, move, delete and import from contacts.
 */
package com.daltevio.backend;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherStudentApi {

    /** Students on one page of StudentOther/GetStudentList. */
    private static final int PAGE_SIZE = 10;

    /** One offline student of a coach. */
    public static class Student {
        public final int sid;
        public String name;
        public String phone;
        /** 0 体检, 1–4 科目一至四, 5 拿证. */
        public int stage;
        /** Sign-up date, epoch seconds. */
        public long signupTime;
        /** 0 unpaid, 1 paid. */
        public int financialStatus;
        public String driveType;
        public String remark;
        public int subjectTwoHours;
        public int subjectThreeHours;

        Student(int sid) {
            this.sid = sid;
        }
    }

    private final AccountApi accounts;
    private final Map<Integer, List<Student>> students = new HashMap<Integer, List<Student>>();
    private final HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
    private int nextSid = 1;

    public OtherStudentApi(BackendServer server) {
        accounts = server.getArea(AccountApi.class);
        pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        server.signedRoute("StudentOther/GetStudentCount", this::count);
        server.signedRoute("StudentOther/GetStudentList", this::list);
        server.route("StudentOther/GetStudent", this::get);
        server.route("StudentOther/ChangeClass", this::changeClass);
        server.route("StudentOther/DeleteStudent", this::delete);
        server.route("StudentOther/EditStudent", this::edit);
        server.route("StudentOther/AddStudent", this::add);
        server.route("StudentOther/BatchImportStudent", this::batchImport);
    }

    /** Adds a student to the coach's list (signed up today, unpaid, C1) and returns it. */
    public synchronized Student addStudent(int coachUid, String name, String phone, int stage) {
        Student s = new Student(nextSid++);
        s.name = name;
        s.phone = phone;
        s.stage = stage;
        s.signupTime = System.currentTimeMillis() / 1000;
        s.driveType = "C1";
        s.remark = "";
        studentsOf(coachUid).add(s);
        return s;
    }

    /** The coach's student with this id, or null. */
    public synchronized Student student(int coachUid, int sid) {
        for (Student s : studentsOf(coachUid)) {
            if (s.sid == sid) {
                return s;
            }
        }
        return null;
    }

    private List<Student> studentsOf(int coachUid) {
        return students.computeIfAbsent(coachUid, k -> new ArrayList<Student>());
    }

    private Student byPhone(int coachUid, String phone) {
        for (Student s : studentsOf(coachUid)) {
            if (s.phone.equals(phone)) {
                return s;
            }
        }
        return null;
    }

    /** GET StudentOther/GetStudentCount (signed): [{class, count}] for the six stages. */
    private synchronized JSONObject count(Request request) {
        int[] counts = new int[6];
        for (Student s : studentsOf(request.getAccount().uid)) {
            counts[s.stage]++;
        }
        JSONArray data = new JSONArray();
        for (int stage = 0; stage < counts.length; stage++) {
            data.put(Reply.of("class", stage, "count", counts[stage]));
        }
        return Reply.ok(data);
    }

    /** GET StudentOther/GetStudentList (signed): class, page (from 1): {list, page, pagetotal}. */
    private synchronized JSONObject list(Request request) {
        int stage = request.intParam("class", -1);
        int page = Math.max(1, request.intParam("page", 1));
        List<Student> inStage = new ArrayList<Student>();
        for (Student s : studentsOf(request.getAccount().uid)) {
            if (s.stage == stage) {
                inStage.add(s);
            }
        }
        // The app groups rows under the index letter in the order they come, so they come sorted.
        final Map<Student, String> keys = new HashMap<Student, String>();
        for (Student s : inStage) {
            keys.put(s, sortKey(s.name));
        }
        inStage.sort((a, b) -> keys.get(a).equals(keys.get(b)) ? a.sid - b.sid : keys.get(a).compareTo(keys.get(b)));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(inStage.size(), page * PAGE_SIZE); i++) {
            Student s = inStage.get(i);
            list.put(Reply.of("uid", s.sid, "real_name", s.name, "phone", s.phone));
        }
        int pageTotal = Math.max(1, (inStage.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return Reply.ok(Reply.of("list", list, "page", page, "pagetotal", pageTotal));
    }

    /** Pinyin of the name; names not starting with a letter ("#" in the app) sort last. */
    private String sortKey(String name) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat);
            } catch (Exception e) {
                // not a Chinese character: kept as it is
            }
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toLowerCase());
        }
        boolean letter = pinyin.length() > 0 && pinyin.charAt(0) >= 'a' && pinyin.charAt(0) <= 'z';
        return (letter ? "0" : "1") + pinyin;
    }

    /** GET StudentOther/GetStudent: uid, sid. */
    private synchronized JSONObject get(Request request) {
        Student s = student(request.intParam("uid", -1), request.intParam("sid", -1));
        if (s == null) {
            return Reply.fail(0, "学员不存在");
        }
        return Reply.ok(Reply.of("uid", s.sid, "real_name", s.name, "phone", s.phone, "class", s.stage,
                "subject_two_hours", s.subjectTwoHours, "subject_three_hours", s.subjectThreeHours,
                "financial_status", s.financialStatus, "signup_time", String.valueOf(s.signupTime),
                "drive_type", s.driveType, "remark", s.remark));
    }

    /** GET StudentOther/ChangeClass: uid, sid, class. */
    private synchronized JSONObject changeClass(Request request) {
        Student s = student(request.intParam("uid", -1), request.intParam("sid", -1));
        int stage = request.intParam("class", -1);
        if (s == null) {
            return Reply.fail(0, "学员不存在");
        }
        if (stage < 0 || stage > 5) {
            return Reply.fail(0, "科目错误");
        }
        s.stage = stage;
        return Reply.ok("转科目成功", null);
    }

    /** GET StudentOther/DeleteStudent: uid, sid. */
    private synchronized JSONObject delete(Request request) {
        Student s = student(request.intParam("uid", -1), request.intParam("sid", -1));
        if (s == null) {
            return Reply.fail(0, "学员不存在");
        }
        studentsOf(request.intParam("uid", -1)).remove(s);
        return Reply.ok("删除成功", null);
    }

    /** POST StudentOther/EditStudent: uid, sid, name, phone, class, signup_time, financial_status, drive_type, remark. */
    private synchronized JSONObject edit(Request request) {
        int coachUid = request.intParam("uid", -1);
        Student s = student(coachUid, request.intParam("sid", -1));
        if (s == null) {
            return Reply.fail(0, "学员不存在");
        }
        Student other = byPhone(coachUid, request.param("phone") == null ? "" : request.param("phone"));
        if (other != null && other != s) {
            return Reply.fail(0, "该手机号的学员已存在");
        }
        String error = fill(s, request);
        return error != null ? Reply.fail(0, error) : Reply.ok("修改成功", null);
    }

    /** POST StudentOther/AddStudent: uid, name, phone, class, signup_time, financial_status, drive_type, remark. */
    private synchronized JSONObject add(Request request) {
        int coachUid = request.intParam("uid", -1);
        if (accounts.byUid(coachUid) == null) {
            return Reply.fail(0, "教练不存在");
        }
        if (byPhone(coachUid, request.param("phone") == null ? "" : request.param("phone")) != null) {
            return Reply.fail(0, "该手机号的学员已存在");
        }
        Student s = new Student(nextSid);
        String error = fill(s, request);
        if (error != null) {
            return Reply.fail(0, error);
        }
        nextSid++;
        studentsOf(coachUid).add(s);
        return Reply.ok("添加成功", Reply.of("uid", s.sid));
    }

    /** Sets the student's fields from the request; returns what is wrong, or null. */
    private String fill(Student s, Request request) {
        String name = request.param("name");
        String phone = request.param("phone");
        int stage = request.intParam("class", -1);
        // The app sends the date as shown ("yyyy-MM-dd") or as picked ("yyyy-M-d"), in its own time zone.
        String date = request.param("signup_time");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        ParsePosition end = new ParsePosition(0);
        Date signup = date == null ? null : format.parse(date, end);
        if (name == null || name.trim().isEmpty()) {
            return "请输入学员姓名";
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "请输入正确手机号码";
        }
        if (stage < 0 || stage > 5) {
            return "科目错误";
        }
        if (signup == null || end.getIndex() != date.length()) {
            return "请输入报名时间";
        }
        s.name = name.trim();
        s.phone = phone;
        s.stage = stage;
        s.signupTime = signup.getTime() / 1000;
        s.financialStatus = request.intParam("financial_status", 0) == 1 ? 1 : 0;
        s.driveType = request.param("drive_type") == null ? "" : request.param("drive_type");
        s.remark = request.param("remark") == null ? "" : request.param("remark");
        return null;
    }

    /** POST StudentOther/BatchImportStudent: uid, class, info = [{"phone","name"}, …]; data {fail}: names already there. */
    private synchronized JSONObject batchImport(Request request) throws Exception {
        int coachUid = request.intParam("uid", -1);
        int stage = request.intParam("class", -1);
        if (accounts.byUid(coachUid) == null) {
            return Reply.fail(0, "教练不存在");
        }
        if (stage < 0 || stage > 5) {
            return Reply.fail(0, "科目错误");
        }
        JSONArray info = new JSONArray(request.param("info") == null ? "[]" : request.param("info"));
        if (info.length() == 0) {
            return Reply.fail(0, "请选择要添加的学员");
        }
        StringBuilder fail = new StringBuilder();
        for (int i = 0; i < info.length(); i++) {
            JSONObject contact = info.getJSONObject(i);
            String name = contact.optString("name", "").trim();
            String phone = contact.optString("phone", "").trim();
            if (byPhone(coachUid, phone) != null) {
                fail.append(fail.length() > 0 ? "、" : "").append(name);
            } else {
                addStudent(coachUid, name, phone, stage);
            }
        }
        return Reply.ok("添加成功", Reply.of("fail", fail.toString()));
    }
}
