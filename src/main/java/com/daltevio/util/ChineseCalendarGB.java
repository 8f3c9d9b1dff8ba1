/*
 * Converts Gregorian dates to lunar dates by counting days. dayNumber turns a date into a serial
 * day. toLunar subtracts BASE_DAY, then walks LUNAR_INFO year by year and month by month, taking
 * month lengths from yearDays, monthDays and leapDays. An instance keeps only the day name from
 * its last setCalendar call; it is "" before the first call and for dates outside the table.
 */
package com.daltevio.util;

import java.util.Calendar;

/**
 * 农历日期（农历1900年至2100年）
 */
public class ChineseCalendarGB {

	/**
	 * One entry per lunar year from 1900 to 2100. Bits 15..4: months 1..12, set for 30 days, clear
	 * for 29. Bits 3..0: the leap month (0 for none). Bit 16: the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8,0x04ae0,0x0a570,0x054d5,0x0d260,0x0d950,0x16554,0x056a0,0x09ad0,0x055d2,
			0x04ae0,0x0a5b6,0x0a4d0,0x0d250,0x1d255,0x0b540,0x0d6a0,0x0ada2,0x095b0,0x14977,
			0x04970,0x0a4b0,0x0b4b5,0x06a50,0x06d40,0x1ab54,0x02b60,0x09570,0x052f2,0x04970,
			0x06566,0x0d4a0,0x0ea50,0x16a95,0x05ad0,0x02b60,0x186e3,0x092e0,0x1c8d7,0x0c950,
			0x0d4a0,0x1d8a6,0x0b550,0x056a0,0x1a5b4,0x025d0,0x092d0,0x0d2b2,0x0a950,0x0b557,
			0x06ca0,0x0b550,0x15355,0x04da0,0x0a5b0,0x14573,0x052b0,0x0a9a8,0x0e950,0x06aa0,
			0x0aea6,0x0ab50,0x04b60,0x0aae4,0x0a570,0x05260,0x0f263,0x0d950,0x05b57,0x056a0,
			0x096d0,0x04dd5,0x04ad0,0x0a4d0,0x0d4d4,0x0d250,0x0d558,0x0b540,0x0b6a0,0x195a6,
			0x095b0,0x049b0,0x0a974,0x0a4b0,0x0b27a,0x06a50,0x06d40,0x0af46,0x0ab60,0x09570,
			0x04af5,0x04970,0x064b0,0x074a3,0x0ea50,0x06b58,0x05ac0,0x0ab60,0x096d5,0x092e0,
			0x0c960,0x0d954,0x0d4a0,0x0da50,0x07552,0x056a0,0x0abb7,0x025d0,0x092d0,0x0cab5,
			0x0a950,0x0b4a0,0x0baa4,0x0ad50,0x055d9,0x04ba0,0x0a5b0,0x15176,0x052b0,0x0a930,
			0x07954,0x06aa0,0x0ad50,0x05b52,0x04b60,0x0a6e6,0x0a4e0,0x0d260,0x0ea65,0x0d530,
			0x05aa0,0x076a3,0x096d0,0x04afb,0x04ad0,0x0a4d0,0x1d0b6,0x0d250,0x0d520,0x0dd45,
			0x0b5a0,0x056d0,0x055b2,0x049b0,0x0a577,0x0a4b0,0x0aa50,0x1b255,0x06d20,0x0ada0,
			0x14b63,0x09370,0x049f8,0x04970,0x064b0,0x168a6,0x0ea50,0x06b20,0x1a6c4,0x0aae0,
			0x092e0,0x0d2e3,0x0c960,0x0d557,0x0d4a0,0x0da50,0x05d55,0x056a0,0x0a6d0,0x055d4,
			0x052d0,0x0a9b8,0x0a950,0x0b4a0,0x0b6a6,0x0ad50,0x055a0,0x0aba4,0x0a5b0,0x052b0,
			0x0b273,0x06930,0x07337,0x06aa0,0x0ad50,0x14b55,0x04b60,0x0a570,0x054e4,0x0d160,
			0x0e968,0x0d520,0x0daa0,0x16aa6,0x056d0,0x04ae0,0x0a9d4,0x0a2d0,0x0d150,0x0f252,
			0x0d520
	};

	/** 1900-01-31, the first day of lunar year 1900, as a day number of dayNumber(). */
	private static final int BASE_DAY = dayNumber(1900, 1, 31);

	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private String day = "";

