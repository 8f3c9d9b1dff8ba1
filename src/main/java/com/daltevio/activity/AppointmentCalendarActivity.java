/*
 * Shows a grid of days supplied by the caller in a top-anchored, dialog-like window and marks
 * which days have coach plans. The days arrive as a serialized array in the "dateArray" extra and
 * back the CalendarAdapter. Plans are first drawn from a per-user cache, then refreshed from the
 * server, and doWithData maps them onto days by matching yyyy-MM-dd date strings. Tapping a day
 * returns that CalendarItem under "calendar" and finishes.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.CalendarAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.CalendarItem;
import com.daltevio.model.CalendarPlan;
import com.daltevio.model.Param;
import com.daltevio.parser.CalendarPlanParser;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约教练时间选择
 */
public class AppointmentCalendarActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private TextView title_center;
    private GridView gv_calendar;
    private List<CalendarItem> calendarItems;
    private CalendarAdapter calendarAdapter;
    private Intent intent;
    private LinearLayout ll_container;
    private long curPageTime = 0;
    /**
     * curClass and curType are sent as the "class" and "type" query parameters; defaults of 2 and
     * 0 apply when the intent omits them.
     */
    private int curClass = 2;
    private int curType = 0;

    private String FLAG = "AppointmentCalendarActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width lets the window span the screen edge to edge,
        // sitting at the top with a 0.75 dim behind it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.dimAmount = 0.75f;
        wlp.gravity = Gravity.TOP;
        onWindowAttributesChanged(wlp);
        // Touches outside don't close the window, so the user leaves by the title's left control,
        // back, or picking a day.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_appointment_calendar);
        initViews();
        initDataSet();
    }


    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        gv_calendar = (GridView) findViewById(R.id.gv_calendar);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        title_center.setText(getResources().getString(R.string.appointment_calendar));
        initCalendarTitle();
        initEvent();
    }

    private void initDataSet() {
        curPageTime = getIntent().getLongExtra("curPageTime", 0);
        curClass = getIntent().getIntExtra("curClass", 2);
        curType = getIntent().getIntExtra("curType", 0);
        calendarItems = new ArrayList<>();
        // The extra must be present and hold CalendarItem objects; they are copied in order, so
        // grid positions map directly to calendarItems indices in onItemClick.
        Object[] objs = (Object[]) getIntent().getSerializableExtra("dateArray");
        for (int i = 0; i < objs.length; i++) {
            CalendarItem item = (CalendarItem) objs[i];
            calendarItems.add(item);
        }
        calendarAdapter = new CalendarAdapter(this, calendarItems, curPageTime);
        gv_calendar.setAdapter(calendarAdapter);
        // Plans cached from the last successful fetch, keyed by user id, are drawn at once so the
        // grid isn't blank; the waiting dialog appears only when the cache yields no plans.
        String json = SharedPreferencesUtil.getAppointmentCalendar(context, getLoginUser().getUserId());
        List<CalendarPlan> planList;
        planList = CalendarPlanParser.parser(json);
        if (planList.size() > 0) {
            doWithData(planList);
        } else {
            showWaiting("");
        }
        // The server fetch always runs, even with cached data, and its callback redraws the grid
        // and dismisses any waiting dialog.
        getCalendarPlanInfo();
    }

    private void initEvent() {
        gv_calendar.setOnItemClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CalendarItem item = calendarItems.get(position);
        intent = new Intent();
        intent.putExtra("calendar", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initCalendarTitle() {
        Locale locale = Locale.getDefault();
        Calendar date = Calendar.getInstance(locale);

        final DateFormat onlyWeekdayNameFormat = new SimpleDateFormat(getString(R.string.day_name_format), locale);

        // Header order follows the locale's first day of the week, so the first seven children of
        // ll_container, which must be TextViews, are filled starting from that day.
        final int firstDayOfWeek = date.getFirstDayOfWeek();

        // 每个表头只显示星期名称的最后一个字符
        for (int i = 0; i < 7; i++) {
            date.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + i);
            TextView textView = (TextView) ll_container.getChildAt(i);
            String weekdayName = onlyWeekdayNameFormat.format(date.getTime());
            int length = weekdayName.length();
            // Only the last character of each formatted name is kept, e.g. a name such as 星期一
            // shows as 一.
            textView.setText(weekdayName.substring(length-1,length));
        }

    }

    /**
     * 获取教练月历信息
     */
    private void getCalendarPlanInfo() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("type", curType + ""));
        params.add(new Param("class", curClass + ""));
        getHttp().get(ClientHttpConfig.CALENDAR_PLAN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // Only error_no equal to 1 counts as success; the data string is cached for
                    // this user before being parsed and drawn, so the next opening starts from it.
                    // Other codes and malformed JSON leave the grid unchanged.
                    if (obj.getInt("error_no") == 1) {
                        String json = obj.getString("data");
                        SharedPreferencesUtil.setAppointmentCalendar(context, json, getLoginUser().getUserId());
                        List<CalendarPlan> planList = CalendarPlanParser.parser(json);
                        doWithData(planList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
            }
        });
    }

    private void doWithData(List<CalendarPlan> planList) {
        Iterator<CalendarPlan> iterator = planList.iterator();
        // All flags are cleared first, so a day that lost its plan since the last draw isn't left
        // marked.
        for (int i = 0; i < calendarItems.size(); i++) {
            calendarItems.get(i).setHasPlan(false);
        }
        while (iterator.hasNext()) {
            CalendarPlan plan = iterator.next();
            for (int i = 0; i < calendarItems.size(); i++) {
                CalendarItem item = calendarItems.get(i);
                // Each item's millisecond time is formatted as a yyyy-MM-dd string and compared
                // with the plan's date string. The first matching day takes the plan's isAbout
                // value and is marked, and then the search moves to the next plan. Plans with no
                // matching day in the grid are ignored.
                if (plan.getDate().equals(TimeUtil.longToDate(item.getDate().getTime() + "", "yyyy-MM-dd"))) {
                    item.setIsAbout(plan.getIsAbout());
                    item.setHasPlan(true);
                    break;
                }
            }
        }
        calendarAdapter.notifyDataSetChanged();
    }
}
