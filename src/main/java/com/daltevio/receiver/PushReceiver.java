/*
 * Handles JPush broadcasts: every action is logged, and only custom messages lead to
 * notifyMessage, which shows a notification with a custom layout. notifyMessage takes the "action"
 * number from the message extras to pick a voice file and the activity to open. It reads the login
 * user's gender and notice settings, then posts the notification with that number as its ID.
 * onReceive stores the context and refreshes application before any branch, because notifyMessage
 * reads both fields. The NotificationManager is fetched once and kept in manager.
 */
package com.daltevio.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.daltevio.R;
import com.daltevio.activity.AppointmentActivity;
import com.daltevio.activity.FinancialManagementActivity;
import com.daltevio.activity.MessageActivity;
import com.daltevio.activity.MyPointsActivity;
import com.daltevio.activity.MyStudentActivity;
import com.daltevio.activity.SplashActivity;
import com.daltevio.application.InitApplication;
import com.daltevio.biz.Constants;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理从服务器获得的极光推送的消息类
 * 
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Also refreshed at the start of onReceive, so each broadcast sees the current login user.
	 */
	private InitApplication application = InitApplication.getInstance();
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must come first, because notifyMessage has no context parameter and reads this field.
		this.context = context;
		application = InitApplication.getInstance();
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[PushReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// The registration ID is only logged; nothing here stores it.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[PushReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[PushReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// The only branch that posts anything; the others only log.
			notifyMessage(bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[PushReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[PushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[PushReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[PushReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[PushReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[PushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// These two keys hold an int and a boolean, so they are read with matching getters;
			// every other key is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private NotificationManager manager;

	@SuppressWarnings("deprecation")
	private void notifyMessage(Bundle bundle) {
		String packageName = context.getPackageName();
		// Fetched on the first message and reused for later ones received by the same instance.
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		RemoteViews customerView = new RemoteViews(packageName,
				R.layout.customer_notitfication_layout);
		builder.setSmallIcon(R.drawable.ic_launcher);
		// Title and text stay empty because the visible content comes from customerView, which is
		// attached as the content view further down.
		builder.setContentText("");
		builder.setContentTitle("");
		customerView.setTextViewText(R.id.title,
				bundle.getString(JPushInterface.EXTRA_TITLE));
		customerView.setTextViewText(R.id.content,
				bundle.getString(JPushInterface.EXTRA_MESSAGE));
		// The current time in milliseconds is passed as text and shown as hour and minute, e.g.
		// 14:05.
		customerView.setTextViewText(R.id.time, TimeUtil.longToDate(System.currentTimeMillis() + "", "HH:mm"));

		// Stays 0 when the extras are empty, not JSON, or lack an integer "action". A value that
		// matches no FLAG_ case leaves raw at 0 and the intent on SplashActivity.
		int type = 0;
		String extraString = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (!PushUtil.isEmpty(extraString)) {
			try {
				JSONObject obj = new JSONObject(extraString);
				// For extras such as {"action":2}, type becomes 2, which also serves as the
				// notification ID.
				type = obj.getInt("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(context, SplashActivity.class);
		int raw = 0;
		String userSex;
		// 当未登录时,获取不到用户性别,所以生成默认性别
		if (application.getLoginUser() == null) {
			userSex = "男";
		} else {
			userSex = application.getLoginUser().getGender();
		}
		// 非女性用户使用女声提示音,女性用户使用男声提示音
		switch (type) {
		case Constants.FLAG_NEW_MESSAGE:
			if (!userSex.equals("女")) {
				raw = R.raw.sound_new_message_women;
			} else {
				raw = R.raw.sound_new_message_man;
			}
			intent = new Intent(context, MessageActivity.class);
			break;
		case Constants.FLAG_NEW_FINANCIAL:
			if (!userSex.equals("女")) {
				raw = R.raw.sound_new_financial_women;
			} else {
				raw = R.raw.sound_new_financial_man;
			}
			intent = new Intent(context, FinancialManagementActivity.class);
			break;
		case Constants.FLAG_NEW_COMMENT:
			if (!userSex.equals("女")) {
				raw = R.raw.sound_new_comment_women;
			} else {
				raw = R.raw.sound_new_comment_man;
			}
			intent = new Intent(context, MyPointsActivity.class);
			break;
		case Constants.FLAG_NEW_STUDENT:
			if (!userSex.equals("女")) {
				raw = R.raw.sound_new_student_women;
			} else {
				raw = R.raw.sound_new_student_man;
			}
			intent = new Intent(context, MyStudentActivity.class);
			break;
		case Constants.FLAG_NEW_APPOINTMENT:
			if (!userSex.equals("女")) {
				raw = R.raw.sound_new_appointment_women;
			} else {
				raw = R.raw.sound_new_appointment_man;
			}
			intent = new Intent(context, AppointmentActivity.class);
			break;
		}
		
		// 获取用户设置信息
		int uid = 0;
		if (application.getLoginUser() == null) {
			// Without a login user, the settings are looked up under uid 0.
			uid = 0;
		} else {
			uid = application.getLoginUser().getUserId();
		}
		boolean isDontDisturb = SharedPreferencesUtil.getNoticeSetting(context, uid, Constants.ITEM_DO_NOT_DISTURB);
		boolean isPlayVoice = SharedPreferencesUtil.getNoticeSetting(context, uid, Constants.ITEM_VOICE_NOTICE);
		boolean isPlayVibration = SharedPreferencesUtil.getNoticeSetting(context, uid, Constants.ITEM_VIBRATION_NOTICE);
		// 为真的话,表示勾上了免打扰
		if (!isDontDisturb) {
			// 设置用户通知提示音
			if (isPlayVoice) {
				// The sound is addressed as an app resource URI built from the package name and
				// the raw resource ID chosen above.
				builder.setSound(Uri.parse("android.resource://"
						+ packageName + "/" + raw));
			}
			if (isPlayVibration) {
				// 设置震动: 延迟1.5秒后振动1.5秒
				long[] pattern = { 1500, 1500 };
				builder.setVibrate(pattern);
			}
		}
		// 设置闪光
		builder.setLights(Color.GREEN, 3000, 3000);
		// Tapping the notification removes it from the shade.
		builder.setAutoCancel(true);
		// FLAG_ONE_SHOT lets this pending intent be sent only once. It opens the activity chosen
		// by the switch, or SplashActivity if no case matched.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				intent, PendingIntent.FLAG_ONE_SHOT);
		builder.setContent(customerView);
		builder.setContentIntent(pendingIntent);
		// 同类型的通知使用相同的ID,新通知会替换旧通知
		manager.notify(type, builder.build());
	}
}
