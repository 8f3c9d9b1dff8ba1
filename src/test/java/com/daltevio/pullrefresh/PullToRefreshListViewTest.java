/*
 * Drives a PullToRefreshListView with made-up touch sequences under Robolectric and checks three
 * things: a pull well past the header's height fires the listener once, the header holds at
 * REFRESHING, and completing the refresh scrolls the view back to rest. setUp builds a 480x800
 * view with three rows, pull-down on and pull-up off, and counts listener calls. pull() replays a
 * drag and then idles the main looper, so release animations have finished before any assertion
 * reads state.
 */
package com.daltevio.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltevio.pullrefresh.ILoadingLayout.State;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A widget test: a plain Application, not the app's, which would start its services.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	/**
	 * JUnit makes a new instance for each test, so the view and both counters start fresh every
	 * time.
	 */
	private PullToRefreshListView view;
	private int downCalls;
	private int upCalls;

	@Before
	public void setUp() {
		view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		view.setPullRefreshEnabled(true);
		view.setPullLoadEnabled(false);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				downCalls++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				upCalls++;
			}
		});
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		// The drags in pull() touch x=240, y=400, the centre of this 480x800 box, so every event
		// lands inside the view.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Drags from y=400 by dy in steps, then releases. */
	private void pull(int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
		// Ten moves, each adding a tenth of dy, so dy=300 passes y=430, 460, … 700. Integer
		// division may leave the last move short, but the ACTION_UP always lands at exactly
		// 400+dy.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, 400 + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 240, 400 + dy, 0));
		// One second of looper time lets the release or return scroll, and anything else posted,
		// run to the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private State headerState() {
		// Child 0 is taken as the header and child 2 as the footer; if the child order changed,
		// these casts would fail or read the wrong layout.
		return ((ILoadingLayout) view.getChildAt(0)).getState();
	}

	private State footerState() {
		return ((ILoadingLayout) view.getChildAt(2)).getState();
	}

	@Test
	public void pullPastThresholdRefreshesOnceAndCompleteReturnsToRest() {
		int header = ((ILoadingLayout) view.getChildAt(0)).getContentSize();

		// Three content sizes is well beyond the trigger distance. Afterwards scrollY equals
		// -header, which means the header stays fully shown while refreshing.
		pull(header * 3);
		assertEquals(1, downCalls);
		assertEquals(State.REFRESHING, headerState());
		assertEquals(-header, view.getScrollY());

		// Both completes are called, including the one for the direction that is not refreshing.
		// The later checks show this neither fires the listener again nor leaves the view
		// scrolled.
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(State.RESET, headerState());
		assertEquals(0, view.getScrollY());
		assertEquals(1, downCalls);

		// Pull-up loading must be switched on before the upward drag, because setUp turned it off.
		view.setPullLoadEnabled(true);
		pull(-header * 3);
		assertEquals(1, upCalls);
		assertEquals(State.REFRESHING, footerState());
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(State.RESET, footerState());
		assertEquals(0, view.getScrollY());
		assertEquals(1, downCalls);
		assertEquals(1, upCalls);
	}

	@Test
	public void shortOrDisabledPullsCallNothing() {
		int header = ((ILoadingLayout) view.getChildAt(0)).getContentSize();

		pull(header);
		assertEquals(State.RESET, headerState());
		assertEquals(0, view.getScrollY());

		// Pull-up is still off from setUp, so this drag must not reach onPullUpToRefresh.
		pull(-header * 3);
		view.setPullRefreshEnabled(false);
		pull(header * 3);
		assertEquals(0, view.getScrollY());
		assertEquals(0, downCalls);
		assertEquals(0, upCalls);
	}
}
