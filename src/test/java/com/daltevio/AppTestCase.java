/*
 * Runs each test against a BackendServer that is started once when the class loads and whose
 * address is published as the coach.baseUrl system property. Before every test the app's static
 * singletons and leftover animators are reset, and after it in-flight HTTP work is drained and
 * leftover windows are closed. Subclasses drive screens with click, text, drag and pull, and move
 * from one screen to the next with follow, which builds the activity a screen started from that
 * Intent. They wait on asynchronous replies with waitFor, which idles the main looper between
 * polls, and newCoach plus signIn give a backend account whose user is already stored, so a screen
 * built afterwards starts signed in.
 */
package com.daltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.application.InitApplication;
import com.daltevio.backend.Account;
import com.daltevio.backend.AccountApi;
import com.daltevio.backend.BackendServer;
import com.daltevio.db.DbHandle;
import com.daltevio.http.ClientHttp;
import com.daltevio.model.User;
import com.daltevio.parser.UserParser;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.MHActivityManagerUtil;
import com.lidroid.xutils.HttpUtils;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app in Robolectric against the backend replacement: one server per sandbox, which
 * ClientHttpConfig.BASE_URL points at through the coach.baseUrl property, and the app's singletons
 * cleared before each test, since Robolectric gives every test a new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Started during class initialisation, so a startup failure, rethrown unchecked, stops every
	 * test of the class.
	 */
	protected static final BackendServer server = startServer();
	/**
	 * Shared by all tests in the run so each coach's account name and phone differ;
	 * incrementAndGet is its only use.
	 */
	private static final AtomicInteger accountNo = new AtomicInteger();

	private static BackendServer startServer() {
		try {
			BackendServer s = new BackendServer(0);
			s.start();
			// The base URL is read only after start() and is published before any test code runs.
			System.setProperty("coach.baseUrl", s.getBaseUrl());
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void clearAppSingletons() throws Exception {
		// Each field is nulled through setStatic, so its first use in this test builds it again
		// for this test's application.
		setStatic(ClientHttp.class, "httpClient", null);
		setStatic(DbHandle.class, "dbHandle", null);
		setStatic(MHActivityManagerUtil.class, "instance", null);
		// nineoldandroids keeps running animators in thread statics: one left by an earlier test
		// stops the frames of every later animation.
		ValueAnimator.clearAllAnimations();
	}

	/**
	 * Lets the replies of the requests a test left running arrive while its screens still exist:
	 * delivered in the next test, they would act on windows that are gone. The screens' windows are
	 * then closed, so that what their threads (the banner's timer, image loads) post later lays out
	 * no view while the next test starts.
	 */
	@After
	public void deliverPendingRepliesAndCloseWindows() throws Exception {
		awaitReplies();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// removeView is passed true so each root view is removed now rather than through a posted
		// message that the next test would run.
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/** Waits until no request is in flight and every reply has been handled on the main looper. */
	protected static void awaitReplies() throws Exception {
		// HttpUtils keeps its worker pool in a private static EXECUTOR field, read here by
		// reflection; the cast is needed for getActiveCount and getQueue.
		Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		// A task handed to an idle worker is neither queued nor active until that worker wakes,
		// so the pool must stay idle for a while.
		long[] idleSince = {0};
		waitFor(() -> {
			// Any busy observation restarts the idle window.
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				idleSince[0] = 0;
				return false;
			}
			if (idleSince[0] == 0) {
				idleSince[0] = System.currentTimeMillis();
			}
			// True only after 100 ms of unbroken idleness: idle seen at 1000, busy at 1040 and
			// idle again at 1060 finishes no earlier than 1160.
			return System.currentTimeMillis() - idleSince[0] >= 100;
		});
		// A last idle runs callbacks that workers posted after waitFor's final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper's work due within the next ms milliseconds. */
	protected static void idleFor(long ms) {
		// Advances Robolectric's clock and runs what falls due, so delayed posts fire without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		// Searches from the decor view, so views anywhere in the window are found.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Builds the screen that {@code from} started last, which must be of the given type. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		return followController(from, type).get();
	}

	protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
		// getNextStartedActivity takes the Intent out of the shadow's record, so a started screen
		// can be followed only once; if nothing was started, the lookup throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() drives the screen through create, start, resume and visible with this Intent, so
		// its extras reach the new screen.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A finger drawn across the view in ten steps and lifted. */
	protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Every event shares down time t; moves fall at t+10 through t+100 and the up at t+120, so
		// dragging y from 200 to 100 moves through 190, 180 and so on to 100.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Scrolls the screen's pull list to its end (dy < 0) and drags it by dy past the footer or header. */
	protected static void pull(Activity screen, int dy) {
		// For example pull(screen, -300) first selects the last row, then drags from y 200 to y
		// -100; the 100 ms idle lets the selection lay out first.
		PullToRefreshListView view = screen.findViewById(R.id.mPullListView);
		ListView lv = view.getRefreshableView();
		if (dy < 0) {
			lv.setSelection(lv.getCount() - 1);
		}
		idleFor(100);
		drag(view, 100, 200, 100, 200 + dy);
		idleFor(500);
	}

	/** A new coach account on the backend, with password "123456". */
	protected static Account newCoach() {
		// n = 7 gives account coach7 and phone 13800000007; the suffix is padded to four digits,
		// so past 9999 the phone grows longer.
		int n = accountNo.incrementAndGet();
		return server.getArea(AccountApi.class).createAccount("coach" + n, "1380000" + String.format("%04d", n), "123456");
	}

	/** Stores the account's user as LoginActivity does after a login, so screens start signed in. */
	protected static User signIn(Account account) {
		User user = UserParser.parser(account.toUserJson().toString());
		// The login account name is set on the parsed user separately from the JSON before it is
		// saved.
		user.setAccount(account.account);
		DbHandle.getInstance(InitApplication.getInstance()).saveUser(user);
		return user;
	}

	/** Idles the main looper until the condition holds (HTTP replies arrive from worker threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		// The 10 s limit is wall-clock time; each round idles the looper, tests the condition,
		// then sleeps 20 ms so worker threads can post.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		fail("timed out waiting");
	}
}
