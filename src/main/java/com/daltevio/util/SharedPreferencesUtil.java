/*
 * Persists small values, mostly cached strings, in per-feature SharedPreferences files, each
 * feature under its own file name. Each setter opens its file, writes one key and calls commit;
 * each getter reads the same file and key with a fixed default. Keys for per-user or per-item data
 * are built by appending an id, and in places a date or a second id, to a fixed prefix, so a
 * setter and its getter must build exactly the same string. A new write to a key replaces the
 * earlier value.
 */
package com.daltevio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltevio.biz.Constants;

public class SharedPreferencesUtil {

	// 默认string参数
	public static final String DEFAULT_STRING = "";

	/**
	 * 缓存应用版本信息，格式为：versionInfo
	 */
	public static void setAppVersionInfo(Context context, String versionInfo) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("mx_version_info", Context.MODE_PRIVATE)
				.edit();
		editor.putString("versionInfo", versionInfo);
		// commit writes to storage before returning, and its boolean result is not checked. The
		// same pattern holds for every setter below.
		editor.commit();
	}

	/**
	 * 获取缓存应用版本信息
	 */
	public static String getAppVersionInfo(Context context) {
		// "0_0" is returned until setAppVersionInfo has stored a value.
		return context.getSharedPreferences("mx_version_info",
				Context.MODE_PRIVATE).getString("versionInfo", "0_0");
	}

	/**
	 * 是否首次下载，读取后标志置为false
	 */
	public static boolean isFirstDownload(Context context) {
		boolean result = false;
		SharedPreferences flagFile = context.getSharedPreferences(
				"isfirstdownload", Context.MODE_PRIVATE);
		// A missing flag reads as true, so the first call on fresh data writes false and returns
		// true. Every later call finds false and returns false.
		if (flagFile.getBoolean("isfirstdownload", true)) {
			SharedPreferences.Editor edit = flagFile.edit();
			edit.putBoolean("isfirstdownload", false);
			result = true;
			edit.commit();
		}
		return result;
	}

	/**
	 * 用于控制选课界面教练显示
	 */
	public static void setSelectShow(Context context, boolean isSlect) {
		SharedPreferences.Editor selectEditor = context.getSharedPreferences(
				"mx_select_show", Context.MODE_PRIVATE).edit();
		// getSelectShow defaults to false, so the flag reads as off until this is called with
		// true.
		selectEditor.putBoolean("isselectshow", isSlect);
		selectEditor.commit();
	}

	/**
	 * 选课界面教练显示设置读取
	 * 
	 * @param context
	 *            上下文
	 * @return 判断是不是第一次进入选课界面
	 */
	public static boolean getSelectShow(Context context) {
		return context.getSharedPreferences("mx_select_show",
				Context.MODE_PRIVATE).getBoolean("isselectshow", false);
	}

	/**
	 * 缓存Account
	 * 
	 * @param context
	 *            上下文
	 * @param account
	 *            要缓存的account
	 */
	public static void setAccount(Context context, String account) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("mx_account", Context.MODE_PRIVATE)
				.edit();
		// Account, captcha, time difference and last exception each use one fixed key with no id,
		// so only the latest value is kept.
		editor.putString("account", account);
		editor.commit();
	}

	/**
	 * 读取Account
	 * 
	 * @param context
	 *            上下文
	 * @return 读取出来的Account
	 * 
	 */
	public static String getAccount(Context context) {
		return context.getSharedPreferences("mx_account", Context.MODE_PRIVATE)
				.getString("account", DEFAULT_STRING);
	}

	/**
	 * 存储找回密码的screatary
	 * 
	 * @param context
	 *            上下文
	 * @param captcha
	 *            找回密码的screatary
	 */
	public static void setCaptchaString(Context context, String captcha) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("mx_captcha", Context.MODE_PRIVATE)
				.edit();
		// Overwrites any earlier captcha; getCaptchaString returns DEFAULT_STRING when none has
		// been stored.
		editor.putString("captcha", captcha);
		editor.commit();
	}

	/**
	 * 读取找回密码的screatary
	 * 
	 * @param context
	 *            上下文
	 * @return 读取出来的找回密码的screatary
	 * 
	 */
	public static String getCaptchaString(Context context) {
		return context.getSharedPreferences("mx_captcha", Context.MODE_PRIVATE)
				.getString("captcha", DEFAULT_STRING);
	}

	/**
	 * 缓存TimeDifference
	 * 
	 * @param context
	 *            上下文
	 * @param time_difference
	 *            要缓存的TimeDifference
	 */
	public static void setTimeDifference(Context context, long time_difference) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("mx_time_difference",
						Context.MODE_PRIVATE).edit();
		// Stored as a long. The getter returns 0 until a value is written, so a missing value
		// reads the same as a zero difference.
		editor.putLong("time_difference", time_difference);
		editor.commit();
	}

	/**
	 * 得到客户端时间与服务器时间误差值
	 * 
	 * @param context
	 *            上下文
	 * @return 误差值
	 * 
	 */
	public static long getTimeDifference(Context context) {
		return context.getSharedPreferences("mx_time_difference",
				Context.MODE_PRIVATE).getLong("time_difference", 0l);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////

	/**
	 * 我的卡
	 */
	public static void setMyCard(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_my_card", Context.MODE_PRIVATE).edit();
		// Key example: id 12 gives "my_card12". Only one int follows the prefix, so distinct ids
		// always give distinct keys within this file.
		editor.putString("my_card" + id, data);
		editor.commit();
	}

	public static String getMyCard(Context context, int id) {
		// An id that was never written returns DEFAULT_STRING, the same as a stored value equal to
		// it.
		return context.getSharedPreferences("mx_my_card", Context.MODE_PRIVATE)
				.getString("my_card" + id, DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 排行榜
	 */
	public static void setRank(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_rank", Context.MODE_PRIVATE).edit();
		// Same prefix-plus-id scheme as the card cache, kept in its own file.
		editor.putString("rank" + id, data);
		editor.commit();
	}

	public static String getRank(Context context, int id) {
		return context.getSharedPreferences("mx_rank", Context.MODE_PRIVATE)
				.getString("rank" + id, DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 预约备注
	 */
	public static void setAppointmentRemark(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_appointment_remark", Context.MODE_PRIVATE).edit();
		// The key is "appointment_remark" + id; the getter below builds the same string, and
		// nothing else ties the two together.
		editor.putString("appointment_remark" + id, data);
		editor.commit();
	}

	public static String getAppointmentRemark(Context context, int id) {
		return context
				.getSharedPreferences("mx_appointment_remark",
						Context.MODE_PRIVATE).getString(
						"appointment_remark" + id, DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 预约日历
	 */
	public static void setAppointmentCalendar(Context context, String data,
			int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_appointment_calendar", Context.MODE_PRIVATE).edit();
		// The setter and getter must agree on both the file name and the prefix, or stored data
		// can no longer be read back.
		editor.putString("appointment_calendar" + id, data);
		editor.commit();
	}

	public static String getAppointmentCalendar(Context context, int id) {
		return context.getSharedPreferences("mx_appointment_calendar",
				Context.MODE_PRIVATE).getString("appointment_calendar" + id,
				DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 消息
	 */
	public static void setMessage(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_message", Context.MODE_PRIVATE).edit();
		// Key example: id 7 gives "message7" in file mx_message.
		editor.putString("message" + id, data);
		editor.commit();
	}

	public static String getMessage(Context context, int id) {
		return context.getSharedPreferences("mx_message", Context.MODE_PRIVATE)
				.getString("message" + id, DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 理财概览
	 */
	public static void setFinancialManagementOverall(Context context,
			String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_financial_management_overall", Context.MODE_PRIVATE).edit();
		// Cached as an opaque string per id; any parsing or validity checks are left to callers.
		editor.putString("financial_management_overall" + id, data);
		editor.commit();
	}

	public static String getFinancialManagementOverall(Context context, int id) {
		return context
				.getSharedPreferences("mx_financial_management_overall",
						Context.MODE_PRIVATE).getString(
						"financial_management_overall" + id, DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 理财列表
	 */
	public static void setFinancialManagementList(Context context, String data,
			int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_financial_management_list", Context.MODE_PRIVATE).edit();
		// The list lives in its own file with its own prefix, separate from the overview cache, so
		// the two never share a key even for the same id.
		editor.putString("financial_management_list" + id, data);
		editor.commit();
	}

	public static String getFinancialManagementList(Context context, int id) {
		return context
				.getSharedPreferences("mx_financial_management_list",
						Context.MODE_PRIVATE).getString(
						"financial_management_list" + id, DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 积分
	 */
	public static void setPoints(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_points", Context.MODE_PRIVATE).edit();
		// Points are stored as a string, not a number, so any conversion happens in callers.
		editor.putString("points" + id, data);
		editor.commit();
	}

	public static String getPoints(Context context, int id) {
		return context.getSharedPreferences("mx_points", Context.MODE_PRIVATE)
				.getString("points" + id, DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 通知设置
	 */
	public static void setNoticeSetting(Context context, int id, int itemID,
			boolean data) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_notice_setting", Context.MODE_PRIVATE).edit();
		// The key joins both ids with an underscore: id 3 and itemID 7 give "notice_setting3_7".
		// The underscore keeps id 3 with item 17 apart from id 31 with item 7.
		editor.putBoolean("notice_setting" + id + "_" + itemID, data);
		editor.commit();
	}

	public static boolean getNoticeSetting(Context context, int id, int itemID) {
		boolean resultDefault;
		// The default depends on the item: ITEM_DO_NOT_DISTURB reads as false until set, and every
		// other item reads as true. As a case label, Constants.ITEM_DO_NOT_DISTURB must stay a
		// compile-time int constant.
		switch (itemID) {
		case Constants.ITEM_DO_NOT_DISTURB:
			resultDefault = false;
			break;

		default:
			resultDefault = true;
			break;
		}
		return context.getSharedPreferences("mx_notice_setting",
				Context.MODE_PRIVATE).getBoolean(
				"notice_setting" + id + "_" + itemID, resultDefault);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 我的学员概览
	 */
	public static void setMyStudentOverall(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_my_student_overall", Context.MODE_PRIVATE).edit();
		// The student overview and student list use separate files and prefixes, in the same way
		// as the financial caches.
		editor.putString("my_student_overall" + id, data);
		editor.commit();
	}

	public static String getMyStudentOverall(Context context, int id) {
		return context.getSharedPreferences("mx_my_student_overall",
				Context.MODE_PRIVATE).getString("my_student_overall" + id,
				DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 我的学员列表
	 */
	public static void setMyStudentList(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_my_student_list", Context.MODE_PRIVATE).edit();
		editor.putString("my_student_list" + id, data);
		editor.commit();
	}

	public static String getMyStudentList(Context context, int id) {
		return context.getSharedPreferences("mx_my_student_list",
				Context.MODE_PRIVATE)
				.getString("my_student_list" + id, DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 每日预约列表
	 */
	public static void setAppointmentList(Context context, String data, int id,
			String date) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_appointment_list", Context.MODE_PRIVATE).edit();
		// The date goes before the id with no separator. Date "a1" with id 2 and date "a" with id
		// 12 both give "appointment_lista12", so callers need a date format of fixed length.
		editor.putString("appointment_list" + date + id, data);
		editor.commit();
	}

	public static String getAppointmentList(Context context, int id, String date) {
		return context.getSharedPreferences("mx_appointment_list",
				Context.MODE_PRIVATE).getString(
				"appointment_list" + date + id, DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 设置每个版本升级提醒只提醒一次
	 */
	public static void setCurVerUpdateNoticed(Context context,
			String localVerName) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_ver_update_noticed", Context.MODE_PRIVATE).edit();
		// Only true is ever written, under the local version name. getCurVerUpdateIsNoticed
		// returns true only when asked with that same name, so any other server version name reads
		// as not yet noticed.
		editor.putBoolean("ver_update_noticed" + localVerName, true);
		editor.commit();
	}

	public static boolean getCurVerUpdateIsNoticed(Context context,
			String serVerName) {
		return context
				.getSharedPreferences("mx_ver_update_noticed",
						Context.MODE_PRIVATE).getBoolean(
						"ver_update_noticed" + serVerName, false);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 保存上次异常
	 */
	public static void setLastException(Context context, String data) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_last_exception", Context.MODE_PRIVATE).edit();
		// One fixed key, so each save replaces the previously stored exception text.
		editor.putString("last_exception", data);
		editor.commit();
	}

	public static String getLastException(Context context) {
		return context.getSharedPreferences("mx_last_exception",
				Context.MODE_PRIVATE).getString("last_exception",
				DEFAULT_STRING);
	}

	// ////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 保存课包
	 */
	public static void setStudyPackageData(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_study_package_info", Context.MODE_PRIVATE).edit();
		// Unlike most prefixes here, this one ends with an underscore: id 5 gives
		// "study_package_info_5".
		editor.putString("study_package_info_" + id, data);
		editor.commit();
	}

	public static String getStudyPackageData(Context context, int id) {
		return context.getSharedPreferences("mx_study_package_info",
				Context.MODE_PRIVATE).getString("study_package_info_" + id,
				DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 用户推荐信息
	 */
	public static void setUserRecommendInfo(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_user_recommend_info", Context.MODE_PRIVATE).edit();
		// The recommend, service and other-student caches follow the prefix-plus-id scheme with no
		// separator.
		editor.putString("user_recommend_info" + id, data);
		editor.commit();
	}

	public static String getUserRecommendInfo(Context context, int id) {
		return context.getSharedPreferences("mx_user_recommend_info",
				Context.MODE_PRIVATE)
				.getString("user_recommend_info" + id, DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 用户服务信息
	 */
	public static void setUserServiceInfo(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_user_service_info", Context.MODE_PRIVATE).edit();
		editor.putString("user_service_info" + id, data);
		editor.commit();
	}

	public static String getUserServiceInfo(Context context, int id) {
		return context.getSharedPreferences("mx_user_service_info",
				Context.MODE_PRIVATE).getString("user_service_info" + id,
				DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 其他学员信息
	 */
	public static void setOtherStudentInfo(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_other_student_info", Context.MODE_PRIVATE).edit();
		editor.putString("other_student_info" + id, data);
		editor.commit();
	}

	public static String getOtherStudentInfo(Context context, int id) {
		return context.getSharedPreferences("mx_other_student_info",
				Context.MODE_PRIVATE)
				.getString("other_student_info" + id, DEFAULT_STRING);
	}

	// ///////////////////////////////////////////////分割符///////////////////////////////////////////////
	/**
	 * 教练账户信息
	 */

	public static void setCoachAccountInfo(Context context, String data, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"mx_coach_account_info", Context.MODE_PRIVATE).edit();
		// The key prefix "cocah_account_info" appears in both the setter and the getter; changing
		// it in only one would leave stored data unreachable.
		editor.putString("cocah_account_info" + id, data);
		editor.commit();
	}

	public static String getCoachAccountInfo(Context context, int id) {
		return context.getSharedPreferences("mx_coach_account_info",
				Context.MODE_PRIVATE)
				.getString("cocah_account_info" + id, DEFAULT_STRING);
	}

}
