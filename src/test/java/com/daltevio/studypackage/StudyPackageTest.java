/*
 * Tests the package-management screens against the server's PackageApi, with a fresh coach signed
 * in before each test. The helpers walk the real navigation. myPackages() opens
 * StudyPackageMeActivity from the home tile and waits for its dialog to close, and back() replays
 * the lifecycle of returning to it so it fetches again. catalogue(), price() and agreement() drive
 * the catalogue, price entry and AgreementReadActivity, and the agreement's result is fed back to
 * the screen that opened it. The tests cover the empty state and grid, details with the sliding
 * bar, adding in range, repricing, deleting, and the messages the server sends back when it
 * refuses.
 */
package com.daltevio.studypackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.AgreementReadActivity;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.StudyPackageConfigureActivity;
import com.daltevio.activity.StudyPackageDetailActivity;
import com.daltevio.activity.StudyPackageMeActivity;
import com.daltevio.activity.StudyPackageTotalActivity;
import com.daltevio.backend.Account;
import com.daltevio.backend.PackageApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 套餐管理: my packages, the catalogue, details and agreements, adding, repricing and deleting. */
public class StudyPackageTest extends AppTestCase {

	private Account coach;

	@Before
	public void signedInCoach() {
		coach = newCoach();
		signIn(coach);
	}

	private static PackageApi packages() {
		return server.getArea(PackageApi.class);
	}

