/*
 * Reads the screen width from the context's resources, so unlike CommonUtil it needs no Activity.
 */
package com.daltevio.util;

import android.content.Context;

public class DeviceUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

}
