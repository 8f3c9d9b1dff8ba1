/*
 * Holds the picker settings as static state: shared thumbnail display options and the maximum
 * number of pictures that may be picked.
 */
package com.daltevio.imagepicker;

import android.graphics.Bitmap;

import com.daltevio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Settings shared by the image picker and the picture grids.
 */
public class Config {

	/**
	 * Display options for picture thumbnails, both local ("file://" paths) and remote. Built when
	 * the class loads, so it is ready before the picker is ever opened.
	 */
	public static DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_pic_load_failure)
			.showImageOnFail(R.drawable.icon_pic_load_failure)
			.showImageOnLoading(R.drawable.icon_pic_loading)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(0))
			.build();

	// 最多可选择的图片数
	private static int limit;

	/**
	 * Must be called before ImagePickerActivity opens. The limit stays 0 until then, and with 0
	 * the picker refuses every selection. The value lasts for the life of the process.
	 */
	public static void setLimit(int limit) {
		Config.limit = limit;
	}

	public static int getLimit() {
		return limit;
	}

}
