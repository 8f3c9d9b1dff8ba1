/*
 * Checks the lunar day names from ChineseCalendarGB and the holiday labels from CalendarUtil
 * against fixed Gregorian dates. The cases are a lunar new year and its eve, a thirtieth followed
 * by a leap month, a fifth day of a leap fifth month that gets no second holiday, and one date
 * carrying both a Gregorian festival and a lunar holiday. Each date is built by day, then read
 * through lunarDay or CalendarUtil.
 */
package com.daltevio.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The lunar dates and holidays behind the appointment calendar (CalendarAdapter.getDateString). */
public class LunarCalendarTest {

	private static Calendar day(int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day, so the calendar holds midnight of the date; month
		// - 1 maps the 1-based month to Calendar's 0-based one (2 → FEBRUARY).
		calendar.clear();
		calendar.set(year, month - 1, dayOfMonth);
		return calendar;
	}

	private static String lunarDay(Calendar calendar) {
		// Each call uses a new ChineseCalendarGB, so one assertion's date is never read through
		// another's instance.
		ChineseCalendarGB chineseCalendarGB = new ChineseCalendarGB();
		chineseCalendarGB.setCalendar(calendar);
		return chineseCalendarGB.getDay();
	}

	@Test
	public void springFestivalAndItsEve() {
		Calendar newYear = day(2026, 2, 17);
		long time = newYear.getTimeInMillis();
		assertEquals("初一", lunarDay(newYear));
		assertEquals("春节", CalendarUtil.lunarHoliday(newYear));
		assertEquals("", CalendarUtil.calendarFestival(newYear));
		// The lookups above must not move the caller's Calendar; its millisecond time is compared
		// before and after.
		assertEquals(time, newYear.getTimeInMillis());
		// 2025's twelfth month has 29 days: its last day is the eve
		assertEquals("廿九", lunarDay(day(2026, 2, 16)));
		assertEquals("除夕", CalendarUtil.lunarHoliday(day(2026, 2, 16)));
	}

	@Test
	public void thirtiethAndLeapMonth() {
		// 2023: 二月 has 30 days, then 闰二月 begins
		assertEquals("三十", lunarDay(day(2023, 3, 21)));
		assertEquals("初一", lunarDay(day(2023, 3, 22)));
		// 2009: 端午 on 五月初五, not again on 闰五月初五
		assertEquals("端午节", CalendarUtil.lunarHoliday(day(2009, 5, 28)));
		assertEquals("初五", lunarDay(day(2009, 6, 27)));
		// 2009-06-27 is the fifth of the leap fifth month, and the empty string shows the holiday
		// is not given twice.
		assertEquals("", CalendarUtil.lunarHoliday(day(2009, 6, 27)));
	}

	@Test
	public void festivalAndLunarHolidayOnOneDay() {
		// 2020-10-01: 国庆节 and 八月十五
		Calendar day = day(2020, 10, 1);
		// One date gives both labels, each from its own lookup.
		assertEquals("国庆节", CalendarUtil.calendarFestival(day));
		assertEquals("中秋节", CalendarUtil.lunarHoliday(day));
		assertEquals("十五", lunarDay(day));
	}
}
