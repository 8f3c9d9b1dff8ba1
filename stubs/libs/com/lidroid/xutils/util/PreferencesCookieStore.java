// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A cookie store kept in SharedPreferences, so cookies outlive the process. Each cookie is one
 * line "name TAB value TAB domain TAB path TAB expiry-millis", each field Uri-encoded; an empty
 * field stands for null (no expiry: a session cookie).
 */
public class PreferencesCookieStore implements CookieStore {

	/**
	 * xUtils keeps each cookie serialized under its own key; this stub keeps all cookies as text
	 * lines under one key.
	 */
	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String KEY_COOKIES = "cookies";

	private final SharedPreferences prefs;
	private final List<Cookie> cookies = new ArrayList<Cookie>();

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The xUtils store also drops expired cookies while loading; this stub loads every saved
		// line, expired or not.
		for (String line : prefs.getString(KEY_COOKIES, "").split("\n")) {
			if (line.length() == 0) {
				continue;
			}
			String[] f = line.split("\t", -1);
			BasicClientCookie cookie = new BasicClientCookie(decode(f[0]), decode(f[1]));
			cookie.setDomain(decode(f[2]));
			cookie.setPath(decode(f[3]));
			if (f[4].length() > 0) {
				cookie.setExpiryDate(new Date(Long.parseLong(f[4])));
			}
			cookies.add(cookie);
		}
	}

	/** Replaces a cookie of the same name, domain and path; an expired cookie only removes it. */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
			Cookie c = it.next();
			if (c.getName().equals(cookie.getName()) && same(lower(c.getDomain()), lower(cookie.getDomain()))
					&& same(c.getPath(), cookie.getPath())) {
				it.remove();
			}
		}
		if (!cookie.isExpired(new Date())) {
			cookies.add(cookie);
		}
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies);
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
			if (it.next().isExpired(date)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			save();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		for (Cookie c : cookies) {
			Date expiry = c.getExpiryDate();
			sb.append(encode(c.getName())).append('\t').append(encode(c.getValue())).append('\t')
					.append(encode(c.getDomain())).append('\t').append(encode(c.getPath())).append('\t')
					.append(expiry == null ? "" : String.valueOf(expiry.getTime())).append('\n');
		}
		prefs.edit().putString(KEY_COOKIES, sb.toString()).commit();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static String lower(String s) {
		return s == null ? null : s.toLowerCase(Locale.US);
	}

	private static String encode(String s) {
		return s == null ? "" : Uri.encode(s);
	}

	private static String decode(String s) {
		return s.length() == 0 ? null : Uri.decode(s);
	}
}
