/*
 * Tests the coach's student screens against the server's StudentApi. It covers MyStudentActivity's
 * stage counts and paged list, finishing a subject and a refused finish, and a pull-down with no
 * network. It also covers two screens sorted by name, MyStudentOtherActivity and
 * SendMsgGroupSelActivity. student() seeds the server with a student whose phone number comes from
 * a counter and whose stage records come from int pairs, while list(), name() and row() read the
 * rendered ListView. Several tests check that a reply arriving after the user has switched stage
 * leaves the newer stage's rows in place.
 */
package com.daltevio.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.MyStudentActivity;
import com.daltevio.activity.MyStudentOtherActivity;
import com.daltevio.activity.SendMsgGroupSelActivity;
import com.daltevio.application.InitApplication;
import com.daltevio.backend.Account;
import com.daltevio.backend.StudentApi;
import com.daltevio.http.ClientHttp;
import com.daltevio.model.MyStudentInfoItem;
import com.daltevio.model.MyStudentSortModel;
import com.daltevio.pullrefresh.ILoadingLayout;
import com.daltevio.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** 车优里学员: the progress list by stage, finishing a subject, and the two sorted screens no code starts. */
public class MyStudentTest extends AppTestCase {

	private final StudentApi api = server.getArea(StudentApi.class);
	private final Account coach = newCoach();
	/**
	 * Counts students made by student() in this test, so each one gets a different phone number.
	 */
	private int phones;

