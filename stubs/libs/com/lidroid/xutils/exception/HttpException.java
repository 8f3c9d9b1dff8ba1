// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils.exception;

/**
 * A failed request: an HTTP status of 300 or more, or an IOException.
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	/**
	 * xUtils also carries an exception code for the HTTP status; this stub keeps only a message or
	 * a cause.
	 */
	public HttpException(Throwable cause) {
		super(cause);
	}
}
