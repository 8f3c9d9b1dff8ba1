/*
 * Checks the account screens end to end against the backend's AccountApi. It covers log-in with
 * its validation toasts and error dialogs, registration with region pickers and an SMS code that
 * arrives as a system broadcast, password recovery, log-out, and the edits made from the personal
 * centre. Each test creates its own coach, acts on real activities and waits on HTTP replies
 * through waitFor. It then checks three places: what the screen shows, the backend Account object,
 * and the user stored in DbHandle or InitApplication. A screen opened by a tap is built with
 * follow from the Intent that the previous screen started.
 */
package com.daltevio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.FindPasswordActivity;
import com.daltevio.activity.IndividualCenterActivity;
import com.daltevio.activity.InputPhoneActivity;
import com.daltevio.activity.LoginActivity;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.ModifyEmailActivity;
import com.daltevio.activity.ModifyNickNameActivity;
import com.daltevio.activity.ModifyPasswordActivity;
import com.daltevio.activity.ModifyPhoneActivity;
import com.daltevio.activity.ModifyUserSignActivity;
import com.daltevio.activity.RegisterActivity;
import com.daltevio.application.InitApplication;
import com.daltevio.backend.Account;
import com.daltevio.backend.AccountApi;
import com.daltevio.backend.BackendServer;
import com.daltevio.db.DbHandle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/** Issue 5: log in, register, find a password, log out and the user's own edits. */
public class AccountTest extends AppTestCase {

