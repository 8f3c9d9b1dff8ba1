/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * a coach account as the server keeps it.
 */
package com.daltevio.backend;

import org.json.JSONObject;

public class Account {

    public final int uid;
    /** Replaced at logout, so the old one no longer signs. */
    public volatile String token;
    public String account;
    public String phone;
    /** md5 hex (lower case) of the raw password. */
    public String passwordMd5;
    public String email = "";
    /** "男" or "女". */
    public String gender = "男";
    public String realName = "";
    public String portrait = "";
    public String username = "";
    public String signature = "";
    public String link = "";
    public String lastip = "";
    public String lasttime = "";

    Account(int uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** The user object the app's UserParser reads. */
    public JSONObject toUserJson() {
        return Reply.of("uid", uid, "token", token, "email", email, "lastip", lastip,
                "lasttime", lasttime, "link", link, "phone", phone, "gender", gender,
                "real_name", realName, "portrait", portrait, "username", username,
                "signature", signature);
    }
}
