/*
 * Starts the app as the launcher would, through the manifest's application, then checks where the
 * splash screen sends the user. On a first run the splash leads to the guide pages, and the
 * guide's last page leads back to the splash. The splash then shows a terms popup, and accepting
 * or cancelling it decides the next screen. Each test chains throughGuide, terms and accept in
 * that order, because the popup appears only on a launch after the guide; calling signIn before
 * accepting changes the target from LoginActivity to MasterActivity.
 */
package com.daltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.daltevio.activity.LoginActivity;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.SplashActivity;
import com.daltevio.activity.WelcomeActivity;
import com.daltevio.application.InitApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app started as Android starts it: the manifest's application, then the launcher screen. */
public class StartTest extends AppTestCase {

	/** Starts SplashActivity and lets its 3 s delay run. */
	private static SplashActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(3000);
		return splash;
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null when the screen started nothing, which cancellingTermsExits relies on.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** First launch: the guide pages, whose last page's button returns to the splash. */
	private static void throughGuide() {
		SplashActivity splash = launch();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.guidePagers);
		// Jumps to the last page without smooth scrolling; the idle then lets the pager lay out
		// that page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the pager's last child as the page being shown.
		View button = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tv_next);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(SplashActivity.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());
	}

	/** The splash after the guide: the terms popup shows. */
	private static PopupWindow terms() {
		launch();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static SplashActivity accept(PopupWindow popup) {
		((CheckBox) popup.getContentView().findViewById(R.id.popu_check)).setChecked(true);
		// The box is ticked before accepting; the first test shows that acceptance with it ticked
		// makes the next launch skip the popup.
		popup.getContentView().findViewById(R.id.popu_accept).performClick();
		// The popup's view holds the splash as its context, so this returns the screen that showed
		// it.
		return (SplashActivity) popup.getContentView().getContext();
	}

	@Test
	public void firstLaunchGuidesThenTermsAcceptedOpenLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof InitApplication);
		throughGuide();
		SplashActivity splash = accept(terms());
		assertEquals(LoginActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		// accepted with the box ticked: the next launch goes straight on
		assertEquals(LoginActivity.class.getName(), next(launch()));
	}

	@Test
	public void storedUserOpensMaster() {
		throughGuide();
		signIn(newCoach());
		assertEquals(MasterActivity.class.getName(), next(accept(terms())));
	}

	@Test
	public void cancellingTermsExits() {
		throughGuide();
		PopupWindow popup = terms();
		SplashActivity splash = (SplashActivity) popup.getContentView().getContext();
		popup.getContentView().findViewById(R.id.popu_cancel).performClick();
		assertTrue(splash.isFinishing());
		// Cancel finishes the splash without starting another screen.
		assertNull(next(splash));
	}
}
