// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils lists more methods, such as PUT and DELETE; this stub has only these two.
		 */
		GET, POST
	}
}
