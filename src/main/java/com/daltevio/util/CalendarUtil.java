/*
 * Looks up festival names for a Gregorian date. Solar festivals match on month and day directly.
 * Lunar ones first convert the date through ChineseCalendarGB and then match on lunar month and
 * day. Both lookups go through find, which returns "" when nothing matches.
 */
package com.daltevio.util;

import java.util.Calendar;

/**
 * 公历节日与农历节日
 */
public class CalendarUtil {

	// 公历节日，格式 MMdd
	private static final String[] SOLAR_FESTIVALS = { "0101元旦", "0214情人节", "0308妇女节", "0312植树节",
			"0401愚人节", "0501劳动节", "0504青年节", "0601儿童节", "0701建党节", "0801建军节", "0910教师节",
			"1001国庆节", "1225圣诞节" };

	// 农历节日，格式 MMdd（除夕另算）
	private static final String[] LUNAR_HOLIDAYS = { "0101春节", "0115元宵节", "0505端午节", "0707七夕",
			"0815中秋节", "0909重阳节", "1208腊八节" };

	/**
	 * 公历节日名称，没有则返回""
	 */
	public static String calendarFestival(Calendar calendar) {
		// Calendar.MONTH counts from 0, hence the +1.
		return find(SOLAR_FESTIVALS, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 农历节日名称，没有则返回""
	 */
	public static String lunarHoliday(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int dayNumber = ChineseCalendarGB.dayNumber(year, month, day);
		int[] lunar = ChineseCalendarGB.toLunar(dayNumber);
		if (lunar == null) {
			return "";
		}
		// 除夕: the day before 春节
		int[] next = ChineseCalendarGB.toLunar(dayNumber + 1);
		// This check comes before the leap-month test, so the last day of a year still counts even
		// when it falls in a leap month.
		if (next != null && next[1] == 1 && next[2] == 1 && next[3] == 0) {
			return "除夕";
		}
		// the other holidays fall in normal months only, not in a leap month
		if (lunar[3] == 1) {
			return "";
		}
		return find(LUNAR_HOLIDAYS, lunar[1], lunar[2]);
	}

	private static String find(String[] festivals, int month, int day) {
		// Builds the MMdd prefix: month 5, day 5 gives "0505", and the text after the four key
		// characters is the name returned.
		String key = (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
		for (String festival : festivals) {
			if (festival.startsWith(key)) {
				return festival.substring(4);
			}
		}
		return "";
	}

}
