/*
 * Passes debug and info messages unchanged to android.util.Log; it offers no other log levels.
 */
package com.daltevio.util;

import android.util.Log;

/**
 * 日志输出
 */
public class COSLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

}
