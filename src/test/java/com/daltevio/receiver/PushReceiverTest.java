/*
 * Sends the push library's broadcast intents through the application, so PushReceiver runs as the
 * manifest registers it, then inspects the NotificationManager shadow. Each custom message's JSON
 * "action" picks the notice id, the sound, and the screen the notice's PendingIntent opens;
 * opening that screen cancels the notice. send() idles the main looper so the receiver's work is
 * done before assertions, and open() fires a notice and builds the activity it starts. Sign-in
 * state, coach gender and the notice settings screen decide the voice and the vibration.
 */
package com.daltevio.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.AppointmentActivity;
import com.daltevio.activity.FinancialManagementActivity;
import com.daltevio.activity.MessageActivity;
import com.daltevio.activity.MyPointsActivity;
import com.daltevio.activity.MyStudentActivity;
import com.daltevio.activity.NoticeSettingActivity;
import com.daltevio.activity.SplashActivity;
import com.daltevio.backend.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push notices: the JPush stand-in's broadcasts reaching PushReceiver as the manifest registers it. */
public class PushReceiverTest extends AppTestCase {

	/**
	 * In Android's pattern format, the first value is the wait before vibrating and the second is
	 * how long to vibrate, both in milliseconds.
	 */
	private static final long[] VIBRATE = { 1500, 1500 };

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void send(Intent intent) {
		app().sendBroadcast(intent);
		// Robolectric delivers the broadcast through the main looper, so idling it is what makes
		// the receiver actually run before send returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A custom message as the push service delivers it; extra null leaves EXTRA_EXTRA out. */
	private static void message(String extra) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_TITLE, "新消息")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "学员张三预约了明天上午");
		// A null extra leaves the key out altogether, which is one of the cases
		// missingOrBrokenExtraCountsAsMessage covers.
		if (extra != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		}
		send(intent);
	}

	private static NotificationManager manager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notices() {
		return shadowOf(manager());
	}

	private static Uri sound(int raw) {
		// Builds the resource URI from the package name and the raw id, the same form the notice's
		// sound is compared against.
		return Uri.parse("android.resource://com.daltevio/" + raw);
	}

	private static String target(Notification n) {
		// The PendingIntent is not fired here: the shadow hands back the Intent it wraps, and its
		// component names the screen the notice would open.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** Fires the notice's PendingIntent and starts the screen it opens, as Android would. */
	private static Activity open(Notification n) throws Exception {
		n.contentIntent.send();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent's class is loaded by name and built through setup, so its create and
		// resume run and it can cancel the notice. asSubclass throws if the target is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void customMessageBecomesNoticeThatOpensMessageCenter() throws Exception {
		signIn(newCoach());
		message("{\"action\":0}");

		// Action 0 posts under notification id 0; the other tests show the id always equals the
		// action.
		Notification n = notices().getNotification(0);
		assertEquals(R.layout.customer_notitfication_layout, n.contentView.getLayoutId());
		// The RemoteViews are inflated into a throwaway parent so the texts they set can be read
		// back.
		View shown = n.contentView.apply(app(), new FrameLayout(app()));
		assertEquals("新消息", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals("学员张三预约了明天上午", ((TextView) shown.findViewById(R.id.content)).getText().toString());
		// The time text must be two digits, a colon and two digits, with no date or seconds.
		assertTrue(((TextView) shown.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals(sound(R.raw.sound_new_message_women), n.sound);
		assertArrayEquals(VIBRATE, n.vibrate);

		assertTrue(open(n) instanceof MessageActivity);
		// Once MessageActivity has started, notice 0 is gone.
		assertNull(notices().getNotification(0));
	}

	@Test
	public void eachActionHasItsNoticeSoundAndScreenWhichClearsIt() throws Exception {
		signIn(newCoach());
		Class<?>[] screens = { FinancialManagementActivity.class, MyPointsActivity.class,
				MyStudentActivity.class, AppointmentActivity.class };
		int[] sounds = { R.raw.sound_new_financial_women, R.raw.sound_new_comment_women,
				R.raw.sound_new_student_women, R.raw.sound_new_appointment_women };
		// Actions 1 to 4 index both arrays at action-1, and each notice posts under its own action
		// number as its id.
		for (int action = 1; action <= 4; action++) {
			message("{\"action\":" + action + "}");
			Notification n = notices().getNotification(action);
			assertEquals(sound(sounds[action - 1]), n.sound);
			assertEquals(screens[action - 1], open(n).getClass());
			assertNull(notices().getNotification(action));
		}
		// An action outside 0 to 4 still posts, under its own number (here 7), and opens
		// SplashActivity.
		message("{\"action\":7}");
		assertEquals(SplashActivity.class.getName(), target(notices().getNotification(7)));
	}

	@Test
	public void missingOrBrokenExtraCountsAsMessage() {
		// The four cases are a missing extra, a blank one, one that is not JSON, and an object
		// with no "action". All of them end up as action 0.
		for (String extra : new String[] { null, " ", "不是JSON", "{}" }) {
			// Clearing first makes size() count only the notice of this round.
			manager().cancelAll();
			message(extra);
			assertEquals(1, notices().size());
			assertEquals(MessageActivity.class.getName(), target(notices().getNotification(0)));
		}
	}

	@Test
	public void voiceFollowsGenderAndNoticeSettings() {
		// Before anyone signs in, the women's voice is used.
		message("{\"action\":3}");
		assertEquals("logged out", sound(R.raw.sound_new_student_women), notices().getNotification(3).sound);

		Account coach = newCoach();
		// A coach whose gender is "女" gets the _man sound, as the next assertion shows.
		coach.gender = "女";
		signIn(coach);
		message("{\"action\":3}");
		assertEquals(sound(R.raw.sound_new_student_man), notices().getNotification(3).sound);

		NoticeSettingActivity settings = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
		// The first click turns the voice off: the sound becomes null while the vibration pattern
		// stays.
		settings.findViewById(R.id.cb_voice_notice).performClick();
		message("{\"action\":3}");
		assertNull(notices().getNotification(3).sound);
		assertArrayEquals(VIBRATE, notices().getNotification(3).vibrate);

		settings.findViewById(R.id.cb_voice_notice).performClick();
		// With the voice back on, turning on do-not-disturb still clears both sound and vibration,
		// so it overrides the voice setting.
		settings.findViewById(R.id.cb_do_not_disturb).performClick();
		message("{\"action\":3}");
		assertNull(notices().getNotification(3).sound);
		assertNull(notices().getNotification(3).vibrate);
	}

	@Test
	public void otherActionsAreOnlyLogged() {
		signIn(newCoach());
		// None of these four actions is a custom message. Each one only writes a line under the
		// "JPush" log tag.
		send(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
		send(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5)
				.putExtra(JPushInterface.EXTRA_TITLE, "通知"));
		send(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5));
		send(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));

		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			log.append(item.msg).append('\n');
		}
		// Checking substrings of the joined log makes the test insensitive to order and to other
		// log lines; each line doubles as its own failure message.
		for (String line : new String[] { "Registration Id : reg-1", "通知的ID: 5", "用户点击打开了通知", "connected state change to true" }) {
			assertTrue(line, log.indexOf(line) >= 0);
		}
		// No notice is posted and no screen is started for any of these actions.
		assertEquals(0, notices().size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
