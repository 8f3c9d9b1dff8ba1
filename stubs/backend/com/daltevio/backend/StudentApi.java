/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * the coach's platform students (车优里学员) with their stage records ("pro") and pay states:
 * Student/GetStudentCount, Student/GetJinduPage and Student/StudentStatus.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentApi {

    static final int PAGE_SIZE = 10;

    /** One stage record: class 0 体检, 1–4 科目一…四; status 0–4 (1 studying, 3 checked, 4 done). */
    public static class Pro {
        public final int id;
        public final int classId;
        public int status;
        public int studentStatus;
        public final long addTime;

        Pro(int id, int classId, int status, int studentStatus) {
            this.id = id;
            this.classId = classId;
            this.status = status;
            this.studentStatus = studentStatus;
            this.addTime = System.currentTimeMillis() / 1000;
        }

        JSONObject toJson() {
            return Reply.of("id", id, "class", classId, "status", status,
                    "student_status", studentStatus, "add_time", addTime);
        }
    }

    /** A platform student of one coach. */
    public static class Student {
        public final int uid;
        final int seq;
        public final String realName;
        public final String gender;
        public final String phone;
        public final String schoolName;
        public final String packageName;
        public final List<Pro> pros = new ArrayList<Pro>();

        Student(int uid, int seq, String realName, String gender, String phone, String schoolName, String packageName) {
            this.uid = uid;
            this.seq = seq;
            this.realName = realName;
            this.gender = gender;
            this.phone = phone;
            this.schoolName = schoolName;
            this.packageName = packageName;
        }

        Pro last() {
            return pros.isEmpty() ? null : pros.get(pros.size() - 1);
        }

        /** The stage the student is in: the class of the last record (体检 before any). */
        int stage() {
            return pros.isEmpty() ? 0 : last().classId;
        }

        /** 已领证: the last record is 科目四 done. */
        boolean licensed() {
            Pro p = last();
            return p != null && p.classId == 4 && p.status == 4;
        }

        JSONObject toJson() {
            JSONArray pro = new JSONArray();
            for (Pro p : pros) {
                pro.put(p.toJson());
            }
            return Reply.of("uid", uid, "phone", phone, "real_name", realName, "gender", gender,
                    "school_name", schoolName, "package_name", packageName, "pro", pro);
        }
    }

    private final Map<Integer, List<Student>> students = new HashMap<Integer, List<Student>>();
    /** Per coach: the highest student seq the coach has seen in the counts overview. */
    private final Map<Integer, Integer> seenSeq = new HashMap<Integer, Integer>();
    private int nextStudentUid = 1001;
    private int nextProId = 1;
    private int nextSeq = 1;

    public StudentApi(BackendServer server) {
        server.signedRoute("Student/GetStudentCount", this::count);
        server.signedRoute("Student/GetJinduPage", this::page);
        server.signedRoute("Student/StudentStatus", this::finishSubject);
        server.counter("student", this::newCount);
    }

    /** Adds a platform student to the coach (students join through the platform, not the app). */
    public synchronized Student addStudent(int coachUid, String realName, String gender, String phone,
                                           String schoolName, String packageName) {
        Student s = new Student(nextStudentUid++, nextSeq++, realName, gender, phone, schoolName, packageName);
        list(coachUid).add(s);
        return s;
    }

    /** Appends a stage record to the student (e.g. the platform moving the student on). */
    public synchronized Pro addPro(Student student, int classId, int status, int studentStatus) {
        Pro p = new Pro(nextProId++, classId, status, studentStatus);
        student.pros.add(p);
        return p;
    }

    public synchronized List<Student> students(int coachUid) {
        return new ArrayList<Student>(list(coachUid));
    }

    private List<Student> list(int coachUid) {
        return students.computeIfAbsent(coachUid, k -> new ArrayList<Student>());
    }

    /** Students added since the coach last looked at the counts. */
    private synchronized int newCount(int coachUid) {
        Integer seen = seenSeq.get(coachUid);
        int n = 0;
        for (Student s : list(coachUid)) {
            if (seen == null || s.seq > seen) {
                n++;
            }
        }
        return n;
    }

    /** GET Student/GetStudentCount: top level {con_total, alltotal, total_0…total_4}. */
    private synchronized JSONObject count(Request request) {
        int coachUid = request.getAccount().uid;
        int[] stage = new int[5];
        int studying = 0;
        int licensed = 0;
        int seen = 0;
        for (Student s : list(coachUid)) {
            seen = Math.max(seen, s.seq);
            if (s.licensed()) {
                licensed++;
            } else {
                studying++;
                stage[s.stage()]++;
            }
        }
        seenSeq.put(coachUid, seen);
        return Reply.of("con_total", studying, "alltotal", licensed, "total_0", stage[0],
                "total_1", stage[1], "total_2", stage[2], "total_3", stage[3], "total_4", stage[4]);
    }

    /**
     * GET Student/GetJinduPage: complete=yes (licensed) or class 0–4 with page (1-based), and search
     * (name or phone). data {data:[…], page, pagetotal}; without a page the whole list is one page.
     */
    private synchronized JSONObject page(Request request) {
        boolean complete = "yes".equals(request.param("complete"));
        int classId = request.intParam("class", 0);
        String search = request.param("search");
        List<Student> matched = new ArrayList<Student>();
        for (Student s : list(request.getAccount().uid)) {
            boolean inTab = complete ? s.licensed() : !s.licensed() && s.stage() == classId;
            if (inTab && (search == null || s.realName.contains(search) || s.phone.contains(search))) {
                matched.add(s);
            }
        }
        int size = request.param("page") == null ? Math.max(matched.size(), 1) : PAGE_SIZE;
        int pageTotal = Math.max(1, (matched.size() + size - 1) / size);
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(matched.size(), page * size); i++) {
            rows.put(matched.get(i).toJson());
        }
        return Reply.ok(Reply.of("data", rows, "page", Math.min(page, pageTotal), "pagetotal", pageTotal));
    }

    /**
     * GET Student/StudentStatus: id (pro id), studentid. The coach marks the student's current
     * subject finished: the record (status 1, not yet confirmed) goes to 3, awaiting the student.
     */
    private synchronized JSONObject finishSubject(Request request) {
        int proId = request.intParam("id", -1);
        int studentId = request.intParam("studentid", -1);
        for (Student s : list(request.getAccount().uid)) {
            Pro p = s.last();
            if (s.uid == studentId && p != null && p.id == proId && p.status == 1 && p.studentStatus == 0) {
                p.status = 3;
                return Reply.ok("操作成功", null);
            }
        }
        return Reply.fail(0, "操作失败");
    }
}
