/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * accounts, login, server time and the app version check.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountApi {

    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private int nextUid = 1;
    /** The app's versionName; any other value makes the app ask for an update. */
    private volatile String androidVersion = "1.0";

    public AccountApi(BackendServer server) {
        server.route("site/gettime", request -> Reply.of("time", System.currentTimeMillis() / 1000));
        server.route("site", this::login);
        server.route("site/checkversion", request -> Reply.of("android_version", androidVersion,
                "android_download", "http://" + request.getHost() + "/files/coach.apk"));
    }

    /** Creates an account with a new uid and token; the password is the raw one. */
    public synchronized Account createAccount(String account, String phone, String password) {
        Account a = new Account(nextUid++, UUID.randomUUID().toString().replace("-", ""));
        a.account = account;
        a.phone = phone;
        a.passwordMd5 = BackendServer.md5(password);
        a.username = account;
        accounts.put(a.uid, a);
        return a;
    }

    public synchronized Account byUid(int uid) {
        return accounts.get(uid);
    }

    /** The account whose account name or phone is the given text, or null. */
    public synchronized Account byAccountOrPhone(String name) {
        for (Account a : accounts.values()) {
            if (a.account.equals(name) || a.phone.equals(name)) {
                return a;
            }
        }
        return null;
    }

    public void setAndroidVersion(String version) {
        androidVersion = version;
    }

    /** Seed entries: {account, phone, password (raw)} and optionally the other user fields. */
    void seed(JSONArray list) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = createAccount(o.getString("account"), o.getString("phone"), o.getString("password"));
            a.email = o.optString("email", a.email);
            a.gender = o.optString("gender", a.gender);
            a.realName = o.optString("real_name", a.realName);
            a.portrait = o.optString("portrait", a.portrait);
            a.username = o.optString("username", a.username);
            a.signature = o.optString("signature", a.signature);
            a.link = o.optString("link", a.link);
        }
    }

    /** POST site: account (name or phone) and password (md5 hex of the raw one). */
    private JSONObject login(Request request) {
        String name = request.param("account");
        String password = request.param("password");
        synchronized (this) {
            Account a = name == null ? null : byAccountOrPhone(name);
            if (a == null) {
                return Reply.fail(-2, "该账号不存在，请先注册");
            }
            if (password == null || !a.passwordMd5.equalsIgnoreCase(password)) {
                return Reply.fail(-3, "密码错误，请重新输入或找回密码");
            }
            a.lastip = request.getRemoteIp();
            a.lasttime = String.valueOf(System.currentTimeMillis() / 1000);
            return Reply.ok("登录成功", a.toUserJson());
        }
    }
}
