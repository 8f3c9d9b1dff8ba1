/*
 * Covers three money screens: RecommendActivity with the balance, referral rows, reward dialogs
 * and sharing; WithdrawActivity with card choice and amount checks against both the shown balance
 * and the backend; and FinancialManagementActivity with totals, a per-stage grid and a monthly log
 * loaded page by page. Their lists are wrapped in HeaderViewListAdapter, so wrapped() counts data
 * rows only. Click positions, however, still include the header at position 0.
 */
package com.daltevio.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.FinancialManagementActivity;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.RecommendActivity;
import com.daltevio.activity.WithdrawActivity;
import com.daltevio.backend.Account;
import com.daltevio.backend.MoneyApi;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.widget.ScrollNumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.sharesdk.framework.ShareSDK;

/** Recommending friends, withdrawing the reward balance and the financial overview. */
public class MoneyTest extends AppTestCase {

	/**
	 * Epoch seconds used as every referral's sign-up time, which the rows print as their date.
	 */
	private static final long NOON_2015_01_01 = 1420113600L;

	private Account coach;

	private static MoneyApi money() {
		return server.getArea(MoneyApi.class);
	}

	/** Signed in; referrals 张三 (600 of 2000+3000 at 30%) and 李四 (200), 王五 without rewards: 800 yuan. */
	private void coachWithReferrals() {
		// Only rewards flagged true add to the balance: 2000×0.3=600 and 1000×0.2=200 give 800.
		// The addReferral flag shows as signed (first) or not signed (second).
		coach = newCoach();
		coach.realName = "陈教练";
		signIn(coach);
		int a = money().addReferral(coach.uid, "张三", "13900000001", true, NOON_2015_01_01, 0.3);
		money().addReward(coach.uid, a, 2000, true);
		money().addReward(coach.uid, a, 3000, false);
		int b = money().addReferral(coach.uid, "李四", "13900000002", false, NOON_2015_01_01, 0.2);
		money().addReward(coach.uid, b, 1000, true);
		money().addReferral(coach.uid, "王五", "13900000003", true, NOON_2015_01_01, 0.25);
	}

	private static ListAdapter wrapped(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static MasterActivity master() {
		return Robolectric.buildActivity(MasterActivity.class).setup().get();
	}

	/** The detail dialog of the list row, its title and its first two lines' fee and result. */
	private static String details(ListView list, int row) {
		// Positions count the list header, so data row 0 is position 1.
		list.performItemClick(null, row, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView lines = (ListView) dialog.findViewById(R.id.lv_details);
		String s = text(dialog.getWindow().getDecorView(), R.id.tv_title);
		for (int i = 0; i < 2; i++) {
			View line = lines.getAdapter().getView(i, null, lines);
			s += "|" + text(line, R.id.tv_price) + " " + text(line, R.id.tv_result);
		}
		// Closing the dialog keeps getLatestDialog from returning it on the next call.
		dialog.findViewById(R.id.tv_ensure).performClick();
		return s;
	}

	@Test
	public void recommendFromDrawerShowsBalanceReferralsDetailsAndShares() {
		coachWithReferrals();
		// Menu position 4 is the recommend row, after the header.
		MasterActivity home = master();
		((ListView) home.findViewById(R.id.lv_menu)).performItemClick(null, 4, 0); // 推荐好友, after the header
		RecommendActivity screen = follow(home, RecommendActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_recommend);
		waitFor(() -> wrapped(list).getCount() == 3);

		assertEquals("您已获得800.0元余额", text(screen.getWindow().getDecorView(), R.id.tv_balance_detail));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_withdrawals).getVisibility());
		View row = wrapped(list).getView(0, null, list);
		assertEquals("张三\n13900000001", text(row, R.id.tv_phone_no));
		assertEquals("已签约\n2015-01-01", text(row, R.id.tv_status));
		assertEquals("600元\n报名费x30%", text(row, R.id.tv_money));
		assertEquals("未签约\n2015-01-01", text(wrapped(list).getView(1, null, list), R.id.tv_status));

		assertEquals("张三\n前五个学员奖励报名费30%|2000元 已奖励|3000元 未奖励", details(list, 1));
		// A referral with one reward shows "--" and a no-data label on its second line.
		assertEquals("李四\n前五个学员奖励报名费20%|1000元 已奖励|-- 暂无", details(list, 2));
		// A referral without rewards shows a toast instead of a dialog.
		list.performItemClick(null, 3, 0);
		assertEquals("暂无奖励数据", ShadowToast.getTextOfLatestToast());

		AdapterView<?> share = (AdapterView<?>) screen.findViewById(R.id.gv_share);
		// Grid positions 0 and 3 are the two share platforms whose last share params are checked
		// below.
		share.performItemClick(null, 0, 0); // QQ
		share.performItemClick(null, 3, 0); // 短信
		String pitch = "我是易驾通教练陈教练，快来加入易驾通，海量生源等着你！";
		assertEquals(pitch, ShareSDK.getPlatform(screen, "QQ").getLastShareParams().get("text"));
		assertEquals(pitch, ShareSDK.getPlatform(screen, "ShortMessage").getLastShareParams().get("text"));
	}