	/** A platform student of the coach with stage records given as class, status pairs. */
	private StudentApi.Student student(String name, int... classStatus) {
		// The counter is read, then incremented, so the first student gets 1390000100, the second
		// 1390000101, and so on; the SMS test relies on this.
		StudentApi.Student s = api.addStudent(coach.uid, name, "男", "1390000" + (100 + phones++), "阳光驾校", "C1套餐");
		// The varargs are read two at a time as class and status. An odd count would throw on the
		// last, unpaired value.
		for (int i = 0; i < classStatus.length; i += 2) {
			api.addPro(s, classStatus[i], classStatus[i + 1], 0);
		}
		return s;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mPullListView)).getRefreshableView();
	}

	private static String name(ListView lv, int position) {
		Object item = lv.getAdapter().getItem(position);
		// The progress screen's adapter holds MyStudentInfoItem and the sorted screens hold
		// MyStudentSortModel; any other item type fails the cast.
		return item instanceof MyStudentInfoItem ? ((MyStudentInfoItem) item).getName() : ((MyStudentSortModel) item).getName();
	}

	/** The row view at the list position (rows are laid out once the looper idles). */
	private static View row(ListView lv, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only visible children, so the list position is shifted by the first
		// visible one. The result is null for a row that is off screen.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	@Test
	public void homeTileShowsProgressByStagePageByPageWithPayHistory() throws Exception {
		signIn(coach);
		for (int i = 1; i <= 10; i++) {
			// Ten students whose only record is class 0 with status 1, all counted under 体检.
			student(String.format("体检%02d", i), 0, 1);
		}
		// No school, package or stage record yet.
		api.addStudent(coach.uid, "体检11", "男", "1390000199", "", "");
		student("王二", 0, 4, 1, 4, 2, 3);
		student("李四", 0, 4, 1, 4, 2, 4, 3, 4, 4, 4);

		MasterActivity home = Robolectric.buildActivity(MasterActivity.class).setup().get();
		((GridView) home.findViewById(R.id.gv_main)).performItemClick(null, 3, 0);
		Intent started = shadowOf(home).getNextStartedActivity();
		MyStudentActivity screen = Robolectric.buildActivity(MyStudentActivity.class, started).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.mPullListView);
		ListView lv = pull.getRefreshableView();
		// Position 0 holds the stage header row, so one page is 1 + 10 items.
		waitFor(() -> lv.getAdapter().getCount() == 1 + 10);
		// Thirteen students in all: eleven in 体检, one at 科目二, and one who has finished. That
		// leaves 12 studying and 1 with a licence.
		assertEquals("12人\n正在学习", text(lv, R.id.tv_study));
		assertEquals("1人\n已领证", text(lv, R.id.tv_done));
		assertEquals("体检\n11", text(lv, R.id.tv_physical));
		assertEquals("科目二\n1", text(lv, R.id.tv_subject_two));

		// The next page comes with a pull-up at the bottom of the list.
		lv.setSelection(10);
		// Selecting row 10 and idling lays out the bottom of the list. A 600-pixel upward drag
		// from near the bottom edge then asks for the next page.
		row(lv, 10);
		drag(pull, pull.getWidth() / 2f, pull.getHeight() - 10, pull.getWidth() / 2f, pull.getHeight() - 610);
		waitFor(() -> lv.getAdapter().getCount() == 1 + 11 && name(lv, 11).equals("体检11"));
		// Its row reuses the view of a row scrolled away, and shows nothing of that row's student.
		lv.setSelection(11);
		View last = row(lv, 11);
		assertEquals("", text(last, R.id.tv_school));
		assertEquals("", text(last, R.id.tv_package));
		assertEquals("", text(last, R.id.tv_status));

		// The 科目二 tab holds a single student, so the list shows the header plus one row.
		lv.findViewById(R.id.tv_subject_two).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("王二(男)", text(row(lv, 1), R.id.tv_name_gender));
		assertEquals("科目二已审核", text(row(lv, 1), R.id.tv_status));
		// Taps within 500 ms (System.currentTimeMillis, which the looper's clock doesn't move) of
		// the rows' arrival are dropped.
		Thread.sleep(600);
		// The tap opens the row's history: one leading child plus one for each of the student's
		// three stage records. Child 1 is the stage-2 record and child 3 begins with 已打款, so the
		// latest record comes first.
		lv.performItemClick(row(lv, 1), 1, 0);
		LinearLayout history = (LinearLayout) row(lv, 1).findViewById(R.id.ll_container);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(1 + 3, history.getChildCount());
		assertEquals("科目二已审核", text(history.getChildAt(1), R.id.tv_details_title));
		assertTrue(text(history.getChildAt(3), R.id.tv_status_details).startsWith("已打款（"));

		lv.findViewById(R.id.tv_physical).performClick();
		// Only the student who finished every stage appears under 已领证.
		lv.findViewById(R.id.tv_done).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2 && name(lv, 1).equals("李四"));
		assertEquals("已领证", text(row(lv, 1), R.id.tv_achieve));
		// The next launch starts from the cached 体检 list, not from the 已领证 one.
		assertEquals("体检01", name(list(Robolectric.buildActivity(MyStudentActivity.class).create().get()), 1));

		lv.findViewById(R.id.tv_study).performClick();
		lv.findViewById(R.id.tv_physical).performClick();
		((TextView) lv.findViewById(R.id.et_search)).setText("体检05");
		lv.findViewById(R.id.iv_search).performClick();
		// The search runs within the stage selected just before it, 体检.
		waitFor(() -> lv.getAdapter().getCount() == 2 && name(lv, 1).equals("体检05"));

		// The box cleared reloads 体检, and 已领证 tapped before that reply keeps its own rows.
		((TextView) lv.findViewById(R.id.et_search)).setText("");
		lv.findViewById(R.id.tv_done).performClick();
		awaitReplies();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("李四", name(lv, 1));
	}

	@Test
	public void finishSubjectMovesRowToStudentConfirming() {
		signIn(coach);
		// The records are class 0 with status 4 and class 1 with status 1, so the student sits at
		// 科目一 with that subject still open.
		StudentApi.Student s = student("张三", 0, 4, 1, 1);
		MyStudentActivity screen = Robolectric.buildActivity(MyStudentActivity.class).setup().get();
		ListView lv = list(screen);
		waitFor(() -> text(lv, R.id.tv_subject_one).equals("科目一\n1"));
		lv.findViewById(R.id.tv_subject_one).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		TextView button = (TextView) row(lv, 1).findViewById(R.id.tv_achieve);
		assertEquals("完成本科目", button.getText().toString());

		button.performClick();
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("学员确认中", text(row(lv, 1), R.id.tv_achieve));
		// pros.get(1) is the class-1 record; finishing the subject moved it from status 1 to 3 on
		// the server.
		assertEquals(3, s.pros.get(1).status);
	}

	@Test
	public void emptyStageShowsNoticeAndRefusedFinishLeavesTheRowAsItWas() {
		signIn(coach);
		StudentApi.Student s = student("张三", 0, 4, 1, 1);
		MyStudentActivity screen = Robolectric.buildActivity(MyStudentActivity.class).setup().get();
		ListView lv = list(screen);
		View notice = screen.findViewById(R.id.tv_no_data_notice);
		// The default 体检 stage has no students here, since the only student is at 科目一, so the
		// notice shows first.
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		lv.findViewById(R.id.tv_subject_one).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(View.GONE, notice.getVisibility());
		// A stage whose count is 0 shows the notice at once.
		lv.findViewById(R.id.tv_subject_three).performClick();
		assertEquals(View.VISIBLE, notice.getVisibility());
		lv.findViewById(R.id.tv_subject_one).performClick();

		// Finished meanwhile elsewhere: the server refuses, and the row claims no success.
		s.pros.get(1).status = 3;
		row(lv, 1).findViewById(R.id.tv_achieve).performClick();
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("完成本科目", text(row(lv, 1), R.id.tv_achieve));
		// After the refusal the button is back in its old text and can be tapped again.
		assertTrue(row(lv, 1).findViewById(R.id.tv_achieve).isEnabled());
	}

	@Test
	public void pullDownWithoutNetworkEndsTheRefresh() throws Exception {
		signIn(coach);
		// No network: every request of the screen fails.
		Field http = ClientHttp.class.getDeclaredField("httpClient");
		http.setAccessible(true);
		http.set(null, new ClientHttp(InitApplication.getInstance()) {
			@Override
			public String getAbsoluteUrl(String relativeUrl) {
				return "http://127.0.0.1:1/coach/" + relativeUrl;
			}
		});
		MyStudentActivity screen = Robolectric.buildActivity(MyStudentActivity.class).setup().get();
		awaitReplies();
		pull(screen, 600);
		awaitReplies();
		PullToRefreshListView view = screen.findViewById(R.id.mPullListView);
		// Even though the refresh request fails, the header ends back at RESET.
		assertEquals(ILoadingLayout.State.RESET, ((ILoadingLayout) view.getChildAt(0)).getState());
	}

	private static final String[] NAMES = {"张三", "王二", "李四", "安娜", "陈明", "赵六", "周七", "吴八", "郑九", "孙十"};

	@Test
	public void otherStudentScreenSortsWithSideIndexAndSearch() throws Exception {
		signIn(coach);
		for (String n : NAMES) {
			student(n, 0, 1);
		}
		// This student is at 科目一, so the ten-row default list leaves them out until that stage is
		// chosen.
		student("钱一", 0, 4, 1, 1);
		MyStudentOtherActivity screen = Robolectric.buildActivity(MyStudentOtherActivity.class).setup().get();
		ListView lv = list(screen);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		// Rows are sorted by the names' pinyin, so the "an" name comes first and the "zheng" name
		// last.
		assertEquals("安娜", name(lv, 0));
		assertEquals("陈明", name(lv, 1));
		assertEquals("郑九", name(lv, 9));

		View bar = screen.findViewById(R.id.sidrbar);
		row(lv, 0);
		// Touches the middle of the 26th of 27 equal bands of the side bar. The list then jumps so
		// that the first name under that band's letter is at the top.
		drag(bar, 5, bar.getHeight() * 25.5f / 27, 5, bar.getHeight() * 25.5f / 27);
		row(lv, 0);
		assertEquals("张三", name(lv, lv.getFirstVisiblePosition()));

		TextView search = screen.findViewById(R.id.et_search);
		search.setText("wang");
		// Filtering happens as the text changes, with no wait, and matches pinyin, so "wang" finds
		// one name.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("王二", name(lv, 0));

		// The box cleared reloads 体检, and 科目一 tapped before that reply keeps its own rows.
		search.setText("");
		awaitReplies();
		lateReplyOfPhysicalLeavesSubjectOne(screen, lv);
	}

	/**
	 * 科目一 is shown, 体检 reloads (its search box emptied) and 科目一 is shown again before that
	 * reply comes, which then leaves 科目一's one row alone.
	 */
	private static void lateReplyOfPhysicalLeavesSubjectOne(Activity screen, ListView lv) throws Exception {
		screen.findViewById(R.id.tv_subject_one).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		screen.findViewById(R.id.tv_physical).performClick();
		TextView search = screen.findViewById(R.id.et_search);
		// Setting "x" before "" makes sure the box really changes to empty, which is what triggers
		// the 体检 reload.
		search.setText("x");
		search.setText("");
		// 科目一 is chosen again before the 体检 reply arrives. The late reply must then not replace
		// this stage's single row.
		screen.findViewById(R.id.tv_subject_one).performClick();
		awaitReplies();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("钱一", name(lv, 0));
	}

	@Test
	public void groupSelectionOpensSmsComposerForPickedStudents() throws Exception {
		signIn(coach);
		for (String n : NAMES) {
			student(n, 0, 1);
		}
		student("钱一", 0, 4, 1, 1);
		SendMsgGroupSelActivity screen = Robolectric.buildActivity(SendMsgGroupSelActivity.class).setup().get();
		ListView lv = list(screen);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		lv.performItemClick(row(lv, 0), 0, 0);
		// The picks are list positions 0 and 2 of the sorted list, and their numbers are joined
		// with ";" in the order they were picked.
		lv.performItemClick(row(lv, 2), 2, 0);
		screen.findViewById(R.id.tv_next).performClick();

		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// 安娜 and 李四 are the 4th and 3rd students added.
		assertEquals("smsto:1390000103;1390000102", sms.getData().toString());

		// The group-selection screen must show the same late-reply behaviour as
		// MyStudentOtherActivity.
		lateReplyOfPhysicalLeavesSubjectOne(screen, lv);
	}
}
