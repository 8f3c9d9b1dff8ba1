/*
 * Checks MessageActivity against MessageApi. Messages are listed newest first under a month header
 * row, with further pages loaded by a pull. The first page is cached, so a new instance shows it
 * before any reply. Opening an unread message marks it read on the backend, and deleting the
 * selected messages also removes a month header left with nothing under it. Header rows are list
 * items whose formatted date is the month label.
 */
package com.daltevio.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.MessageActivity;
import com.daltevio.backend.Account;
import com.daltevio.backend.MessageApi;
import com.daltevio.model.MessageItem;
import com.daltevio.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends AppTestCase {

	private final MessageApi messages = server.getArea(MessageApi.class);

	private static ListView list(MessageActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mPullListView)).getRefreshableView();
	}

	private static MessageItem item(ListView lv, int position) {
		return (MessageItem) lv.getAdapter().getItem(position);
	}

	/** The row view at the position, as the list would show it. */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void messagesAreListedByMonthPageByPageCachedAndMarkedRead() {
		Account coach = newCoach();
		signIn(coach);
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 11; i++) {
			// Times now - i keep message i in position order; the last argument is false only for
			// message 0, so it is the one unread message counted below.
			messages.addMessage(coach.uid, "通知" + i, "内容" + i, now - i, i != 0);
		}
		messages.addMessage(coach.uid, "旧通知", "旧内容", 1399420800L, true); // 2014-05-07

		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		ListView menu = master.findViewById(R.id.lv_menu);
		menu.performItemClick(null, 7, 7); // 消息中心 (row 0 is the header)
		Intent next = shadowOf(master).getNextStartedActivity();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		ListView lv = list(a);
		// 11 rows are the current-month header plus ten messages; message 10 and the older message
		// come with the next page.
		waitFor(() -> lv.getAdapter().getCount() == 11);
		assertEquals("本月", item(lv, 0).getFormatDate());
		assertEquals("通知0", ((TextView) row(lv, 1).findViewById(R.id.tv_title)).getText().toString());
		// The pull loads the second page: 14 rows add message 10, the older month's header at
		// position 12 and its message.
		pull(a, -400);
		waitFor(() -> lv.getAdapter().getCount() == 14);
		assertEquals("2014年5月", item(lv, 12).getFormatDate());

		// the unread one is opened: read on the backend, so none is new for the home screen
		assertEquals(1, server.count("message", coach.uid));
		// Position 1 is message 0 (position 0 is the header); opening it expands its content and
		// sets its status to 1, and the backend's unread count drops asynchronously.
		lv.performItemClick(row(lv, 1), 1, 0);
		View opened = row(lv, 1);
		assertEquals(View.VISIBLE, opened.findViewById(R.id.rl_content).getVisibility());
		assertEquals("内容0", ((TextView) opened.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(1, item(lv, 1).getMsg_status());
		waitFor(() -> server.count("message", coach.uid) == 0);
		a.finish();

		// page 1 was cached: the next start shows it before the backend answers
		ActivityController<MessageActivity> again = Robolectric.buildActivity(MessageActivity.class).create();
		// Only create() runs here, so these rows come from the cache; position 10 is message 9
		// because position 0 is the header.
		assertEquals(11, list(again.get()).getAdapter().getCount());
		assertEquals("通知9", item(list(again.get()), 10).getMsg_title());
	}

	@Test
	public void selectedMessagesAreDeletedWithTheirEmptiedMonthAndStayGone() {
		Account coach = newCoach();
		signIn(coach);
		long now = System.currentTimeMillis() / 1000;
		int keep = messages.addMessage(coach.uid, "保留", "a", now, true);
		messages.addMessage(coach.uid, "删一", "b", now - 10, true);
		messages.addMessage(coach.uid, "删二", "c", 1399420800L, true);
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = list(a);
		// Five rows hold two month headers and three messages.
		waitFor(() -> lv.getAdapter().getCount() == 5); // 本月, 保留, 删一, 2014年5月, 删二

		// a long press opens delete mode; deleting with nothing selected only asks for a choice
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
		// The idle lets delete mode finish showing before its button is used.
		idleFor(400);
		a.findViewById(R.id.tv_delete).performClick();
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
		// Position 4 is the only message under the older month, so deleting it also removes that
		// header: 5 rows become 2.
		row(lv, 2).findViewById(R.id.iv_select_status).performClick();
		row(lv, 4).findViewById(R.id.iv_select_status).performClick();
		a.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> "消息删除成功".equals(ShadowToast.getTextOfLatestToast()));
		idleFor(400);
		assertEquals(1, messages.messageIds(coach.uid).size());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("保留", item(lv, 1).getMsg_title());
		// Delete mode ends after a successful delete.
		assertEquals(View.GONE, a.findViewById(R.id.tv_delete).getVisibility());
		// what is left stays cached: the next start shows it before the backend answers
		ListView cached = list(Robolectric.buildActivity(MessageActivity.class).create().get());
		assertEquals(2, cached.getAdapter().getCount());
		assertEquals("保留", item(cached, 1).getMsg_title());

		MessageActivity reload = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> list(reload).getAdapter().getCount() == 2);
		assertEquals(keep, item(list(reload), 1).getMessageId());
	}
}
