/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * the home screen and side menu: banners (Index/GetSlides), the tiles' badge counts (AboutCar/Info),
 * the new-message count (Message/IfNew) and feedback (Feedback/Feedback).
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeApi {

    /** The tiles' badges in the order AboutCar/Info lists them; each is a counter another area keeps. */
    private static final String[] BADGES = {"about", "ranking", "student", "financial", "score"};
    /** A 1x1 PNG, the banners' placeholder picture. */
    private static final String PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+P+/HgAFhAJ/wlseKgAAAABJRU5ErkJggg==";

    private final BackendServer server;
    /** Banners by slide type (11 home, 12 message notice): {ad_url, ad_target, ad_name}; "/…" is on this server. */
    private final Map<Integer, List<String[]>> slides = new HashMap<Integer, List<String[]>>();
    private final Map<Integer, List<String>> feedback = new HashMap<Integer, List<String>>();

    public HomeApi(BackendServer server) {
        this.server = server;
        try {
            Files.write(new File(server.getFilesDir(), "slide.png").toPath(), Base64.getDecoder().decode(PIXEL_PNG));
            Files.write(new File(server.getFilesDir(), "slide.html").toPath(),
                    "<html><body><h1>学车优惠活动</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        addSlide(11, "/files/slide.png", "/files/slide.html", "学车优惠活动");
        addSlide(11, "/files/slide.png", "", "教练招募");
        addSlide(12, "/files/slide.png", "", "学员通知");
        server.route("Index/GetSlides", this::getSlides);
        server.signedRoute("AboutCar/Info", this::info);
        server.signedRoute("Message/IfNew", request ->
                Reply.ok(server.count("message", request.getAccount().uid)));
        server.signedRoute("Feedback/Feedback", this::feedback);
    }

    /** Adds a banner of the slide type; an empty target makes it not open anything. */
    private synchronized void addSlide(int type, String imageUrl, String target, String name) {
        slides.computeIfAbsent(type, t -> new ArrayList<String[]>()).add(new String[]{imageUrl, target, name});
    }

    /** The feedback texts the coach has sent, oldest first. */
    public synchronized List<String> feedbackOf(int uid) {
        return new ArrayList<String>(feedback.getOrDefault(uid, new ArrayList<String>()));
    }

    /** GET Index/GetSlides, q: type. */
    private synchronized JSONObject getSlides(Request request) {
        JSONArray data = new JSONArray();
        for (String[] s : slides.getOrDefault(request.intParam("type", 0), new ArrayList<String[]>())) {
            data.put(Reply.of("ad_url", onServer(request, s[0]), "ad_target", onServer(request, s[1]), "ad_name", s[2]));
        }
        return Reply.ok(data);
    }

    private static String onServer(Request request, String url) {
        return url.startsWith("/") ? "http://" + request.getHost() + url : url;
    }

    /** GET AboutCar/Info (signed): [{action, count}] from the counters of the other areas. */
    private JSONObject info(Request request) {
        JSONArray data = new JSONArray();
        for (String action : BADGES) {
            data.put(Reply.of("action", action, "count", server.count(action, request.getAccount().uid)));
        }
        return Reply.ok(data);
    }

    /** POST Feedback/Feedback (signed): content. */
    private synchronized JSONObject feedback(Request request) {
        String content = request.param("content");
        if (content == null || content.isEmpty()) {
            return Reply.fail(0, "反馈内容不能为空");
        }
        feedback.computeIfAbsent(request.getAccount().uid, uid -> new ArrayList<String>()).add(content);
        return Reply.ok(null);
    }
}
