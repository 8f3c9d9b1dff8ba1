/*
 * Callback contract for a finished task: a success flag, error text and a result object.
 */
package com.daltevio.imagepicker;

public interface OnTaskResultListener {
	// 任务执行完以后回调
	void onResult(boolean success, String exception,Object object);
}
