/*
 * Holds one global, mutable debug flag, switched on by default.
 */
package com.daltevio.imagepicker;

public class DebugConfig {
	public static boolean debug = true;
}
