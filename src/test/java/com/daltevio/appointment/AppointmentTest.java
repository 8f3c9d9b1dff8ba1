/*
 * Tests the coach's appointment table, with day slots seeded directly through AppointmentApi and
 * then viewed, switched, edited and added through the table, plan and calendar screens. Every test
 * enters through openTable, which signs the coach in, taps the home grid's first tile and swipes
 * away the first-run guide. settle then waits for the waiting dialog to close, which is how the
 * tests tell that a reload's reply has been drawn. Child screens are built from the Intent the
 * table started, and their results are handed back with receiveResult, as Android would on return.
 * Assertions compare the rows' text with the Slot objects the backend keeps and changes in place.
 */
package com.daltevio.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.AppointmentActivity;
import com.daltevio.activity.AppointmentCalendarActivity;
import com.daltevio.activity.AppointmentPlanAddActivity;
import com.daltevio.activity.MasterActivity;
import com.daltevio.backend.Account;
import com.daltevio.backend.AppointmentApi;
import com.daltevio.model.CalendarItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.lang.reflect.Field;
import java.time.ZoneId;
import java.util.List;

/** The appointment table's jobs, each started from the home screen's 约车表 tile. */
public class AppointmentTest extends AppTestCase {

	/**
	 * One per test instance, taken from the shared server.
	 */
	private final AppointmentApi api = server.getArea(AppointmentApi.class);

	/** Home screen → 约车表 tile → the table; a first start shows the guide, which a swipe hides. */
	private AppointmentActivity openTable(Account coach) {
		signIn(coach);
		MasterActivity home = Robolectric.buildActivity(MasterActivity.class).setup().get();
		GridView tiles = home.findViewById(R.id.gv_main);
		// Tile position 0 opens the table.
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		AppointmentActivity table = Robolectric.buildActivity(AppointmentActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		View guide = table.findViewById(R.id.v_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A leftward swipe from x 600 to x 100 over 300 ms, sent only as down and up events; 600
		// ms of looper time then lets the guide finish hiding.
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 300, 0));
		idleFor(600);
		assertEquals(View.GONE, guide.getVisibility());
		settle();
		return table;
	}

