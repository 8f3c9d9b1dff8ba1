/*
 * Drives the home screen, its side drawer and the screens reached from them under Robolectric,
 * against the local backend `server` that AppTestCase provides. Every test starts signed in as a
 * fresh coach, then seeds backend state such as badge counters, the advertised Android version or
 * a stale token. It then builds activities and asserts on their views, started intents, toasts and
 * dialogs. Backend replies arrive asynchronously, so the helpers call awaitReplies or waitFor
 * before asserting. sameVersion puts the advertised version back after each test, because one test
 * raises it and a later home() would then show the forced-update dialog.
 */
package com.daltevio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.*;
import com.daltevio.application.InitApplication;
import com.daltevio.backend.Account;
import com.daltevio.backend.AccountApi;
import com.daltevio.backend.BackendServer;
import com.daltevio.backend.HomeApi;
import com.daltevio.view.BannerView;
import com.daltevio.widget.DragLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home screen, its side menu and the menu's own screens (issue 6). */
public class HomeTest extends AppTestCase {

	/**
	 * The account signed in before each test; badge counters and stored feedback are keyed by its
	 * uid.
	 */
	private Account coach;

	/**
	 * Runs before every test, so every activity built afterwards finds a logged-in user; tests
	 * that need another state change the token or the login user afterwards.
	 */
	@Before
	public void signedIn() {
		coach = newCoach();
		signIn(coach);
	}

	/**
	 * Resets the advertised version to the app's own version, which the version screen shows as
	 * its current version, so no test leaves an update prompt behind for the next.
	 */
	@After
	public void sameVersion() {
		server.getArea(AccountApi.class).setAndroidVersion("1.0");
	}

	/** Gives this coach a badge count, keeping the owning area's counter for every other coach. */
	@SuppressWarnings("unchecked")
	private void badge(String name, int count) throws Exception {
		// Reads BackendServer's private counters map by reflection to capture the counter
		// registered under this name before server.counter replaces it.
		Field f = BackendServer.class.getDeclaredField("counters");
		f.setAccessible(true);
		// own is null when no counter was registered under the name; other coaches then count 0.
		BackendServer.Counter own = ((Map<String, BackendServer.Counter>) f.get(server)).get(name);
		// Copies the uid into a local so the lambda compares against this coach's uid even if the
		// field is reassigned later.
		int uid = coach.uid;
		// For example, badge("ranking", 3) makes the counter answer 3 for this coach and the
		// earlier count, or 0, for every other uid.
		server.counter(name, u -> u == uid ? count : own == null ? 0 : own.count(u));
	}