	/** The home screen's 套餐管理 tile, with my packages' reply shown. */
	private static ActivityController<StudyPackageMeActivity> myPackages() {
		MasterActivity home = Robolectric.buildActivity(MasterActivity.class).setup().get();
		((GridView) home.findViewById(R.id.gv_main)).performItemClick(null, 5, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(StudyPackageMeActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<StudyPackageMeActivity> me = Robolectric.buildActivity(StudyPackageMeActivity.class, intent).setup();
		// The loading dialog closing is the sign that the reply of my packages has been shown.
		// This assumes the screen did show a dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return me;
	}

	/** Back on my packages from a screen it started: it fetches again on resume. */
	private static void back(ActivityController<StudyPackageMeActivity> me, Callable<Boolean> shown) {
		// This is the lifecycle a screen goes through when the user comes back to it. The resume
		// triggers a new fetch, and waitFor then lets its reply land.
		me.pause().stop().restart().start().resume();
		waitFor(shown);
	}

	private static GridView grid(Activity screen) {
		return (GridView) screen.findViewById(R.id.gv_study_package);
	}

	private static View cell(Activity screen, int position) {
		GridView grid = grid(screen);
		// A cell is built fresh from the adapter with no convertView, so it reflects current data
		// whether or not the grid has laid itself out.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** The catalogue from the empty state's 添加套餐, with its types shown. */
	private static StudyPackageTotalActivity catalogue(StudyPackageMeActivity me, int types) {
		me.findViewById(R.id.tv_package_add).performClick();
		StudyPackageTotalActivity total = follow(me, StudyPackageTotalActivity.class);
		// The catalogue loads asynchronously; waiting for the given count shows its reply has
		// arrived.
		waitFor(() -> grid(total).getCount() == types);
		return total;
	}

	private static void price(StudyPackageConfigureActivity screen, String price) {
		((EditText) screen.findViewById(R.id.et_package_price)).setText(price);
		// Confirm runs the screen's checks; a rejected price is reported only by a toast.
		screen.findViewById(R.id.tv_ensure).performClick();
	}

	/** Answers the agreement the screen opened (accept or refuse), hands the result back; returns the page. */
	private static String agreement(Activity screen, boolean accept) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(AgreementReadActivity.class.getName(), intent.getComponent().getClassName());
		AgreementReadActivity read = Robolectric.buildActivity(AgreementReadActivity.class, intent).setup().get();
		// The agreement page is read as the HTML data the WebView was last given.
		String page = shadowOf((WebView) read.findViewById(R.id.agreement_read_web)).getLastLoadDataWithBaseURL().data;
		read.findViewById(accept ? R.id.agreement_accept : R.id.agreement_refuse).performClick();
		// Accepting and refusing both close the agreement screen.
		assertTrue(read.isFinishing());
		// This hands the agreement's result code and intent to the opening screen, as Android does
		// when it returns to that screen.
		shadowOf(screen).receiveResult(intent, shadowOf(read).getResultCode(), shadowOf(read).getResultIntent());
		return page;
	}

	@Test
	public void myPackagesShowEmptyStateThenGridWithIconsAndAddCellWhileTypesRemain() {
		ActivityController<StudyPackageMeActivity> me = myPackages();
		assertEquals(View.VISIBLE, me.get().findViewById(R.id.rl_add).getVisibility());
		assertEquals(0, grid(me.get()).getCount());

		packages().addPackage(coach.uid, 1, 3500);
		packages().addPackage(coach.uid, 3, 6000);
		// Three cells: the two packages plus an add cell, because one type is still not taken.
		back(me, () -> grid(me.get()).getCount() == 3); // two packages and the add cell
		assertEquals(View.GONE, me.get().findViewById(R.id.rl_add).getVisibility());
		View first = cell(me.get(), 0);
		assertEquals("普通班", text(first, R.id.tv_package_name));
		assertEquals("工作日练车，四人一车", text(first, R.id.tv_detail));
		assertEquals("￥3500/元", text(first, R.id.tv_money_range));
		assertEquals("编辑", text(first, R.id.tv_sign_up));
		assertEquals("VIP班", text(cell(me.get(), 1), R.id.tv_package_name));
		assertNotNull(cell(me.get(), 2).findViewById(R.id.tv_package_add));
		ImageView icon = (ImageView) first.findViewById(R.id.iv_package);
		// The icon loads asynchronously and counts as loaded once it is a BitmapDrawable.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

		packages().addPackage(coach.uid, 2, 4000);
		// Cells follow the order in which packages were added: the type added last shows in cell
		// 2, after VIP班. A name in cell 2 means it is a package, not the add cell.
		back(me, () -> cell(me.get(), 2).findViewById(R.id.tv_package_name) != null); // every type taken: no add cell
		assertEquals(3, grid(me.get()).getCount());
		assertEquals("周末班", text(cell(me.get(), 2), R.id.tv_package_name));
		// reopened, the screen shows the list the last reply left before it asks again
		StudyPackageMeActivity again = Robolectric.buildActivity(StudyPackageMeActivity.class).create().get();
		assertEquals(3, grid(again).getCount());
		assertEquals(View.GONE, again.findViewById(R.id.rl_add).getVisibility());
	}

	@Test
	public void catalogueDetailsScrollAndAgreementRefusedAddsNothing() {
		packages().addPackage(coach.uid, 2, 4000);
		ActivityController<StudyPackageMeActivity> me = myPackages();
		grid(me.get()).performItemClick(null, 0, 0); // my package's details: the coach agreement
		StudyPackageDetailActivity mine = follow(me.get(), StudyPackageDetailActivity.class);
		assertEquals("￥4000/元", text(mine, R.id.tv_money_range));
		assertEquals("教练协议", text(mine, R.id.tv_add));
		waitFor(() -> shadowOf((WebView) mine.findViewById(R.id.wv_details)).getLastLoadDataWithBaseURL() != null);
		mine.findViewById(R.id.rl_add).performClick();
		String coachAgreement = agreement(mine, true);
		// The coach agreement names the package and a 15% platform share. The configure test
		// matches this: 85% of 4000 is 3400.0.
		assertTrue(coachAgreement.contains("教练协议") && coachAgreement.contains("一、教练按周末班的内容教学。<br/>二、平台收取套餐价格的15%。"));

		// With one package the add cell sits at position 1.
		cell(me.get(), 1).findViewById(R.id.tv_package_add).performClick(); // the add cell
		StudyPackageTotalActivity total = follow(me.get(), StudyPackageTotalActivity.class);
		// The catalogue lists only the types not yet added: 3 types minus the one owned leaves 2.
		waitFor(() -> grid(total).getCount() == 2);
		assertEquals("￥3000~4000/元", text(cell(total, 0), R.id.tv_money_range));
		assertEquals("VIP班", text(cell(total, 1), R.id.tv_package_name));
		grid(total).performItemClick(null, 1, 0);
		// Picking a type closes the catalogue and opens its details.
		assertTrue(total.isFinishing());
		StudyPackageDetailActivity detail = follow(total, StudyPackageDetailActivity.class);
		assertEquals("套餐详情", text(detail, R.id.title_center));
		assertEquals("￥5000~8000/元", text(detail, R.id.tv_money_range));
		WebView page = (WebView) detail.findViewById(R.id.wv_details);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("随到随学，一人一车，专车接送"));

		View bar = detail.findViewById(R.id.rl_add);
		View scroll = detail.findViewById(R.id.sv_details);
		scroll.scrollTo(0, 100);
		idleFor(300);
		// Scrolling down by 100 slides the bottom bar off by its own height; scrolling back to the
		// top brings it back to 0. 300 ms of looper time lets each slide finish.
		assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
		scroll.scrollTo(0, 0);
		idleFor(300);
		assertEquals(0f, bar.getTranslationY(), 0.5f);

		bar.performClick(); // 添加套餐
		assertTrue(detail.isFinishing());
		StudyPackageConfigureActivity configure = follow(detail, StudyPackageConfigureActivity.class);
		price(configure, "6000");
		assertTrue(agreement(configure, false).contains("套餐协议"));
		assertTrue(configure.isFinishing());
		// Refusing the agreement closes the screen without adding; priceOf gives -1 when there is
		// no package, as it also does after the delete below.
		assertEquals(-1, packages().priceOf(coach.uid, 2));
	}

	@Test
	public void addPackageInRangeAfterAgreementShowsInMyPackages() {
		ActivityController<StudyPackageMeActivity> me = myPackages();
		StudyPackageTotalActivity total = catalogue(me.get(), 3);
		cell(total, 1).findViewById(R.id.tv_sign_up).performClick(); // 周末班 添加
		assertTrue(total.isFinishing());
		StudyPackageConfigureActivity configure = follow(total, StudyPackageConfigureActivity.class);
		assertEquals("￥3500~4800/元", text(configure, R.id.tv_money_range));
		assertEquals("￥3500~4800之间", ((EditText) configure.findViewById(R.id.et_package_price)).getHint().toString());

		price(configure, "");
		assertEquals("请输入套餐价格", ShadowToast.getTextOfLatestToast());
		price(configure, "3499");
		// The range is 3500 to 4800, so 3499 and 4801 are both rejected, while 4000 passes below.
		assertEquals("套餐价格设置范围错误", ShadowToast.getTextOfLatestToast());
		price(configure, "4801");
		assertEquals("套餐价格设置范围错误", ShadowToast.getTextOfLatestToast());
		// The coach price is worked out even for a rejected price: 4801 × 0.85 = 4080.85, and 4000
		// gives 3400.0.
		assertEquals("4080.85元", text(configure, R.id.tv_coach_price)); // 85% of 4801
		price(configure, "4000");
		assertEquals("3400.0元", text(configure, R.id.tv_coach_price));
		agreement(configure, true);
		// Only an accepted agreement sends the add request; the screen closes on success.
		waitFor(configure::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		// Two cells: the new package plus the add cell.
		back(me, () -> grid(me.get()).getCount() == 2);
		assertEquals("周末班", text(cell(me.get(), 0), R.id.tv_package_name));
		assertEquals("￥4000/元", text(cell(me.get(), 0), R.id.tv_money_range));
	}

	@Test
	public void changePriceThenDeleteShowInMyPackages() {
		// addPackage returns the package's id, which priceOf is then asked about.
		int pu = packages().addPackage(coach.uid, 1, 3200);
		ActivityController<StudyPackageMeActivity> me = myPackages();
		cell(me.get(), 0).findViewById(R.id.tv_sign_up).performClick(); // 编辑
		StudyPackageConfigureActivity edit = follow(me.get(), StudyPackageConfigureActivity.class);
		assertEquals("修改", text(edit, R.id.tv_ensure));
		// The edit screen loads the package's range asynchronously. The price box then holds 3200,
		// and 85% of it is the 2560.0 shown.
		waitFor(() -> text(edit, R.id.tv_money_range).equals("￥3000~4000/元"));
		assertEquals("3200", ((EditText) edit.findViewById(R.id.et_package_price)).getText().toString());
		assertEquals("2560.0元", text(edit, R.id.tv_coach_price));
		price(edit, "3800");
		waitFor(edit::isFinishing);
		// The server now holds the new price for that same package id.
		assertEquals(3800, packages().priceOf(coach.uid, pu));
		back(me, () -> text(cell(me.get(), 0), R.id.tv_money_range).equals("￥3800/元"));

		cell(me.get(), 0).findViewById(R.id.tv_sign_up).performClick();
		StudyPackageConfigureActivity delete = follow(me.get(), StudyPackageConfigureActivity.class);
		delete.findViewById(R.id.tv_delete).performClick();
		waitFor(delete::isFinishing);
		assertEquals("删除套餐成功", ShadowToast.getTextOfLatestToast());
		// After the delete, priceOf reports -1 for that id.
		assertEquals(-1, packages().priceOf(coach.uid, pu));
		// With no packages left, the grid is empty and the empty state's add area shows again.
		back(me, () -> grid(me.get()).getCount() == 0);
		assertEquals(View.VISIBLE, me.get().findViewById(R.id.rl_add).getVisibility());
	}

	@Test
	public void serverRefusalsShowItsMessageAndKeepTheScreenAndFullCatalogueCloses() {
		packages().addPackage(coach.uid, 1, 3200);
		ActivityController<StudyPackageMeActivity> me = myPackages();
		StudyPackageConfigureActivity[] edits = new StudyPackageConfigureActivity[2];
		for (int i = 0; i < 2; i++) {
			cell(me.get(), 0).findViewById(R.id.tv_sign_up).performClick();
			edits[i] = follow(me.get(), StudyPackageConfigureActivity.class);
			StudyPackageConfigureActivity edit = edits[i];
			// Two edit screens are open on the same package before either of them acts.
			waitFor(() -> text(edit, R.id.tv_money_range).equals("￥3000~4000/元"));
		}
		edits[0].findViewById(R.id.tv_delete).performClick();
		waitFor(edits[0]::isFinishing);
		price(edits[1], "3300"); // the package is gone meanwhile
		waitFor(() -> "套餐不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts stops the next wait from being met by the previous 套餐不存在.
		ShadowToast.reset();
		edits[1].findViewById(R.id.tv_delete).performClick();
		waitFor(() -> "套餐不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused delete, like a refused price change, leaves the screen open.
		assertFalse(edits[1].isFinishing());

		StudyPackageTotalActivity total = Robolectric.buildActivity(StudyPackageTotalActivity.class).setup().get();
		waitFor(() -> grid(total).getCount() == 3);
		cell(total, 0).findViewById(R.id.tv_sign_up).performClick();
		StudyPackageConfigureActivity add = follow(total, StudyPackageConfigureActivity.class);
		// The same type is added on the server after the screen opened. The add then fails with
		// its message, and the screen stays open.
		packages().addPackage(coach.uid, 1, 3500); // added meanwhile elsewhere
		price(add, "3600");
		agreement(add, true);
		waitFor(() -> "您已添加过该套餐".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		packages().addPackage(coach.uid, 2, 4000);
		packages().addPackage(coach.uid, 3, 6000);
		StudyPackageTotalActivity full = Robolectric.buildActivity(StudyPackageTotalActivity.class).setup().get();
		// Once all three types are taken, the catalogue has nothing to offer and closes itself.
		waitFor(full::isFinishing);
	}
}