	/**
	 * 设置公历日期，只读取年月日
	 */
	public void setCalendar(Calendar calendar) {
		int[] lunar = toLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		day = lunar == null ? "" : dayName(lunar[2]);
	}

	/**
	 * 农历日：初一 … 三十
	 */
	public String getDay() {
		return day;
	}

	static String dayName(int d) {
		// Example: 15 gives DAY_TENS[1] + DAY_UNITS[4], 十五, and 21 gives 廿一. Days 10 and 20 need
		// their own cases because the formula would give 十十 and 廿十. d must be 1 to 30, the range
		// toLunar returns.
		switch (d) {
		case 10:
			return "初十";
		case 20:
			return "二十";
		case 30:
			return "三十";
		default:
			return DAY_TENS[d / 10] + DAY_UNITS[(d - 1) % 10];
		}
	}

	/**
	 * Gregorian year, month (1-12), day to {lunar year, lunar month (1-12), day (1-30), 1 if leap
	 * month else 0}; null outside the table.
	 */
	static int[] toLunar(int year, int month, int dayOfMonth) {
		return toLunar(dayNumber(year, month, dayOfMonth));
	}

	/** The same for a day number of dayNumber(). */
	static int[] toLunar(int dayNumber) {
		// Example: the day number of 1900-01-31 gives offset 0 and so {1900, 1, 1, 0}.
		int offset = dayNumber - BASE_DAY;
		if (offset < 0) {
			return null;
		}
		int lunarYear = 1900;
		// Each pass removes one whole lunar year; if the loop ends by its condition, the date lies
		// after the last year in the table.
		for (; lunarYear < 1900 + LUNAR_INFO.length; lunarYear++) {
			int days = yearDays(lunarYear);
			if (offset < days) {
				break;
			}
			offset -= days;
		}
		if (lunarYear == 1900 + LUNAR_INFO.length) {
			return null;
		}
		int leap = leapMonth(lunarYear);
		for (int m = 1; m <= 12; m++) {
			int days = monthDays(lunarYear, m);
			if (offset < days) {
				return new int[] { lunarYear, m, offset + 1, 0 };
			}
			offset -= days;
			// A leap month follows the normal month with the same number, so its days are tested
			// right after month m.
			if (m == leap) {
				days = leapDays(lunarYear);
				if (offset < days) {
					return new int[] { lunarYear, m, offset + 1, 1 };
				}
				offset -= days;
			}
		}
		return null;
	}

	/** Days of the normal month m (1-12) of a lunar year. */
	private static int monthDays(int lunarYear, int m) {
		// 0x10000 >> m picks bit 15 for month 1 down to bit 4 for month 12; for example m = 3
		// gives 0x2000.
		return (LUNAR_INFO[lunarYear - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int leapMonth(int lunarYear) {
		return LUNAR_INFO[lunarYear - 1900] & 0xf;
	}

	private static int leapDays(int lunarYear) {
		if (leapMonth(lunarYear) == 0) {
			return 0;
		}
		return (LUNAR_INFO[lunarYear - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int yearDays(int lunarYear) {
		// Twelve months of 29 or 30 days plus 0, 29 or 30 leap days, so a year has 348 to 390
		// days.
		int sum = leapDays(lunarYear);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(lunarYear, m);
		}
		return sum;
	}

	/** Days since 0000-03-01 of the proleptic Gregorian calendar; only differences are used. */
	static int dayNumber(int year, int month, int dayOfMonth) {
		// January and February count as months 13 and 14 of the year before, so a leap day falls
		// at the end of a counted year and needs no special case.
		if (month <= 2) {
			year--;
			month += 12;
		}
		// (153 * (month - 3) + 2) / 5 is the number of days from 1 March to the start of the
		// month: April gives 31, May gives 61. Check: 2000-03-01 gives 730485 and 2000-01-01 gives
		// 730425, 60 days apart.
		return 365 * year + year / 4 - year / 100 + year / 400 + (153 * (month - 3) + 2) / 5 + dayOfMonth - 1;
	}

}
