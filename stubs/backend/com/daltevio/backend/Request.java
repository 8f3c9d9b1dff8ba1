/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * one parsed request, params from the query string, then the body (form or multipart), in the order
 * they came; uploaded files are saved in the server's files folder and reachable under /files/.
 */
package com.daltevio.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Request {

    /** An uploaded file: its name as sent, where it is kept and the URL it is served back at. */
    public static class Upload {
        public final String fileName;
        public final File file;
        public final String url;

        Upload(String fileName, File file, String url) {
            this.fileName = fileName;
            this.file = file;
            this.url = url;
        }
    }

    private static final AtomicInteger fileCounter = new AtomicInteger();

    private final String method;
    private final String path;
    private final String host;
    private final String remoteIp;
    private final List<String[]> params = new ArrayList<String[]>();
    private final Map<String, Upload> files = new HashMap<String, Upload>();
    private Account account;

    Request(HttpExchange exchange, String path, File filesDir) throws IOException {
        this.method = exchange.getRequestMethod();
        this.path = path;
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = hostHeader != null ? hostHeader : "127.0.0.1:" + exchange.getLocalAddress().getPort();
        this.remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(type), filesDir);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String getMethod() {
        return method;
    }

    /** The path after /coach/, as received. */
    public String getPath() {
        return path;
    }

    /** The Host header, e.g. "127.0.0.1:8090". */
    public String getHost() {
        return host;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    /** All params as {name, value}, decoded, query first, then body, in received order. */
    public List<String[]> getParams() {
        return params;
    }

    /** The first value of the param, or null. */
    public String param(String name) {
        for (String[] p : params) {
            if (p[0].equals(name)) {
                return p[1];
            }
        }
        return null;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The uploaded file of the multipart field, or null. */
    public Upload file(String field) {
        return files.get(field);
    }

    /** The account a signed call was checked against (null on unsigned calls). */
    public Account getAccount() {
        return account;
    }

    void setAccount(Account account) {
        this.account = account;
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new String[]{decode(name), decode(value)});
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private void parseMultipart(byte[] body, String boundary, File filesDir) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
            }
            if (name != null) {
                if (fileName == null) {
                    params.add(new String[]{name, new String(content, StandardCharsets.UTF_8)});
                } else {
                    String saved = fileCounter.incrementAndGet() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                    File file = new File(filesDir, saved);
                    Files.write(file.toPath(), content);
                    files.put(name, new Upload(fileName, file, "http://" + host + "/files/" + saved));
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String header, String key) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
