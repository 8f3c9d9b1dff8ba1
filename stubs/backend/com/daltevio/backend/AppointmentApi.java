/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * the appointment table (约车表). Each coach's slots, per person or per hour, with their booked
 * students and status; the day table, status changes, plans added or changed, unit prices, the
 * calendar marks and the home screen's "about" count (bookings the coach has not listed yet).
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppointmentApi {

    /** A student booked on a slot; new until the coach lists the slot's day. */
    public static class Booking {
        public final String realName;
        public final String phone;
        public final String school;
        boolean seen;

        Booking(String realName, String phone, String school) {
            this.realName = realName;
            this.phone = phone;
            this.school = school;
        }
    }

    /** One slot of a coach's table on one day. */
    public static class Slot {
        public final int id;
        public final boolean perHour;
        public int classId;
        public LocalDate day;
        public LocalTime start;
        public LocalTime end;
        /** The most students it takes (1 for a per-hour slot). */
        public int count;
        /** 1 underway, 2 paused (0, finished, is computed once the end has passed). */
        public int status = 1;
        public int totalHours;
        public int totalPrice;
        public final List<Booking> students = new ArrayList<Booking>();

        Slot(int id, boolean perHour) {
            this.id = id;
            this.perHour = perHour;
        }

        /** 0 finished once its end has passed, else the stored status. */
        public int status() {
            return LocalDateTime.of(day, end).isBefore(LocalDateTime.now()) ? 0 : status;
        }

        JSONObject toJson() {
            JSONArray details = new JSONArray();
            for (Booking b : students) {
                details.put(Reply.of("real_name", b.realName, "phone", b.phone, "schoolname", b.school));
            }
            return Reply.of("id", id, "count", count, "status", status(), "class", classId,
                    "start_time_str", start.format(HH_MM), "end_time_str", end.format(HH_MM),
                    "details", details);
        }
    }

    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter PLAN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The hourly price of subject 2 and 3 while a coach has set none. */
    private static final int[][] DEFAULT_UNIT_PRICES = {{2, 120}, {3, 150}};

    private final BackendServer server;
    private final Map<Integer, List<Slot>> slots = new HashMap<Integer, List<Slot>>();
    private final Map<Integer, Map<Integer, Integer>> unitPrices = new HashMap<Integer, Map<Integer, Integer>>();
    private int nextId = 1;

    public AppointmentApi(BackendServer server) {
        this.server = server;
        server.signedRoute("AboutCar/AbountDay", this::day);
        server.signedRoute("AboutCar/AboutState", this::state);
        server.route("AboutCar/GetUnitPrice", this::unitPrice);
        server.signedRoute("AboutCar/ResponsibleCar", request -> savePlan(request, false));
        server.signedRoute("AboutCar/HoursCar", request -> savePlan(request, true));
        server.signedRoute("AboutCar/GetCalendar", this::calendar);
        server.counter("about", this::newBookings);
    }

    /** Adds a slot (status 1) to the coach's table, as a plan the coach made. */
    public synchronized Slot addSlot(int uid, int classId, boolean perHour, LocalDate day, String start,
                                     String end, int count) {
        Slot slot = new Slot(nextId++, perHour);
        slot.classId = classId;
        slot.day = day;
        slot.start = LocalTime.parse(start, HH_MM);
        slot.end = LocalTime.parse(end, HH_MM);
        slot.count = count;
        slotsOf(uid).add(slot);
        return slot;
    }

    /** A student books the slot (from the students' side, which the coach app has no call for). */
    public synchronized void book(Slot slot, String realName, String phone, String school) {
        slot.students.add(new Booking(realName, phone, school));
    }

    /** The coach's slots (the live list). */
    public synchronized List<Slot> slotsOf(int uid) {
        return slots.computeIfAbsent(uid, k -> new ArrayList<Slot>());
    }

    /** Sets the coach's hourly price of the subject; 0 means none is set. */
    public synchronized void setUnitPrice(int uid, int classId, int price) {
        unitPrices.computeIfAbsent(uid, k -> new HashMap<Integer, Integer>()).put(classId, price);
    }

    private int unitPriceOf(int uid, int classId) {
        Map<Integer, Integer> prices = unitPrices.get(uid);
        if (prices != null && prices.containsKey(classId)) {
            return prices.get(classId);
        }
        for (int[] p : DEFAULT_UNIT_PRICES) {
            if (p[0] == classId) {
                return p[1];
            }
        }
        return 0;
    }

    private synchronized int newBookings(int uid) {
        int n = 0;
        for (Slot slot : slotsOf(uid)) {
            for (Booking b : slot.students) {
                if (!b.seen) {
                    n++;
                }
            }
        }
        return n;
    }

    private Slot slotById(int uid, int id) {
        for (Slot slot : slotsOf(uid)) {
            if (slot.id == id) {
                return slot;
            }
        }
        return null;
    }

    /** GET AboutCar/AbountDay: day (epoch seconds), type (0 per person, 1 per hour). */
    private synchronized JSONObject day(Request request) {
        String daySec = request.param("day");
        if (daySec == null) {
            return Reply.fail(0, "参数错误");
        }
        LocalDate day = Instant.ofEpochSecond(Long.parseLong(daySec.trim())).atZone(ZoneId.systemDefault()).toLocalDate();
        boolean perHour = request.intParam("type", 0) == 1;
        List<Slot> list = new ArrayList<Slot>();
        for (Slot slot : slotsOf(request.getAccount().uid)) {
            if (slot.day.equals(day) && slot.perHour == perHour) {
                list.add(slot);
            }
        }
        list.sort(Comparator.comparing((Slot s) -> s.start));
        // A subject's mark: the day holds bookings of it the coach has not seen; listed, they are seen.
        int[] marks = new int[4];
        JSONArray data = new JSONArray();
        for (Slot slot : list) {
            for (Booking b : slot.students) {
                if (!b.seen) {
                    marks[slot.classId] = 1;
                    b.seen = true;
                }
            }
            data.put(slot.toJson());
        }
        return Reply.of("error_no", 1, "msg", "成功", "data", data,
                "check", Reply.of("type1", marks[0], "type2", marks[2], "type3", marks[3]));
    }

    /** GET AboutCar/AboutState: id, state (1 underway, 2 paused). */
    private synchronized JSONObject state(Request request) {
        Slot slot = slotById(request.getAccount().uid, request.intParam("id", -1));
        int state = request.intParam("state", -1);
        if (slot == null) {
            return Reply.fail(0, "约车安排不存在");
        }
        if (state != 1 && state != 2) {
            return Reply.fail(0, "参数错误");
        }
        if (slot.status() == 0) {
            return Reply.fail(0, "此安排已经结束");
        }
        slot.status = state;
        return Reply.ok(null);
    }

    /** GET AboutCar/GetUnitPrice (unsigned): class (2/3), uid. */
    private synchronized JSONObject unitPrice(Request request) {
        int uid = request.intParam("uid", -1);
        if (server.getArea(AccountApi.class).byUid(uid) == null) {
            return Reply.fail(0, "用户不存在");
        }
        int price = unitPriceOf(uid, request.intParam("class", -1));
        if (price <= 0) {
            return Reply.fail(0, "未设置学时单价");
        }
        return Reply.ok(Reply.of("unit_price", price));
    }

    /**
     * POST AboutCar/ResponsibleCar (per person: count) and AboutCar/HoursCar (per hour: total_hours,
     * total_price): [id], class_id, start_time, end_time ("yyyy-MM-dd HH:mm"), days (1–7). Adds the
     * plan on each of the days from the start day on; with id, the slot itself takes the first day.
     */
    private synchronized JSONObject savePlan(Request request, boolean perHour) {
        int uid = request.getAccount().uid;
        int classId = request.intParam("class_id", -1);
        int days = request.intParam("days", 1);
        LocalDateTime start;
        LocalDateTime end;
        try {
            start = LocalDateTime.parse(request.param("start_time"), PLAN_TIME);
            end = LocalDateTime.parse(request.param("end_time"), PLAN_TIME);
        } catch (RuntimeException e) {
            return Reply.fail(0, "请选择训练时间");
        }
        if ((classId != 2 && classId != 3) || days < 1 || days > 7) {
            return Reply.fail(0, "参数错误");
        }
        if (!end.isAfter(start) || !end.toLocalDate().equals(start.toLocalDate())) {
            return Reply.fail(0, "结束时间应大于开始时间");
        }
        int count = 1;
        int hours = 0;
        int price = 0;
        if (perHour) {
            long minutes = Duration.between(start, end).toMinutes();
            hours = (int) (minutes / 60);
            price = hours * unitPriceOf(uid, classId);
            if (minutes % 60 != 0 || hours > 4) {
                return Reply.fail(0, "学时制约车时间安排应在4小时内的整学时");
            }
            if (price <= 0 || request.intParam("total_hours", -1) != hours
                    || request.intParam("total_price", -1) != price) {
                return Reply.fail(0, "学时或总价不符");
            }
        } else {
            count = request.intParam("count", 0);
            if (count < 1) {
                return Reply.fail(0, "请添加人数");
            }
        }
        Slot first = null;
        if (request.param("id") != null) {
            first = slotById(uid, request.intParam("id", -1));
            if (first == null || first.perHour != perHour) {
                return Reply.fail(0, "约车安排不存在");
            }
            if (!first.students.isEmpty()) {
                return Reply.fail(0, "此约车安排已有学员");
            }
        }
        for (int i = 0; i < days; i++) {
            Slot slot = i == 0 && first != null ? first : new Slot(nextId++, perHour);
            if (slot != first) {
                slotsOf(uid).add(slot);
            }
            slot.classId = classId;
            slot.day = start.toLocalDate().plusDays(i);
            slot.start = start.toLocalTime();
            slot.end = end.toLocalTime();
            slot.count = count;
            slot.totalHours = hours;
            slot.totalPrice = price;
        }
        return Reply.ok(null);
    }

    /** GET AboutCar/GetCalendar: type (1 per person, 2 per hour), class (2/3); the days with plans. */
    private synchronized JSONObject calendar(Request request) {
        boolean perHour = request.intParam("type", 1) == 2;
        int classId = request.intParam("class", -1);
        // isAbout 1: the day has plans; 2: and students booked on them.
        Map<LocalDate, Integer> marks = new TreeMap<LocalDate, Integer>();
        for (Slot slot : slotsOf(request.getAccount().uid)) {
            if (slot.perHour == perHour && slot.classId == classId) {
                int mark = slot.students.isEmpty() ? 1 : 2;
                Integer old = marks.get(slot.day);
                marks.put(slot.day, old == null ? mark : Math.max(old, mark));
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<LocalDate, Integer> e : marks.entrySet()) {
            data.put(Reply.of("date", e.getKey().toString(), "isAbout", e.getValue()));
        }
        return Reply.ok(data);
    }
}