	/** Waits until the screen's waiting dialog is gone (the reply has been shown). */
	private static void settle() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		// Settled as soon as no dialog was ever shown or the latest one is closed; the short idle
		// runs what was posted while it closed.
		idleFor(50);
	}

	private static ListView list(Activity table) {
		return table.findViewById(R.id.lv_appointment);
	}

	/** The row view of the table's item i (the list's header is row 0). */
	private static View row(Activity table, int i) {
		idleFor(50);
		// Adding 1 skips the header child; this maps items to views only while the list sits at
		// its top, because getChildAt counts visible children.
		return list(table).getChildAt(i + 1);
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Picks a time in the plan screen's TimeSelDialogCreator, opened from the given field. */
	private static void pickTime(Activity plan, int field, int hour, int minute) {
		click(plan, field);
		Dialog dialog = latestDialog();
		TimePicker picker = dialog.findViewById(R.id.tp_time);
		// The time is set on the TimePicker directly, and the dialog's confirm button then writes
		// it into the field.
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.findViewById(R.id.tv_ensure).performClick();
		idleFor(10);
	}

	/** Long-presses the table's item i and picks 修改 in AppointmentModifySelDialogCreator. */
	private static void modify(Activity table, int i) {
		ListView list = list(table);
		// The long-click listener is called directly, with position i + 1 to allow for the header.
		list.getOnItemLongClickListener().onItemLongClick(list, row(table, i), i + 1, 0);
		latestDialog().findViewById(R.id.tv_modify).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void dayTableShowsSlotsStudentsAndMarks() throws Exception {
		Account coach = newCoach();
		LocalDate today = LocalDate.now();
		// The arguments are coach, subject (3 shows under the subject-three tab), per-hour flag,
		// day, start, end and number of people (the 4 in 1/4).
		AppointmentApi.Slot two = api.addSlot(coach.uid, 2, false, today, "08:00", "23:59", 4);
		api.book(two, "张三", "13900000001", "东方驾校");
		api.book(api.addSlot(coach.uid, 3, false, today, "09:00", "23:59", 2), "李四", "13900000002", "南山驾校");
		api.addSlot(coach.uid, 3, true, today, "10:00", "23:59", 1);
		api.addSlot(coach.uid, 2, false, today.plusDays(1), "07:00", "23:59", 4);
		api.addSlot(newCoach().uid, 2, false, today, "07:00", "23:59", 4);
		// server.count for about reads 2 before the table opens and 0 once the table has loaded.
		assertEquals(2, server.count("about", coach.uid));
		AppointmentActivity table = openTable(coach);

		// The adapter has two rows besides the items, so one item means only this coach's
		// subject-two, per-time slot for today is listed.
		assertEquals(1, list(table).getAdapter().getCount() - 2);
		View row = row(table, 0);
		assertEquals("08:00-23:59", text(row, R.id.tv_time));
		assertEquals("已预约1/4人", text(row, R.id.tv_already));
		assertEquals("进行中", text(row, R.id.tv_status));
		assertEquals(View.VISIBLE, table.findViewById(R.id.iv_subject_three_mark).getVisibility());
		assertEquals(0, server.count("about", coach.uid));

		Thread.sleep(500); // the table ignores a tap on a row within 500 ms (clock time) of its last
		// Tapping a row opens its detail container; 400 ms of looper time lets it expand.
		list(table).performItemClick(row, 1, 0);
		idleFor(400);
		View details = row(table, 0).findViewById(R.id.ll_container);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("1 张三(东方驾校)", text(details, R.id.tv_details_info));
		// The phone link opens a confirmation naming the student, and confirming it starts
		// ACTION_DIAL with a tel: URI.
		details.findViewById(R.id.tv_phone).performClick();
		assertEquals("张三", ((TextView) latestDialog().findViewById(R.id.tv_name)).getText().toString());
		latestDialog().findViewById(R.id.dialog_ensure).performClick();
		Intent dial = shadowOf(table).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		click(table, R.id.rl_subject_three);
		// The subject-three mark clears once that tab is opened; 450 ms lets the list refill.
		assertEquals(View.INVISIBLE, table.findViewById(R.id.iv_subject_three_mark).getVisibility());
		idleFor(450);
		assertEquals("09:00-23:59", text(row(table, 0), R.id.tv_time));
		assertEquals("已预约1/2人", text(row(table, 0), R.id.tv_already));

		// title_center_right lists per-hour slots of the current subject, here the one
		// subject-three slot at 10:00.
		click(table, R.id.title_center_right);
		settle();
		assertEquals(1, list(table).getAdapter().getCount() - 2);
		assertEquals("10:00-23:59", text(row(table, 0), R.id.tv_time));

		// a refused reload (the token has changed) still closes the waiting dialog
		coach.token = "stale";
		click(table, R.id.title_center_left);
		// awaitReplies, not settle, so that the assertion runs only after the refused reply has
		// been fully handled.
		awaitReplies();
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void slotStatusSwitchedFromTheModifyDialog() {
		Account coach = newCoach();
		AppointmentApi.Slot slot = api.addSlot(coach.uid, 2, false, LocalDate.now(), "08:00", "23:59", 4);
		AppointmentActivity table = openTable(coach);

		// Modify first pauses an underway slot on the server (status 2, shown as paused), then
		// opens the edit screen with type 1.
		modify(table, 0);
		settle();
		assertEquals(2, slot.status);
		assertEquals("已暂停", text(row(table, 0), R.id.tv_status));
		Intent edit = shadowOf(table).getNextStartedActivity();
		assertEquals(AppointmentPlanAddActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("type", 0));

		// The edit screen left without a change: the slot is underway again.
		shadowOf(table).receiveResult(edit, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(1, slot.status);
		assertEquals("进行中", text(row(table, 0), R.id.tv_status));

		// Tapping the status text switches the slot back to paused.
		row(table, 0).findViewById(R.id.tv_status).performClick();
		settle();
		assertEquals(2, slot.status);
		assertEquals("已暂停", text(row(table, 0), R.id.tv_status));
	}

	/** Adds a per-person plan for 3 days from the table, then changes the slot that was there. */
	@Test
	public void addAndChangePerPersonPlan() {
		Account coach = newCoach();
		AppointmentApi.Slot old = api.addSlot(coach.uid, 2, false, LocalDate.now(), "06:00", "23:59", 4);
		AppointmentActivity table = openTable(coach);

		click(table, R.id.rl_add_case);
		Intent add = shadowOf(table).getNextStartedActivity();
		AppointmentPlanAddActivity plan = Robolectric.buildActivity(AppointmentPlanAddActivity.class, add).setup().get();
		pickTime(plan, R.id.tv_time_practice_start_sel, 20, 0);
		pickTime(plan, R.id.tv_time_practice_end_sel, 22, 0);
		((EditText) plan.findViewById(R.id.et_person_sel)).setText("3");
		click(plan, R.id.tv_select_more);
		// date_03 spreads the plan over three days, so with the old slot there are four, the last
		// one two days from today.
		click(plan, R.id.tv_select_more_date_03);
		click(plan, R.id.tv_add);
		waitFor(plan::isFinishing);
		assertEquals("约车安排添加成功", toast());
		// The result is handed back by hand; the new row appears as item 1, after the 06:00 slot.
		shadowOf(table).receiveResult(add, Activity.RESULT_OK, shadowOf(plan).getResultIntent());
		assertEquals("20:00-22:00", text(row(table, 1), R.id.tv_time));
		assertEquals("已预约0/3人", text(row(table, 1), R.id.tv_already));
		List<AppointmentApi.Slot> slots = api.slotsOf(coach.uid);
		assertEquals(4, slots.size());
		assertEquals(LocalDate.now().plusDays(2), slots.get(3).day);
		assertEquals(3, slots.get(3).count);

		modify(table, 0);
		settle();
		Intent edit = shadowOf(table).getNextStartedActivity();
		plan = Robolectric.buildActivity(AppointmentPlanAddActivity.class, edit).setup().get();
		// The edit screen is filled in from the slot.
		assertEquals("06:00", text(plan, R.id.tv_time_practice_start_sel));
		EditText count = plan.findViewById(R.id.et_person_sel);
		assertEquals("4", count.getText().toString());
		count.setText("6");
		click(plan, R.id.tv_add);
		waitFor(plan::isFinishing);
		assertEquals("约车安排修改成功", toast());
		shadowOf(table).receiveResult(edit, Activity.RESULT_OK, shadowOf(plan).getResultIntent());
		settle();
		// Saving sets the count to 6 and puts back status 1, which modify had paused.
		assertEquals(6, old.count);
		assertEquals(1, old.status);
		assertEquals("已预约0/6人", text(row(table, 0), R.id.tv_already));
		assertEquals("进行中", text(row(table, 0), R.id.tv_status));
	}

	@Test
	public void addPerHourPlan() throws Exception {
		Account coach = newCoach();
		AppointmentActivity table = openTable(coach);
		click(table, R.id.title_center_right);
		settle();

		click(table, R.id.rl_add_case);
		// The add screen starts only after an asynchronous unit-price check, so the Intent is
		// waited for.
		waitFor(() -> shadowOf(table).peekNextStartedActivity() != null);
		Intent add = shadowOf(table).getNextStartedActivity();
		assertEquals(1, add.getIntExtra("currentMeal", 0));
		AppointmentPlanAddActivity plan = Robolectric.buildActivity(AppointmentPlanAddActivity.class, add).setup().get();
		Field unitPrice = AppointmentPlanAddActivity.class.getDeclaredField("unit_price");
		unitPrice.setAccessible(true);
		// Reads the private unit_price field until the reply has set it to 120.
		waitFor(() -> unitPrice.getInt(plan) == 120);
		pickTime(plan, R.id.tv_time_practice_start_sel, 8, 0);
		pickTime(plan, R.id.tv_time_practice_end_sel, 11, 0);
		// a later start prices the end again
		pickTime(plan, R.id.tv_time_practice_start_sel, 9, 0);
		// 9:00 to 11:00 is 2 hours at 120, giving 240; the end picked against 8:00 has been priced
		// again from the new start.
		assertEquals("2个学时共240元", text(plan, R.id.tv_price_total));
		click(plan, R.id.tv_add);
		waitFor(plan::isFinishing);
		shadowOf(table).receiveResult(add, Activity.RESULT_OK, shadowOf(plan).getResultIntent());
		assertEquals("09:00-11:00", text(row(table, 0), R.id.tv_time));
		AppointmentApi.Slot slot = api.slotsOf(coach.uid).get(0);
		assertTrue(slot.perHour);
		assertEquals(2, slot.totalHours);
		assertEquals(240, slot.totalPrice);
	}

	/** A per-hour plan's kept times are priced once the unit price comes, a new end from its start. */
	@Test
	public void changePerHourPlan() {
		Account coach = newCoach();
		// 21:59 to 23:59 is 2 hours, priced 240 once the unit price arrives; moving the end to
		// 22:59 leaves 1 hour at 120.
		AppointmentApi.Slot slot = api.addSlot(coach.uid, 2, true, LocalDate.now(), "21:59", "23:59", 1);
		AppointmentActivity table = openTable(coach);
		click(table, R.id.title_center_right);
		settle();

		modify(table, 0);
		settle();
		AppointmentPlanAddActivity plan = Robolectric.buildActivity(AppointmentPlanAddActivity.class,
				shadowOf(table).getNextStartedActivity()).setup().get();
		waitFor(() -> "2个学时共240元".equals(text(plan, R.id.tv_price_total)));
		pickTime(plan, R.id.tv_time_practice_end_sel, 22, 59);
		assertEquals("1个学时共120元", text(plan, R.id.tv_price_total));
		click(plan, R.id.tv_add);
		waitFor(plan::isFinishing);
		assertEquals("约车安排修改成功", toast());
		assertEquals(1, slot.totalHours);
		assertEquals(120, slot.totalPrice);
	}

	@Test
	public void calendarMarksPlannedDaysAndBringsTheTableThere() {
		Account coach = newCoach();
		LocalDate booked = LocalDate.now().plusDays(3);
		api.book(api.addSlot(coach.uid, 2, false, booked, "08:00", "10:00", 2), "张三", "13900000001", "东方驾校");
		api.addSlot(coach.uid, 2, false, booked.plusDays(2), "08:00", "10:00", 2);
		AppointmentActivity table = openTable(coach);

		click(table, R.id.tv_appointment_calendar);
		Intent open = shadowOf(table).getNextStartedActivity();
		AppointmentCalendarActivity calendar = Robolectric.buildActivity(AppointmentCalendarActivity.class, open).setup().get();
		settle();
		GridView grid = calendar.findViewById(R.id.gv_calendar);
		Object[] days = (Object[]) open.getSerializableExtra("dateArray");
		int pos = 0;
		// The days come in the dateArray extra; the loop finds the index of the booked day, which
		// is also its grid cell.
		while (!((CalendarItem) days[pos]).getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(booked)) {
			pos++;
		}
		View cell = grid.getChildAt(pos);
		assertEquals(String.valueOf(booked.getDayOfMonth()), text(cell, R.id.tv_calendar_day));
		// The second label must be two or more CJK ideographs.
		assertTrue(text(cell, R.id.tv_calendar_chinese_day).matches("[\\u4e00-\\u9fa5]{2,}"));
		// The booked day has the red mark; the planned but unbooked day two later has the top mark
		// and no red mark; the day between has no top mark.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_red_mark).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(pos + 1).findViewById(R.id.iv_top_mark).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(pos + 2).findViewById(R.id.iv_top_mark).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(pos + 2).findViewById(R.id.iv_red_mark).getVisibility());

		// Tapping a cell finishes the calendar with a result that moves the table to that day.
		grid.performItemClick(cell, pos, 0);
		assertTrue(calendar.isFinishing());
		shadowOf(table).receiveResult(open, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		settle();
		assertEquals(booked.getMonthValue() + "月" + booked.getDayOfMonth() + "日", text(table, R.id.tv_date_notice));
		assertEquals("08:00-10:00", text(row(table, 0), R.id.tv_time));
		assertEquals("已预约1/2人", text(row(table, 0), R.id.tv_already));
	}

	@Test
	public void planWithoutTimeOrPeopleIsRefused() {
		Account coach = newCoach();
		AppointmentActivity table = openTable(coach);
		click(table, R.id.rl_add_case);
		AppointmentPlanAddActivity plan = Robolectric.buildActivity(AppointmentPlanAddActivity.class,
				shadowOf(table).getNextStartedActivity()).setup().get();
		click(plan, R.id.tv_add);
		// With no time picked, the plan is refused before any request.
		assertEquals("请选择训练时间", toast());
		// Without a start time the end field opens the start picker.
		pickTime(plan, R.id.tv_time_practice_end_sel, 8, 0);
		assertEquals("08:00", text(plan, R.id.tv_time_practice_start_sel));
		click(plan, R.id.tv_add);
		assertEquals("请选择训练时间", toast());
		pickTime(plan, R.id.tv_time_practice_end_sel, 10, 0);
		click(plan, R.id.tv_add);
		assertEquals("请添加人数", toast());

		((EditText) plan.findViewById(R.id.et_person_sel)).setText("0");
		click(plan, R.id.tv_add);
		waitFor(() -> "约车安排添加失败".equals(toast()));
		assertFalse(plan.isFinishing());
		assertTrue(api.slotsOf(coach.uid).isEmpty());
	}

	@Test
	public void perHourPlanNeedsAUnitPriceAndWholeHoursWithinFour() {
		Account coach = newCoach();
		// With a unit price of 0 for subject 2, the table refuses to open the add screen.
		api.setUnitPrice(coach.uid, 2, 0);
		AppointmentActivity table = openTable(coach);
		click(table, R.id.title_center_right);
		settle();
		click(table, R.id.rl_add_case);
		waitFor(() -> "未设置学时单价".equals(toast()));
		assertNull(shadowOf(table).getNextStartedActivity());

		api.setUnitPrice(coach.uid, 2, 100);
		click(table, R.id.rl_add_case);
		waitFor(() -> shadowOf(table).peekNextStartedActivity() != null);
		AppointmentPlanAddActivity plan = Robolectric.buildActivity(AppointmentPlanAddActivity.class,
				shadowOf(table).getNextStartedActivity()).setup().get();
		pickTime(plan, R.id.tv_time_practice_start_sel, 9, 0);
		pickTime(plan, R.id.tv_time_practice_end_sel, 10, 30);
		// Start and end minutes must match: 9:00 to 10:30 is refused, and the end is cleared.
		assertEquals("开始时间与结束时间分钟数需一致", toast());
		assertEquals("", text(plan, R.id.tv_time_practice_end_sel));
		pickTime(plan, R.id.tv_time_practice_end_sel, 14, 0);
		// 9:00 to 14:00 is 5 hours, past the 4-hour limit, so nothing is priced.
		assertEquals("学时制约车时间安排应在4小时内", toast());
		assertEquals("", text(plan, R.id.tv_price_total));
	}

	@Test
	public void bookedSlotIsNotChangedAndFinishedSlotIsNotSwitched() {
		Account coach = newCoach();
		// 00:00 to 00:01 today has already ended, so this row shows as finished.
		api.addSlot(coach.uid, 2, false, LocalDate.now(), "00:00", "00:01", 2);
		AppointmentApi.Slot booked = api.addSlot(coach.uid, 2, false, LocalDate.now(), "08:00", "23:59", 2);
		api.book(booked, "张三", "13900000001", "东方驾校");
		AppointmentActivity table = openTable(coach);

		assertEquals("已完成", text(row(table, 0), R.id.tv_status));
		row(table, 0).findViewById(R.id.tv_status).performClick();
		assertEquals("此安排已经结束", toast());
		// The server refuses to switch it: the table reloads the day and opens no edit screen.
		modify(table, 0);
		settle();
		assertEquals("已完成", text(row(table, 0), R.id.tv_status));
		assertNull(shadowOf(table).getNextStartedActivity());

		// The booked slot is refused on the screen: a toast, no screen started, and its status
		// unchanged.
		modify(table, 1);
		assertEquals("此约车安排已有学员", toast());
		assertNull(shadowOf(table).getNextStartedActivity());
		assertEquals(1, booked.status);
	}

	@Test
	public void finishedRowStaysGreyAfterScrolling() {
		Account coach = newCoach();
		// Eight finished slots, then eight underway ones, enough rows for the list to recycle its
		// views.
		for (int i = 0; i < 8; i++) {
			api.addSlot(coach.uid, 2, false, LocalDate.now(), "00:00", "00:01", 2);
		}
		for (int i = 0; i < 8; i++) {
			api.addSlot(coach.uid, 2, false, LocalDate.now(), "08:00", "23:59", 2);
		}
		AppointmentActivity table = openTable(coach);
		// down and back up: the finished rows come back in views that last showed underway ones
		for (int dy : new int[] {400, 400, 400, -400, -400, -400}) {
			// scrollListBy moves by pixels; three steps down and three back return the list to its
			// top.
			list(table).scrollListBy(dy);
		}
		TextView status = row(table, 0).findViewById(R.id.tv_status);
		assertEquals("已完成", status.getText().toString());
		// A finished status has no left drawable, so the recycled view must have had its icon
		// cleared.
		assertNull(status.getCompoundDrawables()[0]);
	}
}
