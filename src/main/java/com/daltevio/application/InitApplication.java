/*
 * Holds the process-wide application object: onCreate stores the instance in a static field,
 * configures the shared image loader and starts JPush. It also caches the logged-in user, reading
 * it from the local database on first access and letting callers replace it later. getInstance
 * returns null until onCreate has run.
 */
package com.daltevio.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.daltevio.biz.Constants;
import com.daltevio.db.DbHandle;
import com.daltevio.model.User;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class InitApplication extends Application {

	/**
	 * Static so code without a Context can reach the application through getInstance.
	 */
	private static InitApplication mInitApplication;
	/**
	 * Null means not loaded yet, so the next getLoginUser call reads the database.
	 */
	private User loginUser;

	public static InitApplication getInstance() {
		return mInitApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before any other setup so getInstance is already non-null for work started from
		// here.
		mInitApplication = this;

		initImageLoader(getApplicationContext());

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
	
	public static void initImageLoader(Context context) {
		// Decodes at two below normal thread priority, keeps one size per image in memory, names
		// disk files by MD5 and serves the newest queued request first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).diskCache(new UnlimitedDiscCache(new File(Constants.CACHE_PHOTO_PATH))).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public User getLoginUser() {
		// If the database holds no user, findUser gives null, the cache stays null and each call
		// queries again.
		if (loginUser == null) {
			loginUser = DbHandle.getInstance(getApplicationContext()).findUser();
		}
		return loginUser;
	}

	/**
	 * Passing null clears the cache, so the next getLoginUser reloads from the database.
	 */
	public void setLoginUser(User loginUser) {
		this.loginUser = loginUser;
	}

}
