/*
 * Robolectric tests that drive the coach's student screens end to end: each test seeds students
 * through the server's OtherStudentApi area, opens the list, detail, add, contact-import and
 * group-SMS screens, and checks rows, tab counts, toasts and the records the server then holds.
 * The helpers below turn the pull-to-refresh list into plain row text, touch the side index, tap
 * rows and popup entries, and confirm date dialogs. A test that follows into a child screen
 * usually pauses the list's controller first and resumes it on return, which is when the list
 * reloads and shows the change.
 */
package com.daltevio.otherstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.ContactListActivity;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.MyStudentAddActivity;
import com.daltevio.activity.MyStudentInfoActivity;
import com.daltevio.activity.MyStudentInfoEditActivity;
import com.daltevio.activity.OtherSendMsgGroupSelActivity;
import com.daltevio.activity.OtherStudentActivity;
import com.daltevio.activity.SendMessageNoticeActivity;
import com.daltevio.application.InitApplication;
import com.daltevio.backend.Account;
import com.daltevio.backend.OtherStudentApi;
import com.daltevio.db.DbHandle;
import com.daltevio.parser.UserParser;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherStudentTest extends AppTestCase {

	/**
	 * The coach signed in for the current test; every student seeded in a test is added under this
	 * coach's uid.
	 */
	private Account coach;
	private OtherStudentApi students;

	/**
	 * Runs before each test, so every test starts signed in as a brand-new coach with no students
	 * of its own.
	 */
	@Before
	public void signInCoach() {
		coach = newCoach();
		signIn(coach);
		students = server.getArea(OtherStudentApi.class);
	}

	/** The home screen, its 我的学员 tile tapped, and the list screen it starts, with its first page. */
	private ActivityController<OtherStudentActivity> openList() {
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		((GridView) master.findViewById(R.id.gv_main)).performItemClick(null, 2, 0);
		ActivityController<OtherStudentActivity> list = followController(master, OtherStudentActivity.class);
		// A null adapter means the first page has not arrived yet, so rows() and row() would have
		// nothing to read.
		waitFor(() -> listView(list.get()).getAdapter() != null);
		return list;
	}

	private static ListView listView(Activity activity) {
		// The pull-to-refresh wrapper holds an inner ListView, and only that inner view carries
		// the adapter, headers and footers.
		return ((PullToRefreshListView) activity.findViewById(R.id.mPullListView)).getRefreshableView();
	}

	/** The names the list's rows show, with each group's index letter before its first row. */
	private static List<String> rows(Activity activity) {
		ListView list = listView(activity);
		List<String> rows = new ArrayList<String>();
		// Header and footer views are skipped, so positions count data rows only, and a row's
		// index letter belongs to that row, not to a separate position.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Rows come from the adapter rather than from the laid-out children, so rows scrolled
			// off screen are read as well.
			View row = list.getAdapter().getView(i, null, list);
			// The letter bar shows only on a group's first row, so for 陈十 then 褚十一 the result is
			// "C", "陈十", "褚十一".
			if (row.findViewById(R.id.rl_alpha).getVisibility() == View.VISIBLE) {
				rows.add(((TextView) row.findViewById(R.id.alpha)).getText().toString());
			}
			rows.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return rows;
	}

	/** Touches the side index at the given letter (A–Z, then #) and lets the list lay out. */
	private static void touchIndex(Activity activity, String letter) {
		View sideBar = activity.findViewById(R.id.sidrbar);
		// The bar is split into 27 equal slots and the touch lands in the middle of the letter's
		// slot; "L" is at index 11, so y is 11.5/27 of the height.
		float y = sideBar.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// Scrolling to the touched group takes effect only after the main looper runs.
		idleFor(100);
	}

	/** The row at the list position, as laid out on screen. */
	private static View row(Activity activity, int position) {
		ListView list = listView(activity);
		// Idling first lets pending layout finish; getChildAt is relative to the first visible
		// row, so a position not on screen yields null.
		idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tapRow(Activity activity, int position) {
		// The laid-out row is passed as the clicked view, since row handlers may read views inside
		// it.
		listView(activity).performItemClick(row(activity, position), position, 0);
	}

	/** Picks the entry at the position in the choice popup the screen has just opened. */
	private static void pickInPopup(int position) {
		// The popup is shown from posted work, so the looper must run before getLatestPopupWindow
		// can return it.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.class_select_list)).performItemClick(null, position, 0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the date dialog of the field and confirms the date it offers (today). */
	private static void pickToday(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The dialog opens on today's date, so confirming without changing anything fills in
		// today.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
	}

	private static void waitUntilAnswered() {
		// Relies on a dialog having been shown while the request runs; its closing marks that the
		// answer has been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The phone's contacts, as ContactListActivity queries them. */
	public static class Contacts extends ContentProvider {
		/** The cursor the last query returned. */
		static MatrixCursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {1, "李四", "13900001111", "LI SI", 1, 0, "k1"});
			// Two rows share the name 孙七 and the key k2 with different numbers; the test expects
			// the screen to list three contacts from these four rows.
			cursor.addRow(new Object[] {2, "孙七", "13900003333", "SUN QI", 2, 0, "k2"});
			cursor.addRow(new Object[] {3, "孙七", "13900003334", "SUN QI", 2, 0, "k2"});
			cursor.addRow(new Object[] {4, "吴八", "13900004444", "WU BA", 3, 0, "k3"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void listShowsStageCountsAndPinyinSortedPagesWithIndexAndSearch() {
		String[] names = {"赵一", "钱二", "孙三", "李四", "周五", "吴六", "郑七", "王八", "冯九", "陈十", "褚十一", "卫十二"};
		for (int i = 0; i < names.length; i++) {
			students.addStudent(coach.uid, names[i], "1390000" + (1000 + i), 0);
		}
		students.addStudent(coach.uid, "蒋科一", "13911110000", 1);

		OtherStudentActivity list = openList().get();
		waitFor(() -> text(list, R.id.tv_subject_one).equals("科一\n1"));
		assertEquals("体检\n12", text(list, R.id.tv_physical));
		// The first page holds ten names, grouped by pinyin initial under seven letters, 17
		// entries in all.
		assertEquals(Arrays.asList("C", "陈十", "褚十一", "F", "冯九", "L", "李四", "Q", "钱二", "S", "孙三",
				"W", "王八", "卫十二", "吴六", "Z", "赵一"), rows(list));

		ListView listView = listView(list);
		// Positions count names only: 陈十 0, 褚十一 1, 冯九 2, so L's first row, 李四, is position 3, and
		// 赵一, the page's last name, is position 9.
		touchIndex(list, "L");
		assertEquals(3, listView.getFirstVisiblePosition());
		touchIndex(list, "Z");
		assertEquals(9, listView.getLastVisiblePosition());

		// A pull upward loads the next page, which adds 郑七 and 周五 to the Z group: 12 names and 7
		// letters make 19.
		pull(list, -600);
		waitFor(() -> rows(list).size() == 19);
		assertEquals(Arrays.asList("Z", "赵一", "郑七", "周五"), rows(list).subList(15, 19));

		EditText search = list.findViewById(R.id.et_search);
		// "zh" matches by pinyin the three Z names, while "李" matches by the name's own
		// characters.
		search.setText("zh");
		assertEquals(Arrays.asList("Z", "赵一", "郑七", "周五"), rows(list));
		search.setText("李");
		assertEquals(Arrays.asList("L", "李四"), rows(list));
		tapRow(list, 0);
		// The started detail screen receives the student's sid as the "studentInfo" extra.
		int sid = shadowOf(list).getNextStartedActivity().getIntExtra("studentInfo", 0);
		assertEquals("李四", students.student(coach.uid, sid).name);
		search.setText("");
		assertEquals(19, rows(list).size());

		students.addStudent(coach.uid, "艾新", "13922220000", 0);
		// The new student exists only on the server until a refresh; touching C first brings the
		// list to its top before the pull-down.
		touchIndex(list, "C");
		pull(list, 600);
		waitFor(() -> rows(list).get(1).equals("艾新"));
		// The refresh goes back to a single first page: 艾新 comes first under A, and the Z group no
		// longer fits, leaving 17 entries.
		assertEquals(17, rows(list).size());
	}

	@Test
	public void movingAStudentChangesTheCountsAndBothLists() {
		OtherStudentApi.Student li = students.addStudent(coach.uid, "李四", "13900001111", 0);
		students.addStudent(coach.uid, "王五", "13900002222", 0);
		OtherStudentActivity list = openList().get();
		waitFor(() -> rows(list).size() == 4);

		// The row's more button opens a stage popup; entry 2 sets the student's stage to 2, the 科二
		// tab.
		row(list, 0).findViewById(R.id.iv_more).performClick();
		pickInPopup(2);
		// After the move the list shows the target stage, where 李四 now is, and the stage-0 count
		// drops from 2 to 1.
		waitFor(() -> text(list, R.id.tv_subject_two).equals("科二\n1") && rows(list).equals(Arrays.asList("L", "李四")));
		assertEquals("体检\n1", text(list, R.id.tv_physical));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("转科目成功"));
		// li is the server's own record, so the stage the screen sent is visible on it directly.
		assertEquals(2, li.stage);
		list.findViewById(R.id.tv_physical).performClick();
		waitFor(() -> rows(list).equals(Arrays.asList("W", "王五")));
	}

	@Test
	public void detailsAreShownEditedAndDeletedAndTheListFollows() {
		OtherStudentApi.Student li = students.addStudent(coach.uid, "李四", "13900001111", 1);
		ActivityController<OtherStudentActivity> controller = openList();
		OtherStudentActivity list = controller.get();
		list.findViewById(R.id.tv_subject_one).performClick();
		waitFor(() -> rows(list).equals(Arrays.asList("L", "李四")));

		tapRow(list, 0);
		// Pausing the list here is what lets resume() reload it when the detail screen is done.
		controller.pause();
		ActivityController<MyStudentInfoActivity> infoController = followController(list, MyStudentInfoActivity.class);
		MyStudentInfoActivity info = infoController.get();
		waitFor(() -> text(info, R.id.tv_person_name).equals("李四"));
		assertEquals("科目一", text(info, R.id.et_person_value));
		assertEquals("13900001111", text(info, R.id.tv_phone));
		// signupTime is in seconds and longToDate takes milliseconds, hence the factor of 1000.
		assertEquals(TimeUtil.longToDate(li.signupTime * 1000 + "", "yyyy-MM-dd"), text(info, R.id.tv_sign_up_time_value));
		assertEquals("未付款", text(info, R.id.tv_sign_up_money_value));
		assertEquals("科目二积累：0学时", text(info, R.id.tv_sub_two_time));

		info.findViewById(R.id.title_right).performClick();
		// Entry 0 of the title popup is chosen before the name and remark fields are typed into.
		pickInPopup(0);
		type(info, R.id.tv_person_name, "李思");
		type(info, R.id.tv_remark_value, "周末练车");
		// Back from the dialer, the edits are still there.
		info.findViewById(R.id.rl_call).performClick();
		// Pausing and resuming the detail screen must not reload over the fields already edited.
		infoController.pause().resume();
		assertEquals("李思", text(info, R.id.tv_person_name));
		info.findViewById(R.id.tv_sign_up_money_value).performClick();
		pickInPopup(1);
		info.findViewById(R.id.tv_ensure_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Payment entry 1 sets financialStatus to 1; the saved name and remark land on the
		// server's record.
		assertEquals("李思 周末练车 1", li.name + " " + li.remark + " " + li.financialStatus);
		controller.resume();
		waitFor(() -> rows(list).equals(Arrays.asList("L", "李思")));

		// Setting the record's stage directly makes the detail screen show that stage's label on
		// its next load.
		li.stage = 5;
		tapRow(list, 0);
		controller.pause();
		MyStudentInfoActivity again = follow(list, MyStudentInfoActivity.class);
		waitFor(() -> text(again, R.id.tv_person_name).equals("李思"));
		assertEquals("拿证", text(again, R.id.et_person_value));
		again.findViewById(R.id.title_right).performClick();
		// Entry 1 of the same title popup deletes the student, after which the server returns null
		// for its sid.
		pickInPopup(1);
		waitFor(again::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(students.student(coach.uid, li.sid));
		controller.resume();
		waitFor(() -> rows(list).isEmpty() && text(list, R.id.tv_subject_one).equals("科一\n0"));
	}

	@Test
	public void addingByHandRefusesBadInputAndPutsTheStudentInTheTabsStage() {
		ActivityController<OtherStudentActivity> controller = openList();
		OtherStudentActivity list = controller.get();
		// The chosen tab decides the stage the new student gets, seen below as the subject field
		// already reading 科目二.
		list.findViewById(R.id.tv_subject_two).performClick();
		list.findViewById(R.id.title_right).performClick();
		controller.pause();
		MyStudentAddActivity add = follow(list, MyStudentAddActivity.class);
		add.findViewById(R.id.rl_two).performClick();
		MyStudentInfoEditActivity edit = follow(add, MyStudentInfoEditActivity.class);
		assertEquals("科目二", text(edit, R.id.et_subject_value));

		View submit = edit.findViewById(R.id.tv_ensure_submit);
		submit.performClick();
		assertEquals("请输入学员姓名", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_name_value, "孙七");
		// Ten digits starting with 2 fail the phone check, so a name alone is not enough to
		// submit.
		type(edit, R.id.et_phone_value, "2390000333");
		submit.performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_phone_value, "13900003333");
		pickToday(edit, R.id.et_sign_up_time_value);
		assertEquals(TimeUtil.longToDate(System.currentTimeMillis() + "", "yyyy-MM-dd"), text(edit, R.id.et_sign_up_time_value));
		submit.performClick();
		waitFor(edit::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		controller.resume();
		waitFor(() -> rows(list).equals(Arrays.asList("S", "孙七")) && text(list, R.id.tv_subject_two).equals("科二\n1"));
	}

	@Test
	public void importedContactsBecomeStudentsOfTheTabsStage() {
		// Routes the contact screen's queries to the Contacts class above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// This student's phone is the same as the first contact's, so importing that contact is
		// refused.
		students.addStudent(coach.uid, "李四", "13900001111", 0);
		ActivityController<OtherStudentActivity> controller = openList();
		OtherStudentActivity list = controller.get();
		list.findViewById(R.id.tv_subject_three).performClick();
		list.findViewById(R.id.title_right).performClick();
		controller.pause();
		MyStudentAddActivity add = follow(list, MyStudentAddActivity.class);
		add.findViewById(R.id.rl_one).performClick();
		ContactListActivity contacts = follow(add, ContactListActivity.class);
		ListView contactList = contacts.findViewById(R.id.contact_list);
		waitFor(() -> contactList.getAdapter() != null);
		assertEquals(3, contactList.getCount());
		assertTrue(Contacts.cursor.isClosed());

		// Clicking every listed contact selects all three for import.
		for (int i = 0; i < 3; i++) {
			contactList.performItemClick(contactList.getChildAt(i), i, 0);
		}
		contacts.findViewById(R.id.title_right).performClick();
		waitFor(contacts::isFinishing);
		assertEquals("李四已添加", ShadowToast.getTextOfLatestToast());
		controller.resume();
		// 李四 is skipped with a toast and the two 孙七 rows give one student, so the 科三 tab gains 孙七
		// and 吴八.
		waitFor(() -> rows(list).equals(Arrays.asList("S", "孙七", "W", "吴八")) && text(list, R.id.tv_subject_three).equals("科三\n2"));
	}

	@Test
	public void groupSmsIsAddressedToTheStudentsPickedInAStage() {
		students.addStudent(coach.uid, "李四", "13900001111", 1);
		students.addStudent(coach.uid, "王五", "13900002222", 1);
		students.addStudent(coach.uid, "吴六", "13900003333", 1);
		students.addStudent(coach.uid, "赵七", "13900004444", 0);
		OtherStudentActivity list = openList().get();
		list.findViewById(R.id.tv_send_message).performClick();
		SendMessageNoticeActivity notice = follow(list, SendMessageNoticeActivity.class);
		notice.findViewById(R.id.tv_send_message).performClick();
		OtherSendMsgGroupSelActivity select = follow(notice, OtherSendMsgGroupSelActivity.class);
		// The selection screen opens on the stage-0 tab, where only 赵七 is.
		waitFor(() -> rows(select).equals(Arrays.asList("Z", "赵七")));

		select.findViewById(R.id.tv_subject_one).performClick();
		waitFor(() -> rows(select).equals(Arrays.asList("L", "李四", "W", "王五", "吴六")));
		// tv_all selects all three students of the tab; tapping a selected row then deselects it.
		select.findViewById(R.id.tv_all).performClick();
		// Position 1 is 王五 (李四 0, 王五 1, 吴六 2), so 王五 is dropped.
		tapRow(select, 1);
		type(select, R.id.et_search, "吴");
		// With the search "吴" only 吴六 is listed, so position 0 drops 吴六 and leaves 李四 alone.
		tapRow(select, 0);
		select.findViewById(R.id.tv_next).performClick();
		Intent sms = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent is addressed only to the numbers still selected, here just 李四's.
		assertEquals("smsto:13900001111", sms.getDataString());
	}

	@Test
	public void groupSmsListReloadsItsFirstPageOnReturnAndEndsAFailedRefresh() {
		students.addStudent(coach.uid, "赵七", "13900004444", 0);
		ActivityController<OtherSendMsgGroupSelActivity> controller = Robolectric.buildActivity(OtherSendMsgGroupSelActivity.class).setup();
		OtherSendMsgGroupSelActivity select = controller.get();
		waitFor(() -> rows(select).equals(Arrays.asList("Z", "赵七")));

		select.findViewById(R.id.title_right).performClick();
		// The student is added while the screen is paused, so it can only appear through the
		// reload on resume.
		controller.pause();
		students.addStudent(coach.uid, "李四", "13900001111", 0);
		controller.resume();
		waitFor(() -> rows(select).equals(Arrays.asList("L", "李四", "Z", "赵七")));

		// a pull-down whose request fails still closes the pulled-down header
		server.failNext("StudentOther/GetStudentList");
		pull(select, 600);
		waitUntilAnswered();
		// The header closes with an animation, so time passes before the scroll offset is read; 0
		// means it is closed.
		idleFor(300);
		assertEquals(0, select.findViewById(R.id.mPullListView).getScrollY());
	}

	@Test
	public void cachedCountsShowUnderTheUsersIdAndUnsignedListsStayEmpty() throws Exception {
		students.addStudent(coach.uid, "李四", "13900001111", 0);
		// Counts cached for this uid: stage 0 has 7 and stage 5 has 2.
		SharedPreferencesUtil.setOtherStudentInfo(InitApplication.getInstance(), "[{\"class\":0,\"count\":7},{\"class\":5,\"count\":2}]", coach.uid);
		// A stale token: the server refuses the signed count and list calls.
		JSONObject user = coach.toUserJson().put("token", "stale");
		// Replacing the stored user makes every later signed request carry the stale token.
		DbHandle.getInstance(InitApplication.getInstance()).deleteUser();
		DbHandle.getInstance(InitApplication.getInstance()).saveUser(UserParser.parser(user.toString()));

		OtherStudentActivity list = Robolectric.buildActivity(OtherStudentActivity.class).setup().get();
		waitUntilAnswered();
		OtherSendMsgGroupSelActivity select = Robolectric.buildActivity(OtherSendMsgGroupSelActivity.class).setup().get();
		waitUntilAnswered();
		// With the server refusing, both screens show the cached counts, labelling stage 5
		// differently: 拿证 on the list and 完成 on the selection screen.
		assertEquals("体检\n7 拿证\n2", text(list, R.id.tv_physical) + " " + text(list, R.id.tv_done));
		assertEquals("体检\n7 完成\n2", text(select, R.id.tv_physical) + " " + text(select, R.id.tv_done));
		// With no list, a search typed and the side index touched change nothing.
		type(list, R.id.et_search, "李");
		touchIndex(list, "L");
		// No adapter was ever set, and the search and index touches above must not create one.
		assertNull(listView(list).getAdapter());
	}

	@Test
	public void anotherCoachsStudentAndADuplicatePhoneAreRefused() {
		OtherStudentApi.Student theirs = students.addStudent(newCoach().uid, "周九", "13900005555", 0);
		students.addStudent(coach.uid, "李四", "13900001111", 0);

		// The sid belongs to a student of another coach, opened directly without going through the
		// list.
		Intent intent = new Intent().putExtra("studentInfo", theirs.sid);
		MyStudentInfoActivity info = Robolectric.buildActivity(MyStudentInfoActivity.class, intent).setup().get();
		waitUntilAnswered();
		// The other coach's student is not shown, and the delete below is refused: the screen
		// stays open and the record keeps its name.
		assertEquals("", text(info, R.id.tv_person_name));
		info.findViewById(R.id.title_right).performClick();
		pickInPopup(1);
		waitUntilAnswered();
		assertFalse(info.isFinishing());
		assertEquals("周九", theirs.name);

		// Opened with no extras, so the form is filled from scratch with a phone this coach
		// already uses.
		MyStudentInfoEditActivity edit = Robolectric.buildActivity(MyStudentInfoEditActivity.class).setup().get();
		type(edit, R.id.et_name_value, "李四");
		type(edit, R.id.et_phone_value, "13900001111");
		pickToday(edit, R.id.et_sign_up_time_value);
		edit.findViewById(R.id.tv_ensure_submit).performClick();
		waitUntilAnswered();
		assertEquals("该手机号的学员已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}
}
