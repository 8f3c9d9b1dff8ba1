/*
 * Turns a list of CalendarItem days into grid cells that show the day number or a festival name
 * over the lunar day or a lunar holiday. getView asks getItemViewType to sort each day into today,
 * past or future against the device clock, and picks colours from that. isEnabled uses the same
 * test to disable past days. getDateString fills the two text lines and a yyyy-MM-dd key, reusing
 * one Calendar and one ChineseCalendarGB for every cell. Plan markers from the item are shown only
 * on today and later days.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.CalendarItem;
import com.daltevio.util.CalendarUtil;
import com.daltevio.util.ChineseCalendarGB;
import com.daltevio.util.TimeUtil;
import com.daltevio.widget.BorderLineLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Reused by every getDateString call; each call moves it to the cell's date, so it only holds
     * the most recently bound day.
     */
    private Calendar                 calendar;
    private Context                  context;
    private LayoutInflater           inflater;

    private List<CalendarItem>       items;
    /**
     * Pointed at the shared calendar inside getDateString and read there for the lunar day text.
     */
    private ChineseCalendarGB        chineseCalendarGB;
    /**
     * View type codes from getItemViewType; they must stay within 0 to getViewTypeCount() - 1,
     * that is 0 to 2.
     */
    private final int                TYPE_ONE   = 0;
    private final int                TYPE_TWO   = 1;
    private final int                TYPE_THREE = 2;
    /** 当前页日期的yyyy-MM-dd格式 */
    private String                    time;

    /**
     * curPageTime is epoch milliseconds, formatted with the same yyyy-MM-dd pattern getDateString
     * uses, so getView can match a cell to this page by plain string equality.
     */
    public CalendarAdapter(Context context, List<CalendarItem> items, long curPageTime) {
        this.time = "";
        this.context = context;
        this.items = items;
        calendar = Calendar.getInstance();
        inflater = LayoutInflater.from(context);
        chineseCalendarGB = new ChineseCalendarGB();
        time = TimeUtil.longToDate(curPageTime + "", "yyyy-MM-dd");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Called on each bind and again by isEnabled, so the result follows the clock at call time
        // and a row can change type across midnight.
        CalendarItem item = (CalendarItem) getItem(position);
        long time = item.getDate().getTime();
        String date = TimeUtil.longToDate(time + "", "yyyy-MM-dd");

        // Today is decided by the formatted day string, not by millis, so an item at 00:00 today
        // still gets TYPE_ONE even though its millis are below now; only earlier days reach the
        // millis test.
        long today_time = new Date().getTime();
        String today = TimeUtil.longToDate(today_time + "", "yyyy-MM-dd");
        if (date.equals(today)) {
            return TYPE_ONE;// 今天
        } else if (time < today_time) {
            return TYPE_TWO;// 昨天或昨天之前
        } else {
            return TYPE_THREE;// 今天之后
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Past days cannot be clicked; today and future days can.
        return getItemViewType(position) != TYPE_TWO;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final int type = getItemViewType(position);
        if (convertView == null) {
            vh = new ViewHolder();
            // Every type inflates item_calendar, so a recycled cell of any type fits; only the
            // colours set below differ.
            convertView = inflater.inflate(R.layout.item_calendar, null);
            vh.tv_calendar_day = (TextView) convertView.findViewById(R.id.tv_calendar_day);
            vh.tv_calendar_chinese_day = (TextView) convertView.findViewById(R.id.tv_calendar_chinese_day);
            vh.iv_top_mark = (ImageView) convertView.findViewById(R.id.iv_top_mark);
            vh.iv_red_mark = (ImageView) convertView.findViewById(R.id.iv_red_mark);
            vh.bll_container = (BorderLineLayout) convertView.findViewById(R.id.bll_container);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Both markers are hidden first because a recycled cell may still show them from another
        // day; the plan switch below only turns them on.
        vh.iv_top_mark.setVisibility(View.GONE);
        vh.iv_red_mark.setVisibility(View.GONE);

        CalendarItem item = (CalendarItem) getItem(position);
        String[] result = getDateString(item.getDate());

        vh.tv_calendar_day.setText(result[0]);
        vh.tv_calendar_chinese_day.setText(result[1]);
        vh.bll_container.setLineColor(Color.rgb(228, 228, 228));
        // Each branch sets the background and both text colours, so nothing from a recycled cell's
        // previous type survives.
        switch (type) {
        case TYPE_ONE:
            vh.bll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_69_200_100));
            vh.tv_calendar_day.setTextColor(Color.rgb(242, 242, 242));
            vh.tv_calendar_chinese_day.setTextColor(Color.rgb(242, 242, 242));
            break;
        case TYPE_TWO:
            vh.bll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_242_242_242));
            vh.tv_calendar_day.setTextColor(Color.rgb(153, 153, 153));
            vh.tv_calendar_chinese_day.setTextColor(Color.rgb(153, 153, 153));
            break;
        case TYPE_THREE:
            // result[2] and time share the yyyy-MM-dd format, so this highlights the future day
            // matching the page date; today keeps its own colour even when it is that date.
            if (result[2].equals(time)) {
                vh.bll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_38_110_200));
                vh.tv_calendar_day.setTextColor(Color.rgb(242, 242, 242));
                vh.tv_calendar_chinese_day.setTextColor(Color.rgb(242, 242, 242));
            } else {
                // Ordinary future days get the selector drawable instead of a flat colour.
                vh.bll_container.setBackgroundResource(R.drawable.selector_item_calendar);
                vh.tv_calendar_day.setTextColor(Color.rgb(51, 51, 51));
                vh.tv_calendar_chinese_day.setTextColor(Color.rgb(102, 102, 102));
            }
            break;
        }

        /* 只有今天和以后的才显示标志 */
        switch (type) {
        case TYPE_ONE:
        case TYPE_THREE:
            if (item.isHasPlan()) {
                Log.d("tag", "Adapter " + TimeUtil.longToDate(item.getDate().getTime() + "", "yyyy-MM-dd"));
                // isAbout 1 shows only the top mark and 2 shows both; any other value leaves both
                // hidden from the reset above.
                int isAbout = item.getIsAbout();
                if (isAbout == 1) {
                    vh.iv_top_mark.setVisibility(View.VISIBLE);
                    vh.iv_red_mark.setVisibility(View.GONE);
                } else if (isAbout == 2) {
                    vh.iv_top_mark.setVisibility(View.VISIBLE);
                    vh.iv_red_mark.setVisibility(View.VISIBLE);
                }
            }
            break;
        }

        return convertView;
    }

    /**
     * 
     * 0:公历日期或节日 1:农历日期或农历节日 2:yyyy-MM-dd格式的日期
     */
    private String[] getDateString(Date date) {
        String formatDate = TimeUtil.longToDate(date.getTime() + "", "yyyy-MM-dd");
        String solar_calendar = TimeUtil.longToDate(date.getTime() + "", "dd");
        // A leading zero is dropped from the day, e.g. "05" becomes "5" while "15" stays.
        if (solar_calendar.startsWith("0"))
            solar_calendar = solar_calendar.substring(1, solar_calendar.length());
        // The shared calendar must be set before the lunar calendar and both CalendarUtil lookups
        // read it.
        calendar.setTime(date);
        chineseCalendarGB.setCalendar(calendar);
        String festivalName = CalendarUtil.calendarFestival(calendar);
        String lunarHoliday = CalendarUtil.lunarHoliday(calendar);
        boolean isFestival = false;
        // An empty string from either lookup means that day has no such name.
        if (!festivalName.equals("")) {
            isFestival = true;
        }
        boolean isLunarHoliday = false;
        if (!lunarHoliday.equals("")) {
            isLunarHoliday = true;
        }
        // When both names are equal the top line falls back to the day number so the name is not
        // shown twice; when they differ both names are kept.
        if (isFestival && isLunarHoliday) {
            if (festivalName.equals(lunarHoliday)) {
                festivalName = solar_calendar;
            }
        } else if (!isFestival && isLunarHoliday) {
            // Only a lunar holiday: the day number on top, the holiday name below.
            festivalName = solar_calendar;
        } else if (isFestival && !isLunarHoliday) {
            // Only a solar festival: it stays on top and the second line gets the lunar day.
            lunarHoliday = chineseCalendarGB.getDay();
        } else {
            // Neither: the day number, e.g. "5", over the lunar day text.
            festivalName = solar_calendar;
            lunarHoliday = chineseCalendarGB.getDay();
        }
        String[] result = { festivalName, lunarHoliday, formatDate };
        return result;
    }

    /**
     * Child views looked up once per inflated cell and kept in its tag.
     */
    private class ViewHolder {
        BorderLineLayout bll_container;
        TextView         tv_calendar_day;
        TextView         tv_calendar_chinese_day;
        ImageView        iv_top_mark;
        ImageView        iv_red_mark;
    }
}
