/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * the message center, each coach's messages with their read state (Message/list, Message/delete,
 * Message/IsRead), and the "message" count of unread ones that Message/IfNew reports.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi {

    static final int PAGE_SIZE = 10;

    private static final class Message {
        final int id;
        final String title;
        final String message;
        final long addTime;
        int status;

        Message(int id, String title, String message, long addTime) {
            this.id = id;
            this.title = title;
            this.message = message;
            this.addTime = addTime;
        }
    }

    /** Each coach's messages, newest first. */
    private final Map<Integer, List<Message>> messages = new HashMap<Integer, List<Message>>();
    private int nextId = 1;

    public MessageApi(BackendServer server) {
        server.signedRoute("Message/list", this::list);
        server.signedRoute("Message/delete", this::delete);
        server.signedRoute("Message/IsRead", this::isRead);
        server.counter("message", this::unread);
    }

    /** Sends the coach a message dated add_time (epoch seconds), read or not; returns its id. */
    public synchronized int addMessage(int uid, String title, String message, long addTime, boolean read) {
        List<Message> list = of(uid);
        Message m = new Message(nextId++, title, message, addTime);
        m.status = read ? 1 : 0;
        int at = 0;
        while (at < list.size() && list.get(at).addTime >= addTime) {
            at++;
        }
        list.add(at, m);
        return m.id;
    }

    /** The ids of the coach's messages, newest first. */
    public synchronized List<Integer> messageIds(int uid) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Message m : of(uid)) {
            ids.add(m.id);
        }
        return ids;
    }

    private synchronized int unread(int uid) {
        int n = 0;
        for (Message m : of(uid)) {
            if (m.status == 0) {
                n++;
            }
        }
        return n;
    }

    private List<Message> of(int uid) {
        return messages.computeIfAbsent(uid, k -> new ArrayList<Message>());
    }

    /** GET Message/list: page (1-based) → {page, pagetotal, result: [{id, status, message, title, add_time}]}. */
    private synchronized JSONObject list(Request request) throws Exception {
        List<Message> list = of(request.getAccount().uid);
        int page = Math.max(1, request.intParam("page", 1));
        int pageTotal = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            Message m = list.get(i);
            result.put(Reply.of("id", m.id, "status", m.status, "message", m.message,
                    "title", m.title, "add_time", m.addTime));
        }
        return Reply.ok(Reply.of("page", page, "pagetotal", pageTotal, "result", result));
    }

    /** POST Message/delete: id = comma list (title rows send 0). */
    private synchronized JSONObject delete(Request request) {
        Set<Integer> ids = new HashSet<Integer>();
        for (String id : String.valueOf(request.param("id")).split(",")) {
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                // empty pieces of the list
            }
        }
        List<Message> list = of(request.getAccount().uid);
        int before = list.size();
        list.removeIf(m -> ids.contains(m.id));
        if (list.size() == before) {
            return Reply.fail(0, "消息不存在");
        }
        return Reply.ok("删除成功", null);
    }

    /** POST Message/IsRead: id → the message is read. */
    private synchronized JSONObject isRead(Request request) {
        int id = request.intParam("id", -1);
        for (Message m : of(request.getAccount().uid)) {
            if (m.id == id) {
                m.status = 1;
                return Reply.ok(null);
            }
        }
        return Reply.fail(0, "消息不存在");
    }
}
