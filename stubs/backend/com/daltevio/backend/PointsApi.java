/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * "my points", the students' comments on each coach with their stars and the coach's replies
 * (Student/Comments, Student/CommentAdd), the score and star shares computed from them, and the
 * "score" count of comments the coach has not listed yet.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsApi {

    static final int PAGE_SIZE = 10;

    private static final class Comment {
        final int id;
        final int studentId;
        final String appraisal;
        final int technical;
        final int services;
        final int speed;
        final long addTime;
        String reply;

        Comment(int id, int studentId, String appraisal, int technical, int services, int speed, long addTime) {
            this.id = id;
            this.studentId = studentId;
            this.appraisal = appraisal;
            this.technical = technical;
            this.services = services;
            this.speed = speed;
            this.addTime = addTime;
        }

        /** The comment's stars (0–5): its three marks (0–100 each) averaged, a star per 20. */
        int stars() {
            return Math.round((technical + services + speed) / 60f);
        }
    }

    /** A coach's average marks over all comments, each on 0–100. */
    public static final class Scores {
        public final int technical;
        public final int services;
        public final int speed;
        public final int overall;
        public final int comments;

        Scores(int technical, int services, int speed, int overall, int comments) {
            this.technical = technical;
            this.services = services;
            this.speed = speed;
            this.overall = overall;
            this.comments = comments;
        }
    }

    /** Each coach's comments, newest first. */
    private final Map<Integer, List<Comment>> comments = new HashMap<Integer, List<Comment>>();
    /** The highest comment id each coach has listed. */
    private final Map<Integer, Integer> seen = new HashMap<Integer, Integer>();
    private int nextId = 1;

    public PointsApi(BackendServer server) {
        server.signedRoute("Student/Comments", this::comments);
        server.signedRoute("Student/CommentAdd", this::commentAdd);
        server.counter("score", this::unseen);
    }

    /** A student's comment on the coach, marks 0–100, dated add_time (epoch seconds); returns its id. */
    public synchronized int addComment(int uid, int studentId, String appraisal, int technical, int services,
            int speed, long addTime) {
        List<Comment> list = of(uid);
        Comment c = new Comment(nextId++, studentId, appraisal, technical, services, speed, addTime);
        int at = 0;
        while (at < list.size() && list.get(at).addTime >= addTime) {
            at++;
        }
        list.add(at, c);
        return c.id;
    }

    /** The coach's reply to the comment, or null. */
    public synchronized String replyOf(int uid, int commentId) {
        Comment c = find(uid, commentId);
        return c == null ? null : c.reply;
    }

    public synchronized Scores scoresOf(int uid) {
        List<Comment> list = of(uid);
        int n = list.size();
        if (n == 0) {
            return new Scores(0, 0, 0, 0, 0);
        }
        int t = 0;
        int s = 0;
        int p = 0;
        for (Comment c : list) {
            t += c.technical;
            s += c.services;
            p += c.speed;
        }
        return new Scores(Math.round((float) t / n), Math.round((float) s / n), Math.round((float) p / n),
                Math.round((t + s + p) / (3f * n)), n);
    }

    private synchronized int unseen(int uid) {
        int last = seen.containsKey(uid) ? seen.get(uid) : 0;
        int n = 0;
        for (Comment c : of(uid)) {
            if (c.id > last) {
                n++;
            }
        }
        return n;
    }

    private List<Comment> of(int uid) {
        return comments.computeIfAbsent(uid, k -> new ArrayList<Comment>());
    }

    private Comment find(int uid, int commentId) {
        for (Comment c : of(uid)) {
            if (c.id == commentId) {
                return c;
            }
        }
        return null;
    }

    /** Whether the comment belongs in the tab: 1 all, 2 three stars or fewer, 3 four, 4 five. */
    private static boolean inTab(Comment c, int type) {
        switch (type) {
            case 2:
                return c.stars() <= 3;
            case 3:
                return c.stars() == 4;
            case 4:
                return c.stars() == 5;
            default:
                return true;
        }
    }

    /**
     * GET Student/Comments: type, page → {count: {comsum, data1 (score 0–100), data2 (≤3★ share),
     * data3 (4★), data4 (5★)}, result: {page, pagetotal, data: [comment…]}}.
     */
    private synchronized JSONObject comments(Request request) throws Exception {
        int uid = request.getAccount().uid;
        int type = request.intParam("type", 1);
        int page = Math.max(1, request.intParam("page", 1));
        List<Comment> all = of(uid);
        int[] byStars = new int[6];
        List<Comment> tab = new ArrayList<Comment>();
        for (Comment c : all) {
            byStars[c.stars()]++;
            if (inTab(c, type)) {
                tab.add(c);
            }
            if (c.id > (seen.containsKey(uid) ? seen.get(uid) : 0)) {
                seen.put(uid, c.id);
            }
        }
        int n = all.size();
        JSONObject count = Reply.of("comsum", n, "data1", scoresOf(uid).overall,
                "data2", share(byStars[0] + byStars[1] + byStars[2] + byStars[3], n),
                "data3", share(byStars[4], n), "data4", share(byStars[5], n));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(tab.size(), page * PAGE_SIZE); i++) {
            Comment c = tab.get(i);
            data.put(Reply.of("id", c.id, "add_time", c.addTime, "appraisal", c.appraisal,
                    "student_id", c.studentId, "technical", c.technical, "services", c.services,
                    "speed", c.speed, "evaluation", c.reply == null ? "" : Reply.of("content", c.reply)));
        }
        int pageTotal = Math.max(1, (tab.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return Reply.ok(Reply.of("count", count,
                "result", Reply.of("page", page, "pagetotal", pageTotal, "data", data)));
    }

    private static double share(int part, int total) {
        return total == 0 ? 0 : (double) part / total;
    }

    /** POST Student/CommentAdd: content, aid (comment id), sid (its student) → the reply is kept. */
    private synchronized JSONObject commentAdd(Request request) {
        String content = request.param("content");
        Comment c = find(request.getAccount().uid, request.intParam("aid", -1));
        if (c == null || c.studentId != request.intParam("sid", -1)) {
            return Reply.fail(0, "评论不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail(0, "回复内容不能为空");
        }
        if (c.reply != null) {
            return Reply.fail(0, "已回复过该评论");
        }
        c.reply = content;
        return Reply.ok("回复成功", null);
    }
}
