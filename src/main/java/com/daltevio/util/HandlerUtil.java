/*
 * Supplies increasing integer ids and a Handler that forwards each message to a listener held only
 * through a weak reference, so a pending message does not keep the listener reachable.
 */
package com.daltevio.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {

	private static int mId = 0x01000000;

	public static final int generateId() {
		// Pre-increment, so the first id returned is 0x01000001, one above the start value.
		return ++mId;
	}

	public static class StaticHandler extends Handler {
		WeakReference<MessageListener> listener;

		public StaticHandler(MessageListener listener) {
			this.listener = new WeakReference<MessageListener>(listener);
		}

		public StaticHandler(Looper looper, MessageListener listener) {
			super(looper);
			this.listener = new WeakReference<MessageListener>(listener);
		}

		public StaticHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// 无参构造时没有监听
			MessageListener temp = listener == null ? null : listener.get();
			COSLog.i("Load", "StaticHandler.handleMessage listener=" + temp);
			if (temp != null)
				temp.handleMessage(msg);
		}
	}

	public static interface MessageListener {
		void handleMessage(Message msg);
	}

}
