/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * accounts, login, server time, the app version check, registration with its address list and
 * SMS codes, finding a password, logout and the user's own edits (name, password, email, phone,
 * signature). Codes are kept per phone (no SMS leaves the machine; codeOf reads them).
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class AccountApi {

    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private int nextUid = 1;
    /** The app's versionName; any other value makes the app ask for an update. */
    private volatile String androidVersion = "1.0";
    /** The last code sent to each phone. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** The uuid handed out with each phone's register code. */
    private final Map<String, String> registerUuids = new HashMap<String, String>();
    /** Phones whose find-password code was verified and may set a new password once. */
    private final Set<String> verified = new HashSet<String>();
    /** uid → the new phone a User/phonecode code was sent to, bound when that code is verified. */
    private final Map<Integer, String> newPhones = new HashMap<Integer, String>();
    /** Provinces {id:"1".."n", name, data:[{id, name}]} as the register screen reads them. */
    private final JSONArray provinces = new JSONArray();
    private final Set<String> cityIds = new HashSet<String>();
    private final Random random = new Random();

    public AccountApi(BackendServer server) {
        addProvince("北京市", "北京市");
        addProvince("广东省", "广州市", "深圳市", "珠海市");
        addProvince("浙江省", "杭州市", "宁波市");
        addProvince("四川省", "成都市", "绵阳市");
        server.route("site/gettime", request -> Reply.of("time", System.currentTimeMillis() / 1000));
        server.route("site", this::login);
        server.route("site/checkversion", request -> Reply.of("android_version", androidVersion,
                "android_download", "http://" + request.getHost() + "/files/coach.apk"));
        server.route("Site/GetAddressList", request -> Reply.ok(provinces));
        server.route("Site/GetRegisterCode", this::registerCode);
        server.route("Site/Register", this::register);
        server.route("site/getcaptcha", this::captcha);
        server.route("site/verify", this::verify);
        server.route("site/forget", this::forget);
        server.signedRoute("site/logout", this::logout);
        server.signedRoute("User/NameEdit", this::nameEdit);
        server.signedRoute("User/PassEdit", this::passEdit);
        server.signedRoute("User/EmailEdit", this::emailEdit);
        server.signedRoute("User/SignatureEdit", this::signatureEdit);
        server.signedRoute("User/PhoneEdit", this::phoneEdit);
        server.signedRoute("User/phonecode", this::phoneCode);
        server.signedRoute("User/Verify", this::phoneVerify);
    }

    private void addProvince(String name, String... cities) {
        JSONArray list = new JSONArray();
        for (String city : cities) {
            String id = String.valueOf((provinces.length() + 1) * 100 + list.length() + 1);
            cityIds.add(id);
            list.put(Reply.of("id", id, "name", city));
        }
        provinces.put(Reply.of("id", String.valueOf(provinces.length() + 1), "name", name, "data", list));
    }

    /** Creates an account with a new uid and token; the password is the raw one. */
    public synchronized Account createAccount(String account, String phone, String password) {
        Account a = new Account(nextUid++, newToken());
        a.account = account;
        a.phone = phone;
        a.passwordMd5 = BackendServer.md5(password);
        a.username = account;
        accounts.put(a.uid, a);
        return a;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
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

    /** The last code sent to the phone (what its SMS would carry), or null. */
    public synchronized String codeOf(String phone) {
        return codes.get(phone);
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

    /** A new code of the given length for the phone, kept as its current one. */
    private String newCode(String phone, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(phone, code.toString());
        return code.toString();
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    /** POST Site/GetRegisterCode: phone → a 4-digit code; data is the uuid Register sends back. */
    private synchronized JSONObject registerCode(Request request) {
        String phone = request.param("phone");
        if (phone == null || phone.isEmpty()) {
            return Reply.fail(0, "请输入手机号码");
        }
        if (byAccountOrPhone(phone) != null) {
            return Reply.fail(2, "该手机号已注册，请直接登录");
        }
        newCode(phone, 4);
        String uuid = UUID.randomUUID().toString();
        registerUuids.put(phone, uuid);
        return Reply.ok("验证码已发送", uuid);
    }

    /** POST Site/Register: phone, name, code, password, repass (raw), sex (1/2), city_id, uuid. */
    private synchronized JSONObject register(Request request) {
        String phone = request.param("phone");
        String password = request.param("password");
        if (phone == null || byAccountOrPhone(phone) != null) {
            return Reply.fail(2, "该手机号已注册");
        }
        if (!codeMatches(phone, request.param("code")) || !request.param("uuid").equals(registerUuids.get(phone))) {
            return Reply.fail(2, "验证码错误");
        }
        if (password == null || password.length() < 6 || !password.equals(request.param("repass"))) {
            return Reply.fail(2, "两次密码不一致");
        }
        if (!cityIds.contains(request.param("city_id"))) {
            return Reply.fail(2, "请选择城市");
        }
        Account a = createAccount(phone, phone, password);
        a.realName = request.param("name") == null ? "" : request.param("name");
        a.gender = "2".equals(request.param("sex")) ? "女" : "男";
        codes.remove(phone);
        registerUuids.remove(phone);
        return Reply.ok("注册成功", Reply.of("uid", a.uid));
    }

    /** POST site/getcaptcha: phone of an account → a 6-digit code. */
    private synchronized JSONObject captcha(Request request) {
        String phone = request.param("phone");
        Account a = phone == null ? null : byAccountOrPhone(phone);
        if (a == null || !a.phone.equals(phone)) {
            return Reply.fail(2, "该手机号未注册");
        }
        newCode(phone, 6);
        verified.remove(phone);
        return Reply.ok("验证码已发送", null);
    }

    /** POST site/verify: phone, captcha; a match lets site/forget set the password once. */
    private synchronized JSONObject verify(Request request) {
        String phone = request.param("phone");
        if (!codeMatches(phone, request.param("captcha"))) {
            return Reply.fail(0, "验证码错误");
        }
        verified.add(phone);
        return Reply.ok("验证成功", null);
    }

    /** POST site/forget: phone (verified before), password (raw). */
    private synchronized JSONObject forget(Request request) {
        String phone = request.param("phone");
        String password = request.param("password");
        Account a = phone == null ? null : byAccountOrPhone(phone);
        if (a == null || !verified.contains(phone)) {
            return Reply.fail(0, "请先验证手机号码");
        }
        if (password == null || password.isEmpty()) {
            return Reply.fail(0, "请输入密码");
        }
        verified.remove(phone);
        codes.remove(phone);
        a.passwordMd5 = BackendServer.md5(password);
        return Reply.ok("重置密码成功", null);
    }

    /** POST site/logout (signed): the token is replaced, so the old one signs nothing more. */
    private synchronized JSONObject logout(Request request) {
        request.getAccount().token = newToken();
        return Reply.ok("退出成功", null);
    }

    /** POST User/NameEdit (signed): username. */
    private synchronized JSONObject nameEdit(Request request) {
        String username = request.param("username");
        if (username == null || username.isEmpty()) {
            return Reply.fail(0, "请输入昵称");
        }
        request.getAccount().username = username;
        return Reply.ok("修改昵称成功", Reply.of("username", username));
    }

    /** POST User/PassEdit (signed): oldpass, newpass (raw); the old one must match. */
    private synchronized JSONObject passEdit(Request request) {
        Account a = request.getAccount();
        String oldpass = request.param("oldpass");
        String newpass = request.param("newpass");
        if (oldpass == null || !a.passwordMd5.equalsIgnoreCase(BackendServer.md5(oldpass))) {
            return Reply.fail(0, "当前密码错误");
        }
        if (newpass == null || newpass.isEmpty()) {
            return Reply.fail(0, "请输入新密码");
        }
        a.passwordMd5 = BackendServer.md5(newpass);
        return Reply.ok("修改密码成功", null);
    }

    /** POST User/EmailEdit (signed): email. */
    private synchronized JSONObject emailEdit(Request request) {
        String email = request.param("email");
        if (email == null || !email.contains("@")) {
            return Reply.fail(0, "邮箱格式不正确");
        }
        request.getAccount().email = email;
        return Reply.ok("修改邮箱成功", Reply.of("email", email));
    }

    /** POST User/SignatureEdit (signed): signature. */
    private synchronized JSONObject signatureEdit(Request request) {
        String signature = request.param("signature");
        if (signature == null) {
            return Reply.fail(0, "请输入签名");
        }
        request.getAccount().signature = signature;
        return Reply.ok("修改签名成功", Reply.of("signature", signature));
    }

    /** POST User/PhoneEdit (signed): phone, the account's own → a 6-digit code to it. */
    private synchronized JSONObject phoneEdit(Request request) {
        if (!request.getAccount().phone.equals(request.param("phone"))) {
            return Reply.fail(2, "手机号码与账号不符");
        }
        newCode(request.param("phone"), 6);
        return Reply.ok("验证码已发送", null);
    }

    /** POST User/phonecode (signed): phone (the account's), newphone (unused) → a 6-digit code to newphone. */
    private synchronized JSONObject phoneCode(Request request) {
        Account a = request.getAccount();
        String newphone = request.param("newphone");
        if (!a.phone.equals(request.param("phone"))) {
            return Reply.fail(2, "手机号码与账号不符");
        }
        if (newphone == null || newphone.isEmpty() || byAccountOrPhone(newphone) != null) {
            return Reply.fail(2, "该手机号已被使用");
        }
        newCode(newphone, 6);
        newPhones.put(a.uid, newphone);
        return Reply.ok("验证码已发送", null);
    }

    /** POST User/Verify (signed): phone, identify; a match on the new phone binds it to the account. */
    private synchronized JSONObject phoneVerify(Request request) {
        Account a = request.getAccount();
        String phone = request.param("phone");
        if (!codeMatches(phone, request.param("identify"))) {
            return Reply.fail(0, "验证码错误");
        }
        if (phone.equals(newPhones.get(a.uid)) && byAccountOrPhone(phone) == null) {
            if (a.account.equals(a.phone)) {
                a.account = phone;
            }
            a.phone = phone;
            newPhones.remove(a.uid);
        }
        codes.remove(phone);
        return Reply.ok("验证成功", null);
    }
}
