/*
 * Keeps a process-wide stack of activities registered by callers, so that all of them can be
 * finished at once. getInstance creates the single shared object with new on its first call and
 * returns the same object afterwards.
 */
package com.daltevio.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Stack;

/**
 * 管理栈
 * 
 */

public class MHActivityManagerUtil extends Application {
	private static final String TAG = "MHActivityManagerUtil"; // 日志tag
	private static MHActivityManagerUtil instance; // 单例引用

	// 单例模式
	public static MHActivityManagerUtil getInstance() {
		if (instance == null) {
			instance = new MHActivityManagerUtil();
		}
		return instance;
	}

	private Stack<Activity> mList = new Stack<Activity>(); // 存放Activity的容器

	/**
	 * 添加一个Activity
	 */
	public void addActivity(Activity activity) {
		// The contains check rejects duplicates, so each activity appears in the stack at most
		// once.
		if (!mList.contains(activity)) {
			mList.add(activity);
			Log.d(TAG, "addActivity 总个数为: " + mList.size());
		} else {
			Log.d(TAG, "addActivity 已经存在");
		}

	}

	/**
	 * 删除一个Activity
	 */
	public void removeActivity(Activity activity) {
		mList.remove(activity);
		Log.d(TAG, " removeActivity 总个数为: " + mList.size());
	}

	/**
	 * 清空所有Activity
	 */
	public void clearActivities() {
		int i;
		try {
			i = mList.size() - 1;
		} catch (Exception e) {
			Log.e(TAG, "clearActivities e : " + e.getMessage());
			e.printStackTrace();
			return;
		}
		// Walks from top to bottom, finishing each non-null entry. Entries stay in the stack until
		// removeActivity is called for them.
		for (; i >= 0; i--) {
			Activity activity = mList.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Runs after the superclass handling and only requests a garbage collection.
		System.gc();
	}
}
