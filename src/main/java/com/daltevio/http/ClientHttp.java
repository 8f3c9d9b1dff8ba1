/*
 * Sends GET and POST requests through one xUtils HttpUtils, prefixing each relative path with
 * ClientHttpConfig.BASE_URL. Overloads taking a List<Param> first append time and uid, then sign
 * the request: they join the absolute URL, the login token and every param in list order, MD5 the
 * string and add the digest as "sign". Cookies persist in a PreferencesCookieStore and requests
 * time out after 8 seconds. The signing overloads need InitApplication to return a non-null login
 * user.
 */
package com.daltevio.http;

import android.content.Context;

import com.daltevio.application.InitApplication;
import com.daltevio.model.Param;
import com.daltevio.util.COSLog;
import com.daltevio.util.MD5Util;
import com.daltevio.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;

public class ClientHttp {

	/**
	 * getInstance builds this from the first Context; the constructor is public, so other
	 * instances can also be made.
	 */
	private static ClientHttp httpClient = null;
	private Context context;
	private HttpUtils httpUtil;
	private PreferencesCookieStore preferencesCookieStore;

	public static ClientHttp getInstance(Context context) {
		if (httpClient == null) {
			httpClient = new ClientHttp(context);
		}
		return httpClient;
	}

	public ClientHttp(Context context) {
		this.context = context;
		preferencesCookieStore = new PreferencesCookieStore(context);
		// A fixed cookie added on every construction, so each new instance writes it into the
		// preferences-backed store again.
		BasicClientCookie newCookie = new BasicClientCookie("sample_cookie", "yl");
		newCookie.setDomain("cookie.example");
		newCookie.setPath("/");
		preferencesCookieStore.addCookie(newCookie);
		httpUtil = new HttpUtils();
		// 8 * 1000 ms gives an 8-second timeout.
		httpUtil.configTimeout(8 * 1000);
		httpUtil.configCookieStore(preferencesCookieStore);
	}

	public void get(String relativeUrl, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(relativeUrl), responseHandler);
	}

	public void get(String relativeUrl, RequestParams params, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	/**
	 * addGlobalParams appends to the caller's list, so reusing one list for a second call adds
	 * time and uid twice, and the duplicates also enter the signed string.
	 */
	public void get(String relativeUrl, List<Param> params, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.GET, getAbsoluteUrl(relativeUrl), getGetParams(params, relativeUrl), responseHandler);
	}

	public void post(String relativeUrl, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(relativeUrl), responseHandler);
	}

	public void post(String relativeUrl, RequestParams params, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	public void post(String relativeUrl, List<Param> params, RequestCallBack<String> responseHandler) {
		httpUtil.send(HttpRequest.HttpMethod.POST, getAbsoluteUrl(relativeUrl), getPostParams(params, relativeUrl), responseHandler);
	}

	/**
	 * Plain concatenation: "site/logout" becomes BASE_URL + "site/logout", so relative paths carry
	 * no leading slash.
	 */
	public String getAbsoluteUrl(String relativeUrl) {
		return ClientHttpConfig.BASE_URL + relativeUrl;
	}

	/**
	 * For params [a=1], after addGlobalParams the list is [a=1, time=T, uid=U], str is
	 * URL?token=K&a=1&time=T&uid=U, and its MD5 goes out as sign; the token enters only the signed
	 * string, not the query.
	 */
	public RequestParams getGetParams(List<Param> params, String relativeUrl) {
		addGlobalParams(params);
		RequestParams requestParams = new RequestParams();
		// Throws a NullPointerException if no user is logged in.
		String str = getAbsoluteUrl(relativeUrl) + "?token=" + InitApplication.getInstance().getLoginUser().getToken();
		for (int i = 0; i < params.size(); i++) {
			Param p = params.get(i);
			str = str + "&" + p.getKey() + "=" + p.getValue();
			requestParams.addQueryStringParameter(p.getKey(), p.getValue());
		}
		// Added after the loop, so sign is not part of the string it is computed from.
		requestParams.addQueryStringParameter("sign", MD5Util.getMD5String(str));
		COSLog.d("tag", getAbsoluteUrl(relativeUrl));
		return requestParams;
	}

	/**
	 * Same signing as getGetParams, but the values go in the request body.
	 */
	public RequestParams getPostParams(List<Param> params, String relativeUrl) {
		addGlobalParams(params);
		RequestParams requestParams = new RequestParams();
		String str = getAbsoluteUrl(relativeUrl) + "?token=" + InitApplication.getInstance().getLoginUser().getToken();
		for (int i = 0; i < params.size(); i++) {
			Param p = params.get(i);
			str = str + "&" + p.getKey() + "=" + p.getValue();
			requestParams.addBodyParameter(p.getKey(), p.getValue());
		}
		requestParams.addBodyParameter("sign", MD5Util.getMD5String(str));
		COSLog.d("tag", getAbsoluteUrl(relativeUrl));
		return requestParams;
	}

	private void addGlobalParams(List<Param> params) {
		// A stored offset in seconds added to local epoch seconds; local time 1000 with an offset
		// of 5 sends time "1005".
		long timeDifference = SharedPreferencesUtil.getTimeDifference(context);
		params.add(new Param("time", (System.currentTimeMillis() / 1000 + timeDifference) + ""));
		params.add(new Param("uid", InitApplication.getInstance().getLoginUser().getUserId() + ""));
	}

}
