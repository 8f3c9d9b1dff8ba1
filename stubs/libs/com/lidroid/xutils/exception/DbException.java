// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils.exception;

/**
 * A failed database operation of DbUtils.
 */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
