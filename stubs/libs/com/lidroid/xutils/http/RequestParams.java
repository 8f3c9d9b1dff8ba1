// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parameters of one request, kept in the order they were added (the server checks a signature
 * over them in that order). Query-string parameters go into the URL; body parameters into a form
 * body, or a multipart body once a File was added.
 */
public class RequestParams {

	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
	}

	/**
	 * xUtils keeps file parameters apart from text ones; this stub keeps both in one ordered list.
	 */
	public void addBodyParameter(String name, File file) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
	}

	/** Read by HttpUtils. */
	public List<Map.Entry<String, String>> getQueryStringParams() {
		return queryParams;
	}

	/** Read by HttpUtils; a value is a String or a File. */
	public List<Map.Entry<String, Object>> getBodyParams() {
		return bodyParams;
	}
}