	@Test
	public void withdrawFromBalanceLinkToPickedCardLowersBalance() {
		coachWithReferrals();
		money().addBank(coach.uid, "工商银行", "6222000011112222");
		int second = money().addBank(coach.uid, "建设银行", "6217000033334444");
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		waitFor(() -> recommend.findViewById(R.id.tv_withdrawals).getVisibility() == View.VISIBLE);
		recommend.findViewById(R.id.tv_withdrawals).performClick();
		Intent intent = shadowOf(recommend).getNextStartedActivity();
		WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
		TextView card = (TextView) screen.findViewById(R.id.tv_card_value);
		// The first card is chosen by default once the cards arrive; the hint caps the amount at
		// the balance.
		waitFor(() -> card.getText().toString().equals("工商银行(6222000011112222)"));
		EditText amount = (EditText) screen.findViewById(R.id.et_input);
		assertEquals("最高提现800元", amount.getHint().toString());

		card.performClick();
		// setDefault(1) picks the second card in the picker, so the withdrawal goes to the second
		// bank.
		Dialog picker = ShadowDialog.getLatestDialog();
		((ScrollNumberPicker) picker.findViewById(R.id.select_picker)).setDefault(1);
		picker.findViewById(R.id.tv_ensure).performClick();
		assertEquals("建设银行(6217000033334444)", card.getText().toString());
		amount.setText("300");
		screen.findViewById(R.id.tv_commit).performClick();
		waitFor(screen::isFinishing);

		// 800 - 300 leaves 500 on the backend.
		assertEquals(500, money().getBalance(coach.uid));
		assertEquals(300, money().withdrawnTo(coach.uid, second));
		// Handing the withdraw screen's result back to the recommend screen refreshes its balance
		// line.
		shadowOf(recommend).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("您已获得500.0元余额", text(recommend.getWindow().getDecorView(), R.id.tv_balance_detail));
	}

