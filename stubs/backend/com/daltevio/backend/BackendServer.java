/*
 * Backend replacement server for this project: a small stand-in of the app's backend, serving the
 * paths the app calls under /coach/ from in-memory state on 127.0.0.1 only (nothing leaves the
 * machine), and uploaded files under /files/. Used by the tests and started by itself through main.
 */
package com.daltevio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One endpoint: gets the parsed request, returns the JSON reply. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    private static final class Route {
        final boolean signed;
        final Handler handler;

        Route(boolean signed, Handler handler) {
            this.signed = signed;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final File filesDir;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final List<Object> areas = new ArrayList<Object>();
    private final Map<String, Counter> counters = new HashMap<String, Counter>();
    /** Paths whose next request fails, see failNext. */
    private final Set<String> failingOnce = ConcurrentHashMap.newKeySet();
    private final AccountApi accounts;

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        filesDir = Files.createTempDirectory("coach-backend-files").toFile();
        http.createContext("/coach/", this::serveApi);
        http.createContext("/files/", this::serveFile);
        // The areas of endpoints: one line each.
        accounts = add(new AccountApi(this));
        add(new AppointmentApi(this));
        add(new MoneyApi(this));
        add(new StudentApi(this));
        add(new PackageApi(this));
        add(new OtherStudentApi(this));
        add(new CardApi(this));
        add(new MessageApi(this));
        add(new PointsApi(this));
        add(new RankApi(this));
        add(new HomeApi(this));
    }

    private <T> T add(T area) {
        areas.add(area);
        return area;
    }

    /** The area object of the given class, e.g. to set up its state in a test. */
    public <T> T getArea(Class<T> type) {
        for (Object area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    /** A per-coach count that one area keeps and another reports (the home screen's badges). */
    public interface Counter {
        int count(int uid);
    }

    /** Registers the count of the given name, e.g. "about", "ranking", "student", "financial", "score", "message". */
    public void counter(String name, Counter counter) {
        counters.put(name, counter);
    }

    /** The named count for the coach, 0 while no area keeps it. */
    public int count(String name, int uid) {
        Counter counter = counters.get(name);
        return counter == null ? 0 : counter.count(uid);
    }

    /** Registers an unsigned endpoint; paths match case-insensitively. */
    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(false, handler));
    }

    /** Registers an endpoint whose sign is checked (with the token of the uid param) before it runs. */
    public void signedRoute(String path, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(true, handler));
    }

    /** The next request to the path is answered 404, as when the network fails (e.g. for a test). */
    public void failNext(String path) {
        failingOnce.add(path.toLowerCase(Locale.ROOT));
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        filesDir.delete();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/coach/";
    }

    File getFilesDir() {
        return filesDir;
    }

    /** Reads {"accounts":[…]} and creates what it lists. */
    public void loadSeed(File seedFile) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        accounts.seed(seed.optJSONArray("accounts"));
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/coach/".length());
            Route route = routes.get(path.toLowerCase(Locale.ROOT));
            if (route == null || failingOnce.remove(path.toLowerCase(Locale.ROOT))) {
                send(exchange, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(exchange, path, filesDir);
            JSONObject reply;
            if (route.signed && !checkSign(request)) {
                reply = Reply.fail(-1, "签名错误");
            } else {
                try {
                    reply = route.handler.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.fail(0, "请求失败：" + e);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The app signs "http://" + host + "/coach/" + path + "?token=" + token + "&k=v" for each param
     * in order (the token never travels; it is found by uid) and sends md5 hex of that as "sign".
     */
    private boolean checkSign(Request request) {
        String sign = request.param("sign");
        Account account = accounts.byUid(request.intParam("uid", -1));
        if (sign == null || account == null) {
            return false;
        }
        StringBuilder str = new StringBuilder("http://").append(request.getHost()).append("/coach/")
                .append(request.getPath()).append("?token=").append(account.token);
        for (String[] p : request.getParams()) {
            if (!p[0].equals("sign")) {
                str.append('&').append(p[0]).append('=').append(p[1]);
            }
        }
        if (!md5(str.toString()).equalsIgnoreCase(sign)) {
            return false;
        }
        request.setAccount(account);
        return true;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            File file = new File(filesDir, name);
            if (name.isEmpty() || name.contains("/") || !file.isFile()) {
                send(exchange, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(name);
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Lower-case md5 hex of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Args: [port (default 8090)] [seed file]. Prints the base URL and serves until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BackendServer server = new BackendServer(port);
        if (args.length > 1) {
            server.loadSeed(new File(args[1]));
        }
        server.start();
        System.out.println(server.getBaseUrl());
    }
}
