/*
 * Small Android helpers: exiting the app through MHActivityManagerUtil, screen metrics from an
 * Activity's default display, an email pattern check, folder creation and the external storage
 * path.
 */
package com.daltevio.util;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.regex.Pattern;

public class CommonUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 退出应用：结束所有已记录的Activity
	 */
	public static void appExit() {
		MHActivityManagerUtil.getInstance().clearActivities();
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getDeviceWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 邮箱格式是否正确
	 */
	public static boolean checkEmail(String email) {
		// email must not be null.
		return EMAIL.matcher(email).matches();
	}

	/**
	 * 创建文件夹（含上级目录）
	 */
	public static void createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			// Missing parent folders are created too; a path that already exists is left as it is.
			folder.mkdirs();
		}
	}

	/**
	 * SD卡根目录，末尾不带"/"
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

}
