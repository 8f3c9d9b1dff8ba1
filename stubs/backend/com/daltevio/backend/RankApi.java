/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * peer rank (AboutCar/Ranking). Coaches are ranked within their area by the marks their
 * comments give them (PointsApi) beside a small built-in set of peer coaches per area; the
 * "ranking" count is how many places the coach's rank has moved since the coach last looked.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

public class RankApi {

    /** The area a coach is placed in until told otherwise. */
    public static final String DEFAULT_AREA = "深圳市";

    /** One ranked coach: marks on 0–100. */
    private static final class Entry {
        final int coachId;
        final String username;
        final int technical;
        final int services;
        final int speed;
        final int overall;
        final int comments;

        Entry(int coachId, String username, int technical, int services, int speed, int overall, int comments) {
            this.coachId = coachId;
            this.username = username;
            this.technical = technical;
            this.services = services;
            this.speed = speed;
            this.overall = overall;
            this.comments = comments;
        }

        JSONObject toJson() {
            // compresum goes out on the 0–5 star scale (the app shows it × 20), the others on 0–100.
            return Reply.of("coach_id", coachId, "countCom", comments, "services", services,
                    "technical", technical, "compresum", Math.round(overall / 20f), "speed", speed,
                    "username", username);
        }
    }

    private final BackendServer server;
    /** The built-in peer coaches of each area. */
    private final Map<String, List<Entry>> peers = new LinkedHashMap<String, List<Entry>>();
    /** The area of each coach of this server. */
    private final Map<Integer, String> areas = new LinkedHashMap<Integer, String>();
    /** The rank each coach saw when last looking. */
    private final Map<Integer, Integer> seenRank = new HashMap<Integer, Integer>();

    public RankApi(BackendServer server) {
        this.server = server;
        peer(DEFAULT_AREA, 90001, "李教练", 92, 88, 90, 35);
        peer(DEFAULT_AREA, 90002, "王教练", 80, 86, 76, 21);
        peer(DEFAULT_AREA, 90003, "张教练", 70, 64, 72, 12);
        peer("广州市", 90011, "陈教练", 96, 90, 94, 40);
        peer("广州市", 90012, "刘教练", 84, 78, 80, 18);
        peer("广州市", 90013, "黄教练", 60, 66, 58, 9);
        server.signedRoute("AboutCar/Ranking", this::ranking);
        server.counter("ranking", this::moved);
    }

    private void peer(String area, int coachId, String username, int technical, int services, int speed,
            int comments) {
        peers.computeIfAbsent(area, k -> new ArrayList<Entry>()).add(new Entry(coachId, username, technical,
                services, speed, Math.round((technical + services + speed) / 3f), comments));
    }

    /** Places the coach in the area, e.g. "广州市". */
    public synchronized void setArea(int uid, String area) {
        areas.put(uid, area);
    }

    private String areaOf(int uid) {
        String area = areas.get(uid);
        return area == null ? DEFAULT_AREA : area;
    }

    /** The peers and this server's coaches of the area (the given coach included). */
    private List<Entry> entries(int uid) {
        String area = areaOf(uid);
        List<Entry> list = new ArrayList<Entry>();
        if (peers.containsKey(area)) {
            list.addAll(peers.get(area));
        }
        AccountApi accounts = server.getArea(AccountApi.class);
        PointsApi points = server.getArea(PointsApi.class);
        for (Integer coach : new ArrayList<Integer>(areas.keySet())) {
            if (coach != uid && area.equals(areas.get(coach))) {
                list.add(coachEntry(coach, accounts, points));
            }
        }
        list.add(coachEntry(uid, accounts, points));
        return list;
    }

    private static Entry coachEntry(int uid, AccountApi accounts, PointsApi points) {
        Account a = accounts.byUid(uid);
        String name = a == null ? "" : (a.realName.isEmpty() ? a.username : a.realName);
        PointsApi.Scores s = points == null ? null : points.scoresOf(uid);
        return s == null ? new Entry(uid, name, 0, 0, 0, 0, 0)
                : new Entry(uid, name, s.technical, s.services, s.speed, s.overall, s.comments);
    }

    /** The entries best first by the mark, then by more comments, then by coach id. */
    private static JSONArray sorted(List<Entry> entries, ToIntFunction<Entry> mark) {
        List<Entry> list = new ArrayList<Entry>(entries);
        list.sort(Comparator.comparingInt(mark).reversed()
                .thenComparing(Comparator.comparingInt((Entry e) -> e.comments).reversed())
                .thenComparingInt(e -> e.coachId));
        JSONArray array = new JSONArray();
        for (Entry e : list) {
            array.put(e.toJson());
        }
        return array;
    }

    /** The coach's 1-based place in the area by the overall mark. */
    private int rankOf(int uid, JSONArray byOverall) throws Exception {
        for (int i = 0; i < byOverall.length(); i++) {
            if (byOverall.getJSONObject(i).getInt("coach_id") == uid) {
                return i + 1;
            }
        }
        return byOverall.length();
    }

    private synchronized int moved(int uid) {
        try {
            Integer seen = seenRank.get(uid);
            return seen == null ? 0 : Math.abs(rankOf(uid, sorted(entries(uid), e -> e.overall)) - seen);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * GET AboutCar/Ranking → {compres, technicals, services, speeds: [{coach_id, countCom, services,
     * technical, compresum, speed, username}…] each best first, Rank: {area, compresum (0–100),
     * MyRank, RankSum}}.
     */
    private synchronized JSONObject ranking(Request request) throws Exception {
        int uid = request.getAccount().uid;
        if (!areas.containsKey(uid)) {
            areas.put(uid, DEFAULT_AREA);
        }
        List<Entry> entries = entries(uid);
        JSONArray compres = sorted(entries, e -> e.overall);
        int myRank = rankOf(uid, compres);
        seenRank.put(uid, myRank);
        Entry me = entries.get(entries.size() - 1);
        return Reply.ok(Reply.of("compres", compres,
                "technicals", sorted(entries, e -> e.technical),
                "services", sorted(entries, e -> e.services),
                "speeds", sorted(entries, e -> e.speed),
                "Rank", Reply.of("area", areaOf(uid), "compresum", me.overall, "MyRank", myRank,
                        "RankSum", entries.size())));
    }
}
