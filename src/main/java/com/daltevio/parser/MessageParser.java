/*
 * Turns a JSON array of messages for one user into a flat list of MessageItem rows, putting a
 * month title row before each run of messages from the same month. Titles are worded relative to
 * the current year and month: "本月", "MM月" or "yyyy年MM月". Each message is compared with the last
 * list element, which is always the previous message because every loop pass ends by adding it.
 * JSON errors are printed and swallowed, and whatever was built is returned.
 */
package com.daltevio.parser;

import com.daltevio.model.MessageItem;
import com.daltevio.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析消息的数据
 * 
 */
public class MessageParser {

	/**
	 * Builds one flat list in which a title row (second argument TYPE_TITLE) goes before each
	 * message whose month differs from the previous message's. Messages must arrive in date order.
	 */
	public static List<MessageItem> parser(String json, int userId) {
		List<MessageItem> items = new ArrayList<MessageItem>();

		long todayTime = System.currentTimeMillis();
		String curMonth = TimeUtil.longToDate(todayTime + "", "MM");
		String curYear = TimeUtil.longToDate(todayTime + "", "yyyy");

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MessageItem item = new MessageItem();
				// 封装日期
				long time = obj.getLong("add_time") * 1000L;
				// add_time is in seconds and becomes milliseconds before both the title and the
				// date are formatted.
				String titleDate = getTimeStr(time, curYear, curMonth);

				if (items.size() == 0) {
					String formatDate = titleDate;
					if (titleDate.contains("年")) {
						String year = titleDate.split("年")[0];
						String monthDay = titleDate.split("年")[1];
						// For example, "2014年05月" becomes "2014年5月" for display, while the title
						// keeps the padded form.
						formatDate = year
								+ "年"
								+ (monthDay.startsWith("0") ? monthDay
										.substring(1, monthDay.length())
										: monthDay);
					}
					items.add(new MessageItem(userId, MessageItem.TYPE_TITLE, titleDate,
							formatDate));
				} else {
					// The previous message's msg_date is "yyyy-MM-dd", so characters 0–4 give its
					// year and 5–7 its month.
					String lastItemYear = items.get(items.size() - 1).getMsg_date()
							.substring(0, 4);
					String lastItemMonth = items.get(items.size() - 1)
							.getMsg_date().substring(5, 7);

					if (titleDate.contains("年")) {
						String year = titleDate.split("年")[0];
						String monthDay = titleDate.split("年")[1];
						String month = monthDay.split("月")[0];

						// A message from another year than the previous one always starts a new
						// title.
						if (!year.equals(lastItemYear)) {
							items.add(new MessageItem(userId, MessageItem.TYPE_TITLE, titleDate, year
									+ "年"
									+ (monthDay.startsWith("0") ? monthDay
											.substring(1, monthDay.length())
											: monthDay)));
						} else {
							if (year.equals(lastItemYear)) {
								if (!month.equals(lastItemMonth)) {
									items.add(new MessageItem(userId, MessageItem.TYPE_TITLE, titleDate, year
											+ "年"
											+ (monthDay.startsWith("0") ? monthDay
													.substring(1, monthDay.length())
													: monthDay)));
								}
							}
						}
					} else {
						String month = titleDate.split("月")[0];
						// "本" stands for the current month and is swapped for curMonth so it
						// compares with the padded "MM" of the previous message.
						month = month.equals("本") ? curMonth : month;
						// Only the month is compared with the previous message's here, not the
						// year.
						if (!month.equals(lastItemMonth)) {
							items.add(new MessageItem(userId, MessageItem.TYPE_TITLE, titleDate,
									titleDate.startsWith("0") ? titleDate
											.substring(1, titleDate.length())
											: titleDate));
						}
					}
				}

				// Every parsed message is a content row, starting unselected and unopened.
				item.setUserId(userId);
				item.setMsg_type(MessageItem.TYPE_CONTENT);
				item.setMsg_select(false);
				item.setOpened(false);
				item.setMessageId(obj.getInt("id"));
				item.setMsg_status(obj.getInt("status"));
				item.setContent(obj.getString("message"));
				item.setMsg_title(obj.getString("title"));
				// The sender label is the same fixed text for every message.
				item.setMsg_from("示例平台");
				String date = TimeUtil
						.longToDate(time + "", "yyyy-MM-dd");
				String month = date.substring(5, 7);
				String day = date.substring(8, date.length());
				item.setMsg_date(date);
				// For example, "2014-05-07" is shown as "5-7".
				item.setFormatDate((month.startsWith("0") ? month.substring(1,
						month.length()) : month)
						+ "-"
						+ (day.startsWith("0") ? day.substring(1, day.length())
								: day));
				
				items.add(item);
			}
		} catch (JSONException e) {
			// A message that fails after its title was added leaves that title in the list without
			// the message.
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
		String year = TimeUtil.longToDate(time + "", "yyyy");
		String month = TimeUtil.longToDate(time + "", "MM");
		return year.equals(curYear) ? (month.equals(curMonth) ? "本月" : month
				+ "月") : year + "年" + month + "月";
	}
}
