/*
 * Shared constants: storage paths under the SD path, integer codes for add/modify modes,
 * notification flags and settings items, share-target labels, the common image display options and
 * push tag and alias strings. The path constants are computed once, when the class loads, from
 * CommonUtil.getSDPath().
 */
package com.daltevio.biz;

import android.graphics.Bitmap;

import com.daltevio.R;
import com.daltevio.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public final class Constants {

	/**
	 * Every path below nests under this one, and each ends in "/" so plain concatenation forms the
	 * next directory.
	 */
	public static final String APP_ROOT_PATH = CommonUtil.getSDPath() + "/gxjk/";
	public static final String CACHE_PATH = APP_ROOT_PATH + "cache/";
	/**
	 * InitApplication uses this directory as the image loader's disk cache.
	 */
	public static final String CACHE_PHOTO_PATH = CACHE_PATH + "photo/";
	public static final String SKIN_PIC_PATH = APP_ROOT_PATH + "picture/";

	public static final int TYPE_ADD = 0;
	public static final int TYPE_MODIFY = 1;

	/**
	 * Distinct codes 0 to 4, so each can serve as a switch case.
	 */
	public static final int FLAG_NEW_MESSAGE = 0;
	public static final int FLAG_NEW_FINANCIAL = 1;
	public static final int FLAG_NEW_COMMENT = 2;
	public static final int FLAG_NEW_STUDENT = 3;
	public static final int FLAG_NEW_APPOINTMENT = 4;

	public static final int ITEM_DO_NOT_DISTURB = 0;
	public static final int ITEM_VOICE_NOTICE = 1;
	public static final int ITEM_VIBRATION_NOTICE = 2;

	public static final String FRIENDS = "朋友圈";
	public static final String SINA = "新浪";
	public static final String Wechat = "微信";
	public static final String QQ = "QQ";
	public static final String MESSAGE = "短信";

	/**
	 * Shows a transparent color while loading, on an empty URI and on failure, caches in memory
	 * and on disk, scales exactly to the target size and decodes as RGB_565 at 2 bytes per pixel
	 * instead of 4; a fade-in of 0 ms shows images at once.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.rgb_transparent).showImageOnFail(R.color.rgb_transparent).showImageOnLoading(R.color.rgb_transparent).resetViewBeforeLoading(false).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).build();

	/**
	 * These four strings are not final, so other code can reassign them at runtime.
	 */
	public static String NATIVE_PIC_PREFIX = "drawable_tag_";
	public static String JPUSH_TAG_USER = "test_user";
	public static String JPUSH_TAG_COACH = "test_coach";
	public static String JPUSH_ALIAS_PREFIX = "test_";

	public static class Config {
		/**
		 * A static final boolean, so checks against it are resolved at compile time.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

}