	/** The withdraw screen as the balance link starts it, once its cards have come. */
	private static WithdrawActivity withdraw(double balance) {
		// The balance travels as an intent extra, so a test can start the screen with a stale
		// figure; the wait ends once the latest dialog has closed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("balance", balance);
		WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	private static void commit(WithdrawActivity screen, String amount) {
		((EditText) screen.findViewById(R.id.et_input)).setText(amount);
		screen.findViewById(R.id.tv_commit).performClick();
	}

	@Test
	public void withdrawRefusesNoCardNoAmountTooMuchAndMoreThanTheServerHolds() {
		coachWithReferrals();
		// Without a bank card the amount is never checked.
		commit(withdraw(800), "100");
		assertEquals("请选择提现储蓄卡号", ShadowToast.getTextOfLatestToast());

		int bank = money().addBank(coach.uid, "工商银行", "6222000011112222");
		WithdrawActivity screen = withdraw(800);
		commit(screen, "");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		commit(screen, "801");
		assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
		// An amount of 0 gets the same refusal as an empty field, and 801 exceeds the 800 shown.
		commit(screen, "0");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		commit(screen, "600");
		waitFor(screen::isFinishing);
		assertEquals(600, money().withdrawnTo(coach.uid, bank));

		// a stale balance (800 still shown) asks for more than the 200 left: refused, the screen stays
		WithdrawActivity stale = withdraw(800);
		commit(stale, "600");
		waitFor(() -> "提现金额不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());
		assertEquals(200, money().getBalance(coach.uid));
	}

	/** Drags the list's bottom edge up past the footer, as a finger does to load the next page. */
	private static void pullUp(View pull, ListView list) {
		// Selecting the last row scrolls the list to its end first; the drag then runs 400 px
		// upward from the view's centre.
		list.setSelection(list.getCount() - 1);
		idleFor(200);
		int x = pull.getWidth() / 2;
		int y = pull.getHeight() / 2;
		drag(pull, x, y, x, y - 400);
	}

	@Test
	public void financialTileShowsTotalsGridAndMonthlyLogPageByPage() {
		// Stage indexes 2, 0 and 4 and fees 5000, 4000 and 3000 give 12000 expected. Payments
		// total 5×100 + 6×200 + 300 = 2000 received, leaving 10000.
		coach = newCoach();
		signIn(coach);
		int wang = money().addStudent(coach.uid, "王同学", 2, 5000);
		int zhao = money().addStudent(coach.uid, "赵同学", 0, 4000);
		money().addStudent(coach.uid, "孙同学", 4, 3000);
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			money().addPayment(coach.uid, wang, 100, c.getTimeInMillis() / 1000 - i, "科目二学费");
		}
		c.add(Calendar.MONTH, -1);
		for (int i = 0; i < 6; i++) {
			money().addPayment(coach.uid, zhao, 200, c.getTimeInMillis() / 1000 - i, "体检费");
		}
		c.add(Calendar.MONTH, -12);
		money().addPayment(coach.uid, zhao, 300, c.getTimeInMillis() / 1000, "报名费");
		// Twelve log entries: five this month, six last month and one a year before.
		assertEquals(12, server.count("financial", coach.uid));

		MasterActivity home = master();
		((AdapterView<?>) home.findViewById(R.id.gv_main)).performItemClick(null, 4, 0); // 财务管理
		FinancialManagementActivity screen = follow(home, FinancialManagementActivity.class);
		View pull = screen.findViewById(R.id.mPullListView);
		ListView list = ((PullToRefreshListView) pull).getRefreshableView();
		// A page holds ten entries. 12 rows are two titles plus ten entries, leaving the backend
		// count at 2.
		waitFor(() -> wrapped(list).getCount() == 12); // 本月 + 5, last month + 5
		View root = screen.getWindow().getDecorView();
		assertEquals("我的学员： 3人", text(root, R.id.tv_student_num));
		assertEquals("12000\n预收(元)", text(root, R.id.tv_accounts));
		assertEquals("2000\n已收(元)", text(root, R.id.tv_receipt));
		assertEquals("10000\n余额(元)", text(root, R.id.tv_surplus));
		assertEquals(2, server.count("financial", coach.uid));

		screen.findViewById(R.id.rl_control).performClick();
		assertEquals("收起详情", text(root, R.id.tv_control));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_details).getVisibility());
		Adapter grid = ((AdapterView<?>) screen.findViewById(R.id.gv_financial)).getAdapter();
		String cells = "";
		// Cells 0 to 4 are skipped and each later five make one stage row: name, students, fee,
		// paid and balance. For example, the first stage has one student with 4000 due and 1200 +
		// 300 = 1500 paid, leaving 2500.
		for (int i = 5; i < 30; i++) {
			cells += grid.getItem(i) + (i % 5 == 4 ? ";" : ",");
		}
		assertEquals("体    检,1,4000,1500,2500;科目一,0,0,0,0;科目二,1,5000,500,4500;科目三,0,0,0,0;拿    证,1,3000,0,3000;", cells);
		assertFalse(grid.getView(5, null, null).willNotDraw()); // the cell draws its border lines

		ListAdapter log = wrapped(list);
		assertEquals("本月", ((TextView) log.getView(0, null, list)).getText().toString());
		View entry = log.getView(1, null, list);
		assertEquals("科目二学费", text(entry, R.id.tv_name));
		assertEquals("+100", text(entry, R.id.tv_amount_status));
		// Month title rows are disabled, which tells them apart from entries.
		assertFalse(log.isEnabled(6)); // last month's title
		assertEquals("体检费", text(log.getView(7, null, list), R.id.tv_name));

		pullUp(pull, list);
		// The next page adds last month's sixth entry (no repeated title), the year-earlier title
		// and its entry: 12 + 3 = 15.
		waitFor(() -> wrapped(list).getCount() == 15);
		assertTrue(log.isEnabled(12)); // last month goes on without a second title
		assertFalse(log.isEnabled(13)); // a year earlier
		assertEquals("+300", text(log.getView(14, null, list), R.id.tv_amount_status));
		assertEquals(0, server.count("financial", coach.uid));
	}
}
