/*
 * Runs the ranking screen end to end. A signed-in coach with an area and two comments opens the
 * rank tile from MasterActivity, and the test reads the header and every row by building views
 * from the list's adapters. It then switches sort tabs, adds a comment and pulls to refresh to see
 * the coach's place change and the server's "ranking" count drop. Last, it checks that a refused
 * load still closes the waiting dialog.
 */
package com.daltevio.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.RankActivity;
import com.daltevio.backend.Account;
import com.daltevio.backend.PointsApi;
import com.daltevio.backend.RankApi;
import com.daltevio.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RankTest extends AppTestCase {

	private static ListView list(RankActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mPullListView)).getRefreshableView();
	}

	/**
	 * The list carries a header, so its adapter is a HeaderViewListAdapter. Unwrapping it gives
	 * only the ranked rows, which makes row i the coach at place i+1.
	 */
	private static ListAdapter rows(RankActivity a) {
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static View header(RankActivity a) {
		// Position 0 of the outer adapter is the header. Building it with no convertView gives a
		// fresh view on every call, so each assertion reads current data.
		return list(a).getAdapter().getView(0, null, list(a));
	}

	/** Each row as "place name mark", the own row marked with "*". */
	private static String shown(RankActivity a) {
		StringBuilder s = new StringBuilder();
		// Each row is built fresh from the wrapped adapter. rl_me being visible is what adds the
		// "*" to the coach's own row.
		for (int i = 0; i < rows(a).getCount(); i++) {
			View row = rows(a).getView(i, null, list(a));
			s.append(text(row, R.id.tv_rank_num)).append(' ').append(text(row, R.id.tv_name)).append(' ')
					.append(text(row, R.id.tv_overall_points))
					.append(row.findViewById(R.id.rl_me).getVisibility() == View.VISIBLE ? "*" : "").append(';');
		}
		return s.toString();
	}

	@Test
	public void tabsListTheAreasCoachesInRankOrderWithTheOwnRowMarked() throws Exception {
		Account coach = newCoach();
		signIn(coach);
		server.getArea(RankApi.class).setArea(coach.uid, "广州市");
		PointsApi points = server.getArea(PointsApi.class);
		points.addComment(coach.uid, 1, "好", 90, 80, 70, 1431000000L);
		points.addComment(coach.uid, 2, "好", 90, 80, 70, 1431000060L);

		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		GridView tiles = master.findViewById(R.id.gv_main);
		tiles.performItemClick(null, 1, 1); // 同行排名
		RankActivity a = Robolectric.buildActivity(RankActivity.class,
				shadowOf(master).getNextStartedActivity()).setup().get();
		// Rows arrive asynchronously, so the test waits until all four are present before reading
		// anything.
		waitFor(() -> rows(a).getCount() == 4);
		// 陈 93, 刘 81, the coach 80, 黄 61
		assertEquals("广州市一共4位教练，你的排名超过25%的同行", text(header(a), R.id.tv_rank_description));
		assertEquals("3", text(header(a), R.id.tv_rank_num));
		assertEquals("80.0", text(header(a), R.id.tv_points));
		assertEquals(4f, ((RatingBar) header(a).findViewById(R.id.rb_points)).getRating(), 0f);
		assertEquals("1 陈教练 综合评价:100;2 刘教练 综合评价:80;3 " + coach.account + " 综合评价:80*;4 黄教练 综合评价:60;",
				shown(a));

		header(a).findViewById(R.id.tv_skill).performClick();
		// The tab click reloads the rows; half a second of looper time lets them arrive before
		// they are read.
		idleFor(500);
		assertEquals("1 陈教练 技术评价:96;2 " + coach.account + " 技术评价:90*;3 刘教练 技术评价:84;4 黄教练 技术评价:60;",
				shown(a));
		header(a).findViewById(R.id.tv_three_speed).performClick();
		idleFor(500);
		assertEquals("1 陈教练 拿证速度:94;2 刘教练 拿证速度:80;3 " + coach.account + " 拿证速度:70*;4 黄教练 拿证速度:58;",
				shown(a));

		// a new comment lifts the coach past 刘: the home badge counts the move until the coach looks again
		points.addComment(coach.uid, 3, "很好", 100, 100, 100, 1431000120L);
		// The new comment has raised the server's "ranking" count for this coach to 1. The refresh
		// below reads the ranking, and the count falls back to 0.
		assertEquals(1, server.count("ranking", coach.uid));
		pull(a, 400);
		waitFor(() -> text(header(a), R.id.tv_rank_num).equals("2"));
		assertEquals(0, server.count("ranking", coach.uid));

		// a refused load (the token has changed) still closes the waiting dialog
		coach.token = "stale";
		// A fresh RankActivity loads with the changed token. awaitReplies lets the refusal come
		// back before the dialog's state is checked.
		Robolectric.buildActivity(RankActivity.class).setup();
		awaitReplies();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
