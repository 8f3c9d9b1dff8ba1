/*
 * Public mutable holder pairing a width value with a height value.
 */
package com.daltevio.util;

public class DrSize {
	public int mWidth;
	public int mHeight;

	// 宽高
	public DrSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}
}