	/**
	 * Starts the home screen, handling the replies to onCreate's requests before it goes on: the
	 * banner's timer thread posts page numbers every 5 s, and one posted before the slides' reply
	 * is handled would jump the pager back while Robolectric never ends its scroll.
	 */
	private static MasterActivity home() throws Exception {
		ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).create();
		awaitReplies();
		// The second awaitReplies handles anything sent by the later lifecycle steps, so callers
		// get a settled screen.
		MasterActivity home = controller.start().postCreate(null).resume().visible().get();
		awaitReplies();
		return home;
	}

	/** Clicks the row as a tap does; returns the intent it started, or null. */
	private static Intent click(Activity activity, AdapterView<?> list, int position) {
		// Binds a fresh row from the adapter and passes it as the clicked view, so the click does
		// not depend on laid-out children; getNextStartedActivity takes the intent off the
		// shadow's queue, so each click sees only what it started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String name(Intent intent) {
		// Passes null through, so a click that started nothing fails its assertEquals rather than
		// throwing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * Picks out the custom update dialog by its dialog_content view, apart from the AlertDialog
	 * prompts that ShadowAlertDialog tracks; dialogs no longer showing are skipped.
	 */
	private static Dialog forcedUpdateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.dialog_content) != null) {
				return d;
			}
		}
		return null;
	}

	/** Threads now running a banner's timer. */
	private static long bannerTimers() {
		// Matches any frame of an inner or anonymous BannerView class (name prefix "BannerView$");
		// the count covers every thread in the JVM, so callers compare it before and after rather
		// than expecting a fixed number.
		return Thread.getAllStackTraces().values().stream().filter(frames -> Arrays.stream(frames)
				.anyMatch(f -> f.getClassName().startsWith(BannerView.class.getName() + "$"))).count();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void homeShowsBannerBadgesAndMarkAndOpensTiles() throws Exception {
		// Counters get 2 through 7 in this order: about 2, ranking 3, student 4, financial 5,
		// score 6, message 7.
		String[] actions = {"about", "ranking", "student", "financial", "score", "message"};
		for (int i = 0; i < actions.length; i++) {
			badge(actions[i], i + 2);
		}
		MasterActivity home = home();

		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gv_main);
		List<String> badges = new ArrayList<String>();
		// The grid has eight tiles; each getView call with a null convertView builds a fresh row.
		for (int i = 0; i < 8; i++) {
			TextView mark = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_notice_mark);
			// A hidden mark is recorded as "" so list positions line up with tile positions.
			badges.add(mark.getVisibility() == View.VISIBLE ? mark.getText().toString() : "");
		}
		// Tiles 0, 1, 3, 4 and 6 carry the counts 2 to 6, and tiles 2, 5 and 7 carry none;
		// message's 7 appears on no tile, and only the menu button's mark is checked while it is
		// set.
		assertEquals(Arrays.asList("2", "3", "", "4", "5", "", "6", ""), badges);
		// The menu mark is looked up through the menu button's parent, where it sits as a sibling.
		View bar = (View) home.findViewById(R.id.iv_menu).getParent();
		assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_menu_mark).getVisibility());

		// the banner: the slide with a target opens it in the web screen, the other does nothing
		BannerView banner = (BannerView) home.findViewById(R.id.bannerView);
		ViewPager pager = banner.getBannerPager();
		// The adapter reports Integer.MAX_VALUE pages so the banner can scroll endlessly; the loop
		// below visits only the pages the pager has actually created.
		assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
		assertEquals(banner.getLayoutParams().height, pager.getLayoutParams().height);
		// Counts the slides whose click started an activity; the check after the loop needs at
		// least one slide that opens a page and at least one that does not.
		int opened = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.image).performClick();
			Intent web = shadowOf(home).getNextStartedActivity();
			if (web != null) {
				opened++;
				assertEquals(PublicWebActivity.class.getName(), name(web));
				assertEquals("学车优惠活动", web.getStringExtra("title"));
				assertEquals("http://127.0.0.1:" + server.getPort() + "/files/slide.html", web.getStringExtra("html"));
			}
		}
		assertTrue(opened > 0 && opened < pager.getChildCount());

		// Screens in tile order, position 0 to 7.
		Class<?>[] screens = {AppointmentActivity.class, RankActivity.class, OtherStudentActivity.class,
				MyStudentActivity.class, FinancialManagementActivity.class, StudyPackageMeActivity.class,
				MyPointsActivity.class, MyMicroCardActivity.class};
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), name(click(home, grid, i)));
		}

		// Only ACTION_DOWN is dispatched. The first Back shows the press-again toast and keeps the
		// screen, and the second Back finishes it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// the screen goes and its banner's timer thread ends
		long timers = bannerTimers();
		// Detaching the decor view is the step this test expects to end the banner's timer; the
		// wait is for one thread fewer than before, because other threads may still be running
		// banner timers.
		home.getWindowManager().removeViewImmediate(home.getWindow().getDecorView());
		waitFor(() -> bannerTimers() == timers - 1);
	}

	/**
	 * The version check runs in two places: the version screen answers with a toast or an
	 * AlertDialog prompt, and the home screen answers with a forced-update dialog.
	 */
	@Test
	public void versionCheckOnHomeAndVersionScreen() throws Exception {
		// the app's own version: the home screen shows nothing, the version screen says so
		home();
		assertNull(forcedUpdateDialog());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("当前版本为最新版本", checkOnVersionScreen());

		// Advertising 1.1 against the app's 1.0 makes the version screen show a prompt dialog
		// instead of a toast, so checkOnVersionScreen returns "".
		server.getArea(AccountApi.class).setAndroidVersion("1.1");
		assertEquals("", checkOnVersionScreen());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本v1.1，请及时更新！", shadowOf(prompt).getMessage().toString());

		MasterActivity home = home();
		Dialog forced = forcedUpdateDialog();
		assertEquals("检查到新版本v1.1，你需要先更新应用才能继续使用哟！",
				((TextView) forced.findViewById(R.id.dialog_content)).getText().toString());
		// The latest AlertDialog is still the version screen's prompt, which shows that home used
		// its own dialog rather than an AlertDialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt);
		// Confirming starts an ACTION_VIEW intent for the apk on the local server.
		forced.findViewById(R.id.dialog_ensure).performClick();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/files/coach.apk", download.getDataString());
		// Cancelling finishes home, so the app cannot be used without updating.
		forced.findViewById(R.id.dialog_cancel).performClick();
		assertTrue(home.isFinishing());
	}

	/** Taps 检查更新 on VersionIntroductionActivity; returns the toast it shows, or "". */
	private static String checkOnVersionScreen() throws Exception {
		// Clears earlier toasts so a stale one is not mistaken for this check's answer.
		ShadowToast.reset();
		VersionIntroductionActivity screen = Robolectric.buildActivity(VersionIntroductionActivity.class).setup().get();
		// The label shows the installed version whatever the backend advertises.
		assertEquals("当前版本：1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
		screen.findViewById(R.id.tv_check_update).performClick();
		awaitReplies();
		String toast = ShadowToast.getTextOfLatestToast();
		return toast == null ? "" : toast;
	}

	/** Lets the drawer's slide run, frame by frame. */
	private static void slide(DragLayout dl) {
		// Fifty frames of 20 ms give one second of simulated time; computeScroll is called after
		// each idle to step the layout's scroller as a drawn frame would.
		for (int i = 0; i < 50; i++) {
			idleFor(20);
			dl.computeScroll();
		}
	}

	/**
	 * The drawer opens by the menu button and by a drag, and Back closes it instead of leaving the
	 * screen.
	 */
	@Test
	public void drawerOpensAndItsRowsOpenTheirScreens() throws Exception {
		MasterActivity home = home();
		DragLayout dl = (DragLayout) home.findViewById(R.id.dl);
		home.findViewById(R.id.iv_menu).performClick();
		slide(dl);
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		slide(dl);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertFalse(home.isFinishing());
		// A drag from x=20 to x=300 at y=300, a horizontal swipe from near the left edge.
		drag(dl, 20, 300, 300, 300);
		slide(dl);
		assertEquals(DragLayout.Status.Open, dl.getStatus());

		ListView menu = (ListView) home.findViewById(R.id.lv_menu);
		// a recycled icon row bound to 在线反馈, which has none, loses the icon
		View iconRow = menu.getAdapter().getView(5, null, menu);
		// Row 5 has an icon; reusing it as convertView for row 9 checks that binding clears the
		// left compound drawable (index 0) for a row without one.
		View row = menu.getAdapter().getView(9, iconRow, menu);
		assertNull(((TextView) row.findViewById(R.id.tv_menu)).getCompoundDrawables()[0]);
		Class<?>[] screens = {AboutUsActivity.class, ServiceActivity.class, ServiceInfoActivity.class,
				RecommendActivity.class, null, IndividualCenterActivity.class, MessageActivity.class,
				NoticeSettingActivity.class, FeedBackActivity.class, VersionIntroductionActivity.class};
		// Menu positions start at 1 because row 0 is the header; the null entry (position 5)
		// starts an ACTION_DIAL intent instead of a screen.
		List<Intent> started = new ArrayList<Intent>();
		for (int i = 0; i < screens.length; i++) {
			Intent intent = click(home, menu, i + 1);
			started.add(intent);
			if (screens[i] == null) {
				assertEquals(Intent.ACTION_DIAL, intent.getAction());
				assertEquals("tel:4000000000", intent.getDataString());
			} else {
				assertEquals(screens[i].getName(), name(intent));
			}
		}

		// The recorded intents are reused so each screen is built the way the menu launched it.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started.get(0)).setup().get();
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, started.get(1)).setup().get();
		assertEquals("服务指标", ((TextView) service.findViewById(R.id.title_center)).getText().toString());
		ListView terms = (ListView) service.findViewById(R.id.lv_service);
		assertEquals(9, terms.getCount());
		assertEquals("1、服务态度：", ((TextView) terms.getAdapter().getView(1, null, terms)).getText().toString());
		// The agreement screen loads a bundled asset, not a page from the backend.
		ServiceInfoActivity agreement = Robolectric.buildActivity(ServiceInfoActivity.class, started.get(2)).setup().get();
		assertEquals("file:///android_asset/service.html",
				shadowOf((WebView) agreement.findViewById(R.id.wv_service)).getLastLoadedUrl());
	}

	/**
	 * An empty field is refused with a toast before anything is sent; a sent message clears the
	 * field and is stored once for this coach.
	 */
	@Test
	public void feedbackReachesTheBackendAndClearsTheField() throws Exception {
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = (EditText) screen.findViewById(R.id.et_content);
		screen.findViewById(R.id.tv_commit).performClick();
		awaitReplies();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

		content.setText("希望增加夜间练车时段");
		screen.findViewById(R.id.tv_commit).performClick();
		awaitReplies();
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", content.getText().toString());
		assertEquals(Arrays.asList("希望增加夜间练车时段"), server.getArea(HomeApi.class).feedbackOf(coach.uid));
	}

	private static NoticeSettingActivity noticeSettings() {
		return Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
	}

	/** The three switches, do-not-disturb, voice and vibration: on/off, and whether disabled. */
	private static String switches(Activity screen) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[]{R.id.cb_do_not_disturb, R.id.cb_voice_notice, R.id.cb_vibration_notice}) {
			CompoundButton b = (CompoundButton) screen.findViewById(id);
			sb.append(b.isChecked() ? "on" : "off").append(b.isEnabled() ? " " : "(disabled) ");
		}
		// Each entry ends with a separator, so the trailing space is trimmed.
		return sb.toString().trim();
	}

	/**
	 * Defaults are do-not-disturb off, voice on and vibration on. Turning do-not-disturb on
	 * disables the other two switches but keeps their values, and turning it off enables them
	 * again.
	 */
	@Test
	public void noticeSettingsAreKeptPerUser() {
		NoticeSettingActivity screen = noticeSettings();
		assertEquals("off on on", switches(screen));
		screen.findViewById(R.id.cb_voice_notice).performClick();
		screen.findViewById(R.id.cb_do_not_disturb).performClick();
		assertEquals("on off(disabled) on(disabled)", switches(screen));
		// A new instance reads the saved state, which shows the change outlived the screen.
		screen.finish();

		screen = noticeSettings();
		assertEquals("on off(disabled) on(disabled)", switches(screen));
		screen.findViewById(R.id.cb_do_not_disturb).performClick();
		assertEquals("off off on", switches(screen));

		// A second coach becomes the login user and sees the defaults, so settings are stored per
		// user.
		InitApplication.getInstance().setLoginUser(signIn(newCoach()));
		assertEquals("off on on", switches(noticeSettings()));
	}

	@Test
	public void webPageLoadsItsUrlOrTheErrorPage() {
		String page = "http://127.0.0.1:" + server.getPort() + "/files/slide.html";
		assertEquals(page, loaded(page));
		// Replacing "slide" with "gone" names a file the server lacks, so the bundled 404 page is
		// loaded instead.
		assertEquals("file:///android_asset/404.html", loaded(page.replace("slide", "gone")));
	}

	@Test
	public void webPageKeepsFilesToThemselvesAnswersItsCallsAndRecoversFromAFailedLoad() {
		String page = "http://127.0.0.1:" + server.getPort() + "/files/slide.html";
		PublicWebActivity web = Robolectric.buildActivity(PublicWebActivity.class,
				new Intent(InitApplication.getInstance(), PublicWebActivity.class).putExtra("html", page)).setup().get();
		WebView view = (WebView) web.findViewById(R.id.wv_public_web);
		// File-URL access is off both within file URLs and universally.
		assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());

		// the page's own calls are handled here, not loaded as addresses
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The page's js-call addresses are consumed (true) rather than loaded; the callto action
		// starts a dial intent with the phone parameter.
		assertTrue(client.shouldOverrideUrlLoading(view, "js-call://action=back"));
		assertTrue(client.shouldOverrideUrlLoading(view, "js-call://action=callto&phone=4000000000"));
		assertEquals("tel:4000000000", shadowOf(web).getNextStartedActivity().getDataString());

		// a failed load shows the failure notice; the next page that loads hides it
		View notice = web.findViewById(R.id.rl_web_loading);
		// An error followed by full progress shows the failure notice; a fresh page start followed
		// by full progress hides it again.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.VISIBLE, notice.getVisibility());
		client.onPageStarted(view, page, null);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, notice.getVisibility());
	}

	/**
	 * Loads a URL in the web screen and returns the address the WebView actually loaded, which is
	 * the page itself or the error page.
	 */
	private static String loaded(String url) {
		Intent intent = new Intent(InitApplication.getInstance(), PublicWebActivity.class)
				.putExtra("html", url).putExtra("title", "学车优惠活动");
		PublicWebActivity web = Robolectric.buildActivity(PublicWebActivity.class, intent).setup().get();
		assertEquals("学车优惠活动", ((TextView) web.findViewById(R.id.title_center)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.wv_public_web);
		// The choice between page and error page arrives asynchronously, so this polls until the
		// shadow records a load.
		waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
		return shadowOf(view).getLastLoadedUrl();
	}

	/**
	 * A token the backend rejects makes the signed calls fail: no tile or menu badge appears even
	 * with counters set, and feedback fails with a toast, keeps its text and stores nothing.
	 */
	@Test
	public void rejectedSignLeavesNoBadgesAndKeepsTheFeedback() throws Exception {
		badge("about", 4);
		badge("message", 2);
		InitApplication.getInstance().getLoginUser().setToken("stale");
		MasterActivity home = home();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gv_main);
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_notice_mark).getVisibility());
		View bar = (View) home.findViewById(R.id.iv_menu).getParent();
		assertEquals(View.GONE, bar.findViewById(R.id.iv_menu_mark).getVisibility());

		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = (EditText) screen.findViewById(R.id.et_content);
		content.setText("练车场地太远");
		screen.findViewById(R.id.tv_commit).performClick();
		awaitReplies();
		assertEquals("信息发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals("练车场地太远", content.getText().toString());
		assertTrue(server.getArea(HomeApi.class).feedbackOf(coach.uid).isEmpty());
	}
}