	private static AccountApi api() {
		return server.getArea(AccountApi.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the province or city picker and taps the row. */
	private static void pick(Activity a, int id, int row) {
		// The click shows the picker popup, taken here to be the latest popup window; the row's
		// view is built from the adapter only to pass to performItemClick, with row used as both
		// position and id.
		click(a, id);
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.class_select_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Builds the screen the given one started, with the started Intent, as Android would. */

	/** Logs in through LoginActivity (null: the account it shows) and returns it once the reply is handled. */
	private static LoginActivity logIn(String account, String password) {
		// before records the latest dialog, so the wait ends only on a dialog shown after this
		// click, or when the screen finishes on success.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Null leaves the account field as the screen filled it;
		// registerFillsThePickersAndTheSmsCodeThenLogsIn depends on that.
		if (account != null) {
			type(login, R.id.et_account, account);
		}
		type(login, R.id.et_password, password);
		click(login, R.id.tv_login);
		waitFor(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		return login;
	}

	/** An incoming SMS (SMS-DELIVER PDU, UCS-2 text) as the system broadcasts it. */
	private static Intent sms(String body) {
		// UTF-16BE gives two bytes per character, so a 20-character body is 40 bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The byte count is cast to a single byte and written last among the first 18 bytes, so
		// only counts up to 255 keep their value.
		pdu.write(new byte[]{0, 4, 8, (byte) 0x81, 0x01, 0x69, 0, 0, 0, 8, 0x51, 0x50, 0x21, 0x01, 0x03, 0, 0x23,
				(byte) text.length}, 0, 18);
		pdu.write(text, 0, text.length);
		// The PDU goes inside an Object array under pdus, with format 3gpp, the extras an
		// SMS_RECEIVED broadcast carries.
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", (Serializable) new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
	}

	@Test
	public void logInOpensTheHomeScreenWithTheUserStored() {
		Account coach = newCoach();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty form is refused with a toast before any request is made.
		click(login, R.id.tv_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

		login = logIn(coach.account, "123456");
		follow(login, MasterActivity.class);
		assertEquals(coach.uid, DbHandle.getInstance(login).findUser().getUserId());
		assertEquals(coach.token, InitApplication.getInstance().getLoginUser().getToken());
		// Checks that the first log line under the JPush tag ends with test_ followed by the
		// coach's uid.
		assertTrue(ShadowLog.getLogsForTag("JPush").get(0).msg.endsWith("test_" + coach.uid));
	}

	@Test
	public void loginErrorsOfferRegisteringOrFindingThePassword() {
		Account coach = newCoach();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_account, coach.account);
		click(login, R.id.tv_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// An unknown account brings up a dialog whose positive button, once clicked and the looper
		// idled, starts RegisterActivity.
		login = logIn("nobody", "123456");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即注册", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(login, RegisterActivity.class);

		// A known phone with a wrong password gives a dialog leading to InputPhoneActivity;
		// neither failure stores a user.
		login = logIn(coach.phone, "654321");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("找回密码", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(login, InputPhoneActivity.class);
		assertNull(DbHandle.getInstance(login).findUser());
	}

	@Test
	public void registerFillsThePickersAndTheSmsCodeThenLogsIn() {
		String phone = "13912345678";
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The province picker is enabled only after its list arrives from the server, so picking
		// waits for that.
		waitFor(() -> reg.findViewById(R.id.re_province_select).isEnabled());
		pick(reg, R.id.re_province_select, 0);
		pick(reg, R.id.re_city_select, 0);
		// Another province drops the city picked in the first one.
		pick(reg, R.id.re_province_select, 1);
		assertEquals("", text(reg, R.id.re_city_select));
		pick(reg, R.id.re_city_select, 1);
		assertEquals("广东省 深圳市", text(reg, R.id.re_province_select) + " " + text(reg, R.id.re_city_select));

		type(reg, R.id.re_account, phone);
		click(reg, R.id.re_get_code);
		// The code field is enabled once the code request succeeds; the expected code itself is
		// read from the backend with codeOf.
		waitFor(() -> reg.findViewById(R.id.re_captcha).isEnabled());
		// After the broadcast and an idle, the code field holds the code from the message body, so
		// the screen took it from the SMS.
		reg.sendBroadcast(sms("您的注册验证码是" + api().codeOf(phone) + "，请勿告诉他人。"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(api().codeOf(phone), text(reg, R.id.re_captcha));

		click(reg, R.id.womanRadio);
		type(reg, R.id.re_name, "李丽");
		type(reg, R.id.re_password, "abc123");
		type(reg, R.id.re_ensure_password, "abc124");
		// Mismatched passwords are refused with a toast before any request.
		click(reg, R.id.re_register);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.re_ensure_password, "abc123");
		click(reg, R.id.re_register);
		// A successful registration finishes the screen; the new account is then looked up by
		// phone.
		waitFor(reg::isFinishing);

		Account account = api().byAccountOrPhone(phone);
		assertEquals("李丽", account.realName);
		assertEquals("女", account.gender);
		// Passing null logs in with whatever account the login screen filled in itself.
		follow(logIn(null, "abc123"), MasterActivity.class);
		assertEquals(account.uid, InitApplication.getInstance().getLoginUser().getUserId());
	}

	@Test
	public void registerNeedsAFreePhoneAndTheCodeSentToIt() {
		Account coach = newCoach();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.re_account, coach.phone);
		click(reg, R.id.re_get_code);
		// A phone already registered gets a toast, and the code field stays disabled.
		waitFor(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.findViewById(R.id.re_captcha).isEnabled());

		String phone = "13912340000";
		type(reg, R.id.re_account, phone);
		click(reg, R.id.re_get_code);
		waitFor(() -> reg.findViewById(R.id.re_captcha).isEnabled());
		waitFor(() -> reg.findViewById(R.id.re_province_select).isEnabled());
		pick(reg, R.id.re_province_select, 0);
		pick(reg, R.id.re_city_select, 0);
		type(reg, R.id.re_captcha, "1");
		// Any text in the code field locks the phone field; clearing it unlocks the phone field
		// again.
		assertFalse(reg.findViewById(R.id.re_account).isEnabled());
		type(reg, R.id.re_captcha, "");
		assertTrue(reg.findViewById(R.id.re_account).isEnabled());
		// Picks a code certain to differ from the real one.
		type(reg, R.id.re_captcha, api().codeOf(phone).equals("0000") ? "1111" : "0000");
		type(reg, R.id.re_name, "张三");
		type(reg, R.id.re_password, "abc123");
		type(reg, R.id.re_ensure_password, "abc123");
		int toasts = ShadowToast.shownToastCount();
		click(reg, R.id.re_register);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The reply shows only the server's message: no 注册成功 before it.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(reg.isFinishing());
		// A refused code leaves no account for the phone on the backend.
		assertNull(api().byAccountOrPhone(phone));
	}

	@Test
	public void findPasswordSetsTheNewOneForLogin() {
		Account coach = newCoach();
		InputPhoneActivity input = Robolectric.buildActivity(InputPhoneActivity.class).setup().get();
		type(input, R.id.et_phone_num, coach.phone);
		click(input, R.id.tv_get_captcha);
		waitFor(() -> input.findViewById(R.id.et_verification).isEnabled());
		String code = api().codeOf(coach.phone);
		// A wrong six-digit code is checked as soon as it is typed, with no button pressed.
		type(input, R.id.et_verification, code.equals("000000") ? "111111" : "000000");
		waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// Next is refused until a code has passed the check.
		click(input, R.id.tv_next);
		assertEquals("请验证手机号码", ShadowToast.getTextOfLatestToast());
		type(input, R.id.et_verification, code);
		// iv_check becomes visible once the code is verified.
		waitFor(() -> input.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
		click(input, R.id.tv_next);

		FindPasswordActivity find = follow(input, FindPasswordActivity.class);
		type(find, R.id.et_password, "newpass1");
		type(find, R.id.et_password_ensure, "newpass1");
		click(find, R.id.tv_reset);
		waitFor(find::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

		// The new password logs in, and the old one now gets the wrong-password dialog.
		follow(logIn(coach.phone, "newpass1"), MasterActivity.class);
		logIn(coach.phone, "123456");
		assertEquals("找回密码", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void logOutClearsTheUserAndOpensLogin() {
		Account coach = newCoach();
		signIn(coach);
		String token = coach.token;
		IndividualCenterActivity center = Robolectric.buildActivity(IndividualCenterActivity.class).setup().get();
		click(center, R.id.tv_logout);
		// Cancelling the confirmation keeps the stored user.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertEquals(coach.uid, DbHandle.getInstance(center).findUser().getUserId());

		click(center, R.id.tv_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
		// Waits on the backend: the account's token changes when the log-out request has been
		// handled.
		waitFor(() -> !coach.token.equals(token));
		assertNull(DbHandle.getInstance(center).findUser());
		assertNull(InitApplication.getInstance().getLoginUser());
		// LoginActivity starts only after a delay, which 2500 ms of looper time covers.
		idleFor(2500);
		follow(center, LoginActivity.class);
	}

	@Test
	public void nicknameEmailAndSignatureAreSavedAndShownOnReturn() {
		Account coach = newCoach();
		signIn(coach);
		ActivityController<IndividualCenterActivity> center = Robolectric.buildActivity(IndividualCenterActivity.class).setup();

		click(center.get(), R.id.rl_one);
		ModifyNickNameActivity name = follow(center.get(), ModifyNickNameActivity.class);
		type(name, R.id.et_nick_name, "老王");
		click(name, R.id.tv_ensure);
		waitFor(name::isFinishing);

		click(center.get(), R.id.rl_three);
		ModifyEmailActivity email = follow(center.get(), ModifyEmailActivity.class);
		type(email, R.id.et_email, "wang@");
		click(email, R.id.tv_ensure);
		assertEquals("请输入正确邮箱格式", ShadowToast.getTextOfLatestToast());
		type(email, R.id.et_email, "wang@example.com");
		click(email, R.id.tv_ensure);
		waitFor(email::isFinishing);

		click(center.get(), R.id.rl_sign);
		ModifyUserSignActivity sign = follow(center.get(), ModifyUserSignActivity.class);
		type(sign, R.id.et_user_sign, "安全第一");
		click(sign, R.id.tv_ensure);
		waitFor(sign::isFinishing);

		// Pausing and resuming the centre makes it show the values again without rebuilding it.
		center.pause().resume();
		assertEquals("老王", text(center.get(), R.id.tv_nick_name_value));
		assertEquals("wang@example.com", text(center.get(), R.id.tv_email_value));
		assertEquals("安全第一", text(center.get(), R.id.tv_signature_value));
		// The server updates the Account object in place, so its fields are read directly.
		assertEquals("老王|wang@example.com|安全第一", coach.username + "|" + coach.email + "|" + coach.signature);
		assertEquals("安全第一", DbHandle.getInstance(sign).findUser().getSignature());
	}

	@Test
	public void passwordNeedsTheOldOneAndPhoneNeedsBothCodes() {
		Account coach = newCoach();
		signIn(coach);
		ActivityController<IndividualCenterActivity> center = Robolectric.buildActivity(IndividualCenterActivity.class).setup();

		click(center.get(), R.id.rl_two);
		ModifyPasswordActivity pass = follow(center.get(), ModifyPasswordActivity.class);
		type(pass, R.id.et_cur_password, "000000");
		type(pass, R.id.et_password, "secret88");
		type(pass, R.id.et_password_ensure, "secret88");
		click(pass, R.id.tv_ensure);
		// A wrong current password fails on the server, and the screen stays open.
		waitFor(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
		type(pass, R.id.et_cur_password, "123456");
		click(pass, R.id.tv_ensure);
		waitFor(pass::isFinishing);
		// The backend keeps an MD5 of the password, so the new one is compared through
		// BackendServer.md5.
		assertEquals(BackendServer.md5("secret88"), coach.passwordMd5);

		String oldPhone = coach.phone;
		String newPhone = "13711112222";
		click(center.get(), R.id.rl_four);
		ModifyPhoneActivity phone = follow(center.get(), ModifyPhoneActivity.class);
		// The screen opens with the current phone filled in, and the first code is sent to that
		// phone.
		assertEquals(oldPhone, text(phone, R.id.et_phone));
		click(phone, R.id.tv_get_captcha);
		waitFor(() -> phone.findViewById(R.id.et_verification).isEnabled());
		type(phone, R.id.et_verification, api().codeOf(oldPhone));
		waitFor(() -> phone.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
		// Once the old phone is verified, tv_do lets a new number be entered.
		click(phone, R.id.tv_do);
		type(phone, R.id.et_phone, newPhone);
		// A new number that has not been verified is refused.
		click(phone, R.id.tv_do);
		assertEquals("请先验证新手机号码", ShadowToast.getTextOfLatestToast());
		click(phone, R.id.tv_get_captcha);
		waitFor(() -> phone.findViewById(R.id.et_verification).isEnabled());
		type(phone, R.id.et_verification, api().codeOf(newPhone));
		waitFor(() -> phone.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
		click(phone, R.id.tv_do);
		// The screen finishes after a delay that 2000 ms of looper time covers.
		idleFor(2000);
		assertTrue(phone.isFinishing());
		assertEquals(newPhone, coach.phone);

		center.pause().resume();
		assertEquals(newPhone, text(center.get(), R.id.tv_phone_value));
	}
}
