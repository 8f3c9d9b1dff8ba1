/*
 * Robolectric tests of the coach's score screen: comments with chosen marks and times are seeded
 * through the server's PointsApi area, then MyPointsActivity is opened and its score header, star
 * shares, per-tab paging and reply dialog are checked. The list puts a header view before the
 * comment rows, so the helpers read the header at position 0 and the rows through the wrapped
 * adapter. Reply text is checked both on screen and on the server, and once more after a fresh
 * screen reloads it.
 */
package com.daltevio.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.MyPointsActivity;
import com.daltevio.backend.Account;
import com.daltevio.backend.PointsApi;
import com.daltevio.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointsTest extends AppTestCase {

	/**
	 * The server area where comments are seeded and coach replies are read back.
	 */
	private final PointsApi points = server.getArea(PointsApi.class);

	private static ListView list(MyPointsActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mPullListView)).getRefreshableView();
	}

	/** The comment rows (the list's adapter without the score header). */
	private static ListAdapter rows(MyPointsActivity a) {
		// The cast holds because the score header makes the list wrap its adapter in a
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/** The score header with the tab buttons (the list's first row). */
	private static View header(MyPointsActivity a) {
		// Built anew through getView on each call, so it reflects the screen's current state.
		return list(a).getAdapter().getView(0, null, list(a));
	}

	private static View row(MyPointsActivity a, int position) {
		return rows(a).getView(position, null, list(a));
	}

	/**
	 * In seconds; each comment subtracts 60 before use, so every new comment is a minute older
	 * than the one before.
	 */
	private long time = System.currentTimeMillis() / 1000;

	/** Comments with the given marks, each a minute older than the one before. */
	private void comment(Account coach, int count, int technical, int services, int speed) {
		for (int i = 0; i < count; i++) {
			// Each comment gets a distinct user id from 100 and content built from its technical
			// mark.
			points.addComment(coach.uid, 100 + i, "评价" + technical, technical, services, speed, time -= 60);
		}
	}

	@Test
	public void scoreSharesAndEachTabsCommentsArePaged() {
		Account coach = newCoach();
		signIn(coach);
		// Twelve comments: six of 100, three of 80, two of 60 and one with 40, 60, 40.
		comment(coach, 6, 100, 100, 100);
		comment(coach, 3, 80, 80, 80);
		comment(coach, 2, 60, 60, 60);
		comment(coach, 1, 40, 60, 40);

		// The count of unseen scores, which opening the score screen resets to 0.
		assertEquals(12, server.count("score", coach.uid)); // not yet seen: the home badge
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		GridView tiles = master.findViewById(R.id.gv_main);
		tiles.performItemClick(null, 6, 6); // 我的得分
		MyPointsActivity a = Robolectric.buildActivity(MyPointsActivity.class,
				shadowOf(master).getNextStartedActivity()).setup().get();
		// The first page of the overall tab holds ten of the twelve comments.
		waitFor(() -> rows(a).getCount() == 10);
		assertEquals(0, server.count("score", coach.uid));
		// the marks average 84: four stars
		assertEquals("84.0", text(header(a), R.id.tv_points));
		assertEquals("(12人评论)", text(header(a), R.id.tv_comment_num));
		assertEquals(4f, ((RatingBar) header(a).findViewById(R.id.rb_points)).getRating(), 0f);
		// Shares of the twelve: six five-star make 50.0%, three four-star 25.0%, and the three
		// below 80 another 25.0%.
		assertEquals("五星\n50.0%", text(header(a), R.id.tv_five_star));
		assertEquals("四星\n25.0%", text(header(a), R.id.tv_four_star));
		assertEquals("三星及以下\n25.0%", text(header(a), R.id.tv_three_star_blow));

		// the five-star tab's one page ends its own paging, not the overall tab's
		header(a).findViewById(R.id.tv_five_star).performClick();
		waitFor(() -> rows(a).getCount() == 6);
		header(a).findViewById(R.id.tv_total).performClick();
		// A pull upward loads the overall tab's second page, bringing it to all twelve.
		pull(a, -400);
		waitFor(() -> rows(a).getCount() == 12);

		header(a).findViewById(R.id.tv_five_star).performClick();
		waitFor(() -> rows(a).getCount() == 6);
		assertEquals("技术评分:100分", text(row(a, 0), R.id.tv_skill_points));
		header(a).findViewById(R.id.tv_three_star_blow).performClick();
		waitFor(() -> rows(a).getCount() == 3);
		// Rows run newest first, so the oldest comment, the one with speed 40, is last at position
		// 2.
		assertEquals("拿证速度:40分", text(row(a, 2), R.id.tv_speed_points));
	}

	@Test
	public void replyIsSentShownAndKeptButBlankKeepsTheDialog() {
		Account coach = newCoach();
		signIn(coach);
		comment(coach, 1, 100, 100, 100);
		// A fixed timestamp older than the seeded one, so this comment comes second in the overall
		// list.
		int low = points.addComment(coach.uid, 7, "一般", 40, 40, 5, 1431000000L);
		MyPointsActivity a = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
		waitFor(() -> rows(a).getCount() == 2);
		header(a).findViewById(R.id.tv_four_star).performClick(); // a share of 0: nothing to ask for
		assertEquals(0, rows(a).getCount());
		// With no four-star comments the tab shows the no-data notice.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data_notice).getVisibility());
		header(a).findViewById(R.id.tv_three_star_blow).performClick();
		waitFor(() -> rows(a).getCount() == 1);
		assertEquals("拿证速度:5分", text(row(a, 0), R.id.tv_speed_points));
		View reply = row(a, 0).findViewById(R.id.tv_reply);
		assertEquals(View.VISIBLE, reply.getVisibility());

		reply.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入申诉内容", ShadowToast.getTextOfLatestToast());
		// A blank reply only raises a toast; the dialog stays open.
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.et_reply)).setText("谢谢，下次注意");
		dialog.findViewById(R.id.tv_send).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("谢谢，下次注意", points.replyOf(coach.uid, low));
		// Once replied, the reply button is hidden and the reply text appears in the row.
		assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.tv_reply).getVisibility());
		assertEquals("教练回复：谢谢，下次注意", replyShown(row(a, 0)));

		MyPointsActivity again = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
		// A fresh screen loads the reply from the server; the replied comment is the older one, at
		// position 1.
		waitFor(() -> rows(again).getCount() == 2 && "教练回复：谢谢，下次注意".equals(replyShown(row(again, 1))));
	}

	private static String replyShown(View row) {
		// The reply, when there is one, is the first child of the row's container; without one the
		// result is null.
		View reply = ((LinearLayout) row.findViewById(R.id.ll_container)).getChildAt(0);
		return reply == null ? null : ((TextView) reply).getText().toString();
	}
}
