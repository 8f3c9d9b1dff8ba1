/*
 * Turns a JSON array of money entries into one flat list for display, putting a month title row
 * before the entries of each month. The current year and month, read once per call, decide how
 * each title reads: "本月", "MM月" or "yyyy年MM月". Each new entry is compared with the last element of
 * the list, which is always the previous entry, because every loop pass ends by adding its entry.
 * JSON errors are printed and swallowed, and the list built so far is returned.
 */
package com.daltevio.parser;

import com.daltevio.model.FinancialManagementItem;
import com.daltevio.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析财务管理的数据
 *
 */
public class FinancialManagementParser {

	/**
	 * Returns one flat list in which a title row (first argument 0) goes before an entry whenever
	 * its year or month differs from the previous entry's. Entries must come in date order for
	 * each month to get a single title.
	 */
	public static List<FinancialManagementItem> parser(String json) {
		List<FinancialManagementItem> items = new ArrayList<FinancialManagementItem>();

		// Titles are relative to this single moment, so an entry from the current month is titled
		// "本月" rather than by number.
		long todayTime = System.currentTimeMillis();
		String curMonth = TimeUtil.longToDate(todayTime + "", "MM");
		String curYear = TimeUtil.longToDate(todayTime + "", "yyyy");

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				FinancialManagementItem item = new FinancialManagementItem();
				// 封装日期
				long time = obj.getLong("time") * 1000L;
				// The server time is in seconds and is multiplied by 1000 to get milliseconds
				// before formatting.
				String titleDate = getTimeStr(time, curYear, curMonth);

				// The first entry always gets a title row.
				if (items.size() == 0) {
					String formatDate = titleDate;
					if (titleDate.contains("年")) {
						String year = titleDate.split("年")[0];
						String monthDay = titleDate.split("年")[1];
						// The leading zero is dropped from the month in the display text only. For
						// example, "2014年05月" splits into "2014" and "05月", giving "2014年5月".
						formatDate = year
								+ "年"
								+ (monthDay.startsWith("0") ? monthDay
										.substring(1, monthDay.length())
										: monthDay);
					}
					items.add(new FinancialManagementItem(0, titleDate,
							formatDate));
				} else {
					// The last element is always the previous entry, whose date is "yyyy-MM-dd".
					// Characters 0–4 give the year and 5–7 the month, both zero-padded like the
					// values they are compared with.
					String lastItemYear = items.get(items.size() - 1).getDate()
							.substring(0, 4);
					String lastItemMonth = items.get(items.size() - 1)
							.getDate().substring(5, 7);

					if (titleDate.contains("年")) {
						String year = titleDate.split("年")[0];
						String monthDay = titleDate.split("年")[1];
						String month = monthDay.split("月")[0];

						// An entry from another year always starts a new title, whatever its
						// month.
						if (!year.equals(lastItemYear)) {
							items.add(new FinancialManagementItem(0, titleDate, year
									+ "年"
									+ (monthDay.startsWith("0") ? monthDay
											.substring(1, monthDay.length())
											: monthDay)));
						} else {
							if (year.equals(lastItemYear)) {
								// Within the same year, a title is added only when the month
								// changes. Two March 2014 entries in a row share one title.
								if (!month.equals(lastItemMonth)) {
									items.add(new FinancialManagementItem(0, titleDate, year
											+ "年"
											+ (monthDay.startsWith("0") ? monthDay
													.substring(1, monthDay.length())
													: monthDay)));
								}
							}
						}
					} else {
						// Here titleDate is "本月" or "MM月", of the current year. "本" is mapped to
						// the current month so it can be compared with the last entry's "MM".
						String month = titleDate.split("月")[0];
						month = month.equals("本") ? curMonth : month;
						// The year check also catches an entry from the current year that follows
						// one from an earlier year, even when the months match.
						if (!curYear.equals(lastItemYear) || !month.equals(lastItemMonth)) {
							// A zero-padded month title such as "03月" is displayed as "3月", while
							// "本月" is kept as it is.
							items.add(new FinancialManagementItem(0, titleDate,
									titleDate.startsWith("0") ? titleDate
											.substring(1, titleDate.length())
											: titleDate));
						}
					}
				}

				// Entry fields are read only after its title is added, so a missing key here
				// leaves a title row without its entry.
				item.setRemark(obj.getString("remark"));
				item.setType(1);
				item.setName(obj.getString("real_name"));
				item.setItemId(obj.getInt("id"));
				item.setAmount(obj.getInt("money"));
				item.setAvatarUrl(obj.getString("portrait"));
				String date = TimeUtil
						.longToDate(time + "", "yyyy-MM-dd");
				String month = date.substring(5, 7);
				String day = date.substring(8, date.length());
				item.setDate(date);
				// Both parts of the short date drop a leading zero. For example, "2014-05-07"
				// gives "5-7".
				item.setFormatDate((month.startsWith("0") ? month.substring(1,
						month.length()) : month)
						+ "-"
						+ (day.startsWith("0") ? day.substring(1, day.length())
								: day));
				
				items.add(item);
			}
		} catch (JSONException e) {
			// Entries parsed before the failing element are kept, and any title already added for
			// the failing entry stays in the list.
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * 根据当前时间与当前月分和年份判断是否是本月还是本年或者其他年份
	 * 
	 * @return 返回日期的字符串，如（12月、本月、2014年05月）
	 */
	private static String getTimeStr(long time, String curYear, String curMonth) {
		// Month values stay zero-padded so they compare directly with curMonth. With now in June
		// 2015, a date in March 2015 gives "03月" and one in May 2014 gives "2014年05月".
		String year = TimeUtil.longToDate(time + "", "yyyy");
		String month = TimeUtil.longToDate(time + "", "MM");
		return year.equals(curYear) ? (month.equals(curMonth) ? "本月" : month
				+ "月") : year + "年" + month + "月";
	}
}
