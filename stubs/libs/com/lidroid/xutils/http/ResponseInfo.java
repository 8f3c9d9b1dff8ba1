// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils.http;

/**
 * The reply handed to RequestCallBack.onSuccess; result is the body text.
 */
public class ResponseInfo<T> {

	/**
	 * xUtils also exposes the status code and headers; this stub holds only the result.
	 */
	public T result;
}
