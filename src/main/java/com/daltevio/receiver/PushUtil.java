/*
 * Tests strings for blankness; trimming makes a value such as "  " count as empty.
 */
package com.daltevio.receiver;

public class PushUtil {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

}
