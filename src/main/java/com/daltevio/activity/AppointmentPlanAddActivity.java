/*
 * Lets a user add or change one class's training-time plan for a single day, in either a
 * person-count mode or a priced hours mode chosen by the currentMeal extra. onCreate reads the
 * intent extras and builds the screen, and in modify mode it presets the times and the count from
 * the plan passed in. The time dialogs receive mHandler. Its messages keep starttime and endtime,
 * check that an end is a whole number of hours after the start, and compute hours and price from
 * the unit_price that getUnitPrice fetches. A repeat switch and seven day chips set how many days
 * the times are sent for. judgeToAdd checks the input and posts to one of two endpoints, then
 * returns the new item to the caller as the activity result.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.application.InitApplication;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.AppointmentItem;
import com.daltevio.model.AppointmentNewPlan;
import com.daltevio.model.Param;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.SelPickerDialogCreator;
import com.daltevio.view.TimeSelDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约车安排添加Activity
 */
public class AppointmentPlanAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Class id from the "classId" extra, 0 when absent; sent as class_id with every plan and as
     * the class query of the unit-price request.
     */
    private int classId;

    /**
     * Mode from the "currentMeal" extra: 0 asks for a person count and posts through doPlan; any
     * other value hides the count, shows a price and posts through doClassPlan, and the value 1
     * also caps a plan at four hours in mHandler.
     */
    private int currentMeal;

    private TextView tv_add, title_center;

    private TextView tv_time_practice_start_sel;

    private TextView tv_time_practice_end_sel;

    private EditText et_person_sel;

    /**
     * Fixed labels for one to four persons, built in initDataSet.
     */
    private ArrayList<String> personNum;

    /**
     * Position last picked in showSelDialog, so that picker reopens on it.
     */
    private int curSelPosition = 0;

    private Context context;

    private Intent intent;

    /**
     * 1为修改，0为添加
     */
    private int type = 0;

    /**
     * Log tag used by every request callback.
     */
    private final String FLAG = "PlanAddActivity";

    /**
     * Plan being changed, read from the "info" extra only when type is 1; its id is sent as id
     * when modifying.
     */
    private AppointmentItem item;

    /**
     * Person-count row, visible only when currentMeal is 0.
     */
    private RelativeLayout tv_person;


    // 多日选择相关变量
    private TextView tv_select_more_text;
    private TextView tv_select_more_text_tips;
    private RelativeLayout tv_relative_more_select;

    private TextView tv_select_more_date_01;
    private TextView tv_select_more_date_02;
    private TextView tv_select_more_date_03;
    private TextView tv_select_more_date_04;
    private TextView tv_select_more_date_05;
    private TextView tv_select_more_date_06;
    private TextView tv_select_more_date_07;
    private TextView tv_select_more_tip;

    private ImageView tv_select_more;

    // 多日选择相关变量完

    // 单价总价变量
    private TextView tv_price_total;
    /**
     * Price row, visible only when currentMeal is not 0.
     */
    private RelativeLayout tv_price;
    /**
     * Price per hour from getUnitPrice; 0 until that response arrives.
     */
    private int unit_price;

    /**
     * Set by mHandler from the picked span and sent by doClassPlan; reset to 0 whenever a pick is
     * rejected.
     */
    private int total_price;
    private int total_hours;


    /**
     * Filled in by judgeToAdd just before a post.
     */
    private AppointmentNewPlan newPlan;

    /**
     * Plan day as yyyy-MM-dd, put in front of every HH:mm time that is picked, parsed or sent.
     */
    private String date;

    /**
     * Start and end as mHandler last stored them; when accepted their difference is a multiple of
     * 3600 and gives the hours.
     */
    private long starttime = 0, endtime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_add);

        // initViews reads type first, because initDataSet uses it to decide whether to load the
        // plan being changed.
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        tv_add = (TextView) findViewById(R.id.tv_add);
        title_center = (TextView) findViewById(R.id.title_center);

        tv_time_practice_start_sel = (TextView) findViewById(R.id.tv_time_practice_start_sel);
        tv_time_practice_end_sel = (TextView) findViewById(R.id.tv_time_practice_end_sel);
        et_person_sel = (EditText) findViewById(R.id.et_person_sel);

        tv_person = (RelativeLayout) findViewById(R.id.tv_person);

        tv_price_total = (TextView) findViewById(R.id.tv_price_total);
        tv_price = (RelativeLayout) findViewById(R.id.tv_price);


        tv_select_more = (ImageView) findViewById(R.id.tv_select_more);

        tv_select_more_text = (TextView) findViewById(R.id.tv_select_more_text);

        tv_select_more_text_tips = (TextView) findViewById(R.id.tv_select_more_text_tips);

        tv_relative_more_select = (RelativeLayout) findViewById(R.id.tv_relative_more_select);
        tv_select_more_date_01 = (TextView) findViewById(R.id.tv_select_more_date_01);
        tv_select_more_date_02 = (TextView) findViewById(R.id.tv_select_more_date_02);
        tv_select_more_date_03 = (TextView) findViewById(R.id.tv_select_more_date_03);
        tv_select_more_date_04 = (TextView) findViewById(R.id.tv_select_more_date_04);
        tv_select_more_date_05 = (TextView) findViewById(R.id.tv_select_more_date_05);
        tv_select_more_date_06 = (TextView) findViewById(R.id.tv_select_more_date_06);
        tv_select_more_date_07 = (TextView) findViewById(R.id.tv_select_more_date_07);
        tv_select_more_tip = (TextView)findViewById(R.id.tv_select_more_tip);

        // The repeat-days tip stays hidden until CheckMoreUnSelect shows it.
        tv_select_more_tip.setVisibility(View.GONE);

        // type 0 labels the screen for adding; any other value labels it for modifying.
        type = this.getIntent().getIntExtra("type", 0);
        if (type == 0) {
            tv_add.setText("确认添加");
            title_center.setText(this.getResources().getString(R.string.plan_add));
        } else {
            tv_add.setText("确认修改");
            title_center.setText("修改安排");
        }


        initEvent();
    }

    private void initDataSet() {
        classId = this.getIntent().getIntExtra("classId", 0);
        currentMeal = this.getIntent().getIntExtra("currentMeal", 0);


        // The "time" extra holds milliseconds and falls back to now; only the day is kept, so
        // start and end are always sent on this one day.
        date = TimeUtil.longToDate(
                this.getIntent().getLongExtra("time",
                        System.currentTimeMillis())
                        + "", "yyyy-MM-dd");

        personNum = new ArrayList<String>();
        personNum.add("1人");
        personNum.add("2人");
        personNum.add("3人");
        personNum.add("4人");


        // Only in modify mode, and only when "info" is present, are the times and count preset
        // from the existing plan.
        if (type == 1) {
            item = (AppointmentItem) this.getIntent()
                    .getSerializableExtra("info");
            if (item != null) {
                setModifyInfo(item);
            }
        }

        this.newPlan = new AppointmentNewPlan();


        // Hours mode fetches the unit price, hides the count row and shows the price row; count
        // mode does the reverse and never fetches a price.
        if (currentMeal != 0) {
            getUnitPrice();
            tv_person.setVisibility(View.GONE);
            tv_price.setVisibility(View.VISIBLE);
        } else {
            tv_person.setVisibility(View.VISIBLE);
            tv_price.setVisibility(View.GONE);
        }
    }

    /**
     * Every view handled in onClick is registered here, the seven day chips included.
     */
    private void initEvent() {
        this.tv_time_practice_start_sel.setOnClickListener(this);
        this.tv_time_practice_end_sel.setOnClickListener(this);
        this.findViewById(R.id.title_left).setOnClickListener(this);
        this.findViewById(R.id.tv_add).setOnClickListener(this);
        this.tv_select_more.setOnClickListener(this);
        this.tv_select_more_date_01.setOnClickListener(this);
        this.tv_select_more_date_02.setOnClickListener(this);
        this.tv_select_more_date_03.setOnClickListener(this);
        this.tv_select_more_date_04.setOnClickListener(this);
        this.tv_select_more_date_05.setOnClickListener(this);
        this.tv_select_more_date_06.setOnClickListener(this);
        this.tv_select_more_date_07.setOnClickListener(this);

    }

    private void setModifyInfo(AppointmentItem item) {
        // The item time has the form "HH:mm-HH:mm", the same form the post callbacks build for
        // their result, so time[0] is the start and time[1] the end.
        String[] time = item.getTime().split("-");
        tv_time_practice_start_sel.setText(time[0]);
        tv_time_practice_end_sel.setText(time[1]);
        // mHandler checks and prices a new end from these, in seconds as the pickers send them.
        starttime = getLongTime(date + " " + time[0]) / 1000;
        endtime = getLongTime(date + " " + time[1]) / 1000;

        et_person_sel.setText(item.getMaxNum() + "");
    }

    private boolean isSelectDate = false;

    private int selectDateNum = 1;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_practice_start_sel: {

                // The start picker opens at 06:30 of the plan day and allows times from 00:01.
                showDateSelDialog(this.tv_time_practice_start_sel,
                        getLongTime(date + " 06:30"),
                        getLongTime(date + " 00:01"),
                        date);
                break;
            }
            case R.id.tv_time_practice_end_sel: {

                // An end can't be picked before a start: with no start shown, the start picker
                // opens instead; otherwise the end picker opens at the start time, which is also
                // its earliest value.
                String bottomTime = tv_time_practice_start_sel.getText()
                        .toString();
                if (bottomTime.equals("")) {
                    showDateSelDialog(this.tv_time_practice_start_sel,
                            getLongTime(date + " 06:30"),
                            getLongTime(date + " 00:01"),
                            date);
                } else {
                    showDateSelDialog(this.tv_time_practice_end_sel,
                            getLongTime(date + " " + bottomTime),
                            getLongTime(date + " " + bottomTime),
                            date);
                }
                break;
            }

            // Turning repeat on selects seven days at once; turning it off greys and disables the
            // chips, hides the tip and puts the count back to 1.
            case R.id.tv_select_more:

                if (isSelectDate == false) {
                    isSelectDate = true;
                    tv_select_more.setBackgroundResource(R.drawable.appoint_more_select);

                    sel7Days();

                } else {
                    isSelectDate = false;
                    unCheckMore();
                    tv_select_more.setBackgroundResource(R.drawable.appoint_more_unselect);
                    selectDateNum = 1;

                }

                break;

            // Each chip sets the count first, because CheckMoreUnSelect writes the tip from it and
            // resets every chip, and only then highlights itself over that reset.
            case R.id.tv_select_more_date_01:
                // 这里设置为选中效果
                selectDateNum = 1;
                CheckMoreUnSelect();
                tv_select_more_date_01.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
                tv_select_more_date_01.setBackgroundResource(R.drawable.appointment_plan_date_select);
                tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");
                break;
            case R.id.tv_select_more_date_02:

                selectDateNum = 2;

                CheckMoreUnSelect();
                tv_select_more_date_02.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
                tv_select_more_date_02.setBackgroundResource(R.drawable.appointment_plan_date_select);
                tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");
                break;
            case R.id.tv_select_more_date_03:

                selectDateNum = 3;
                CheckMoreUnSelect();
                tv_select_more_date_03.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
                tv_select_more_date_03.setBackgroundResource(R.drawable.appointment_plan_date_select);

                tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");

                break;
            case R.id.tv_select_more_date_04:

                selectDateNum = 4;
                CheckMoreUnSelect();
                tv_select_more_date_04.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
                tv_select_more_date_04.setBackgroundResource(R.drawable.appointment_plan_date_select);

                tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");

                break;
            case R.id.tv_select_more_date_05:

                selectDateNum = 5;
                CheckMoreUnSelect();
                tv_select_more_date_05.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
                tv_select_more_date_05.setBackgroundResource(R.drawable.appointment_plan_date_select);

                tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");
                break;
            case R.id.tv_select_more_date_06:

                selectDateNum = 6;
                CheckMoreUnSelect();
                tv_select_more_date_06.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
                tv_select_more_date_06.setBackgroundResource(R.drawable.appointment_plan_date_select);

                tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");
                break;
            case R.id.tv_select_more_date_07:

                // The seventh chip takes the same path as switching repeat on.
                sel7Days();
                break;

            case R.id.tv_add:
                judgeToAdd();
                break;
            case R.id.title_left:
                this.finish();
                break;
        }

    }

    /**
     * 选择7天功能
     */
    private void sel7Days() {
        // Same steps as the chip handlers in onClick, for seven days.
        selectDateNum = 7;
        CheckMoreUnSelect();
        tv_select_more_date_07.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
        tv_select_more_date_07.setBackgroundResource(R.drawable.appointment_plan_date_select);


        tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");
    }

    /**
     * Greys every chip and label and disables the chips; the caller resets selectDateNum.
     */
    private void unCheckMore() {

        tv_select_more_tip.setVisibility(View.GONE);

        tv_select_more_text.setTextColor(getResources().getColor(R.color.appoint_uncheck));
        tv_select_more_text_tips.setTextColor(getResources().getColor(R.color.appoint_uncheck));
        tv_select_more_date_01.setTextColor(getResources().getColor(R.color.appoint_date));
        tv_select_more_date_02.setTextColor(getResources().getColor(R.color.appoint_date));
        tv_select_more_date_03.setTextColor(getResources().getColor(R.color.appoint_date));
        tv_select_more_date_04.setTextColor(getResources().getColor(R.color.appoint_date));
        tv_select_more_date_05.setTextColor(getResources().getColor(R.color.appoint_date));
        tv_select_more_date_06.setTextColor(getResources().getColor(R.color.appoint_date));
        tv_select_more_date_07.setTextColor(getResources().getColor(R.color.appoint_date));

        tv_select_more_date_01.setBackgroundResource(R.drawable.appointment_plan_date);
        tv_select_more_date_02.setBackgroundResource(R.drawable.appointment_plan_date);
        tv_select_more_date_03.setBackgroundResource(R.drawable.appointment_plan_date);
        tv_select_more_date_04.setBackgroundResource(R.drawable.appointment_plan_date);
        tv_select_more_date_05.setBackgroundResource(R.drawable.appointment_plan_date);
        tv_select_more_date_06.setBackgroundResource(R.drawable.appointment_plan_date);
        tv_select_more_date_07.setBackgroundResource(R.drawable.appointment_plan_date);

        tv_relative_more_select.setBackgroundResource(R.drawable.appointment_plan_date_unselect_bg);

        tv_select_more_date_01.setEnabled(false);
        tv_select_more_date_02.setEnabled(false);
        tv_select_more_date_03.setEnabled(false);
        tv_select_more_date_04.setEnabled(false);
        tv_select_more_date_05.setEnabled(false);
        tv_select_more_date_06.setEnabled(false);
        tv_select_more_date_07.setEnabled(false);
    }

    /**
     * Shows the tip for the current selectDateNum and puts all seven chips in their enabled,
     * unselected look; callers highlight one chip afterwards.
     */
    private void CheckMoreUnSelect() {

        tv_select_more_tip.setVisibility(View.VISIBLE);

        tv_select_more_tip.setText("以上时间段重复使用" + selectDateNum+"天");

        tv_select_more_text.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_text_tips.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_date_01.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_date_02.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_date_03.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_date_04.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_date_05.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_date_06.setTextColor(getResources().getColor(R.color.rgb_33_41_43));
        tv_select_more_date_07.setTextColor(getResources().getColor(R.color.rgb_33_41_43));

        tv_select_more_date_01.setBackgroundResource(R.drawable.appointment_plan_date_unselect);
        tv_select_more_date_02.setBackgroundResource(R.drawable.appointment_plan_date_unselect);
        tv_select_more_date_03.setBackgroundResource(R.drawable.appointment_plan_date_unselect);
        tv_select_more_date_04.setBackgroundResource(R.drawable.appointment_plan_date_unselect);
        tv_select_more_date_05.setBackgroundResource(R.drawable.appointment_plan_date_unselect);
        tv_select_more_date_06.setBackgroundResource(R.drawable.appointment_plan_date_unselect);
        tv_select_more_date_07.setBackgroundResource(R.drawable.appointment_plan_date_unselect);

        tv_relative_more_select.setBackgroundResource(R.drawable.appointment_plan_date_select_bg);

        tv_select_more_date_01.setEnabled(true);
        tv_select_more_date_02.setEnabled(true);
        tv_select_more_date_03.setEnabled(true);
        tv_select_more_date_04.setEnabled(true);
        tv_select_more_date_05.setEnabled(true);
        tv_select_more_date_06.setEnabled(true);
        tv_select_more_date_07.setEnabled(true);
    }


    /**
     * Parses a "yyyy-MM-dd HH:mm" string with TimeUtil; setModifyInfo divides the result by 1000
     * to get the values mHandler compares.
     */
    private long getLongTime(String time) {
        return TimeUtil.dateToLong(time, "yyyy-MM-dd HH:mm");
    }

    private void showSelDialog(final View view, ArrayList<String> data) {
        SelPickerDialogCreator creator = new SelPickerDialogCreator();
        creator.setOnEnsureListener(new SelPickerDialogCreator.OnEnsureListener() {

            @Override
            public void ensure(int selectPosition, String text) {
                // The position is kept so the next opening of this picker starts on the last
                // choice.
                curSelPosition = selectPosition;
                ((TextView) view).setText(text);
            }
        });
        creator.createDialog(this).show();
        // Data and starting position are given after the dialog has been created and shown.
        creator.setPickerData(data, curSelPosition);
    }


    /**
     * Message codes handled by mHandler, which showDateSelDialog passes to every time dialog along
     * with the view id.
     */
    public static final int TIME_CHANGE_START = 0;
    public static final int TIME_CHANGE_END = 1;
    public static final int TIME_CHANGE_ERRORE = 2;

    private void showDateSelDialog(final View view, long curTime, long minTime,
                                   String date) {
        TimeSelDialogCreator creator = new TimeSelDialogCreator();
        // This listener only updates the shown HH:mm text; starttime and endtime are written only
        // in setModifyInfo and mHandler.
        creator.setOnEnsureListener(new TimeSelDialogCreator.OnEnsureListener() {

            @Override
            public void ensure(long date) {
                switch (view.getId()) {
                    case R.id.tv_time_practice_start_sel:
                        tv_time_practice_start_sel.setText(TimeUtil.longToDate(
                                date + "", "HH:mm"));

                        break;
                    case R.id.tv_time_practice_end_sel:
                        tv_time_practice_end_sel.setText(TimeUtil.longToDate(
                                date + "", "HH:mm"));
                        break;
                }
            }
        });
        // curTime is where the picker opens and minTime the earliest time it allows.
        creator.createDialog(this, curTime, minTime, date, mHandler, view.getId()).show();
    }

    private void judgeToAdd() {
        String startTime = tv_time_practice_start_sel.getText().toString();
        String endTime = tv_time_practice_end_sel.getText().toString();
        String personNum = et_person_sel.getText().toString();
        // Both times are needed, and a count only in count mode; if one is missing a toast is
        // shown and nothing is sent.
        if (startTime.equals("") || endTime.equals("")) {
            COSToast.showNormalToast(context, "请选择训练时间");
        } else if (currentMeal == 0 && personNum.equals("")) {
            COSToast.showNormalToast(context, "请添加人数");
        } else {
            newPlan.setClass_id(classId + "");
            if (currentMeal == 0) {
                newPlan.setCount(personNum);
            }
            // Times go out as "yyyy-MM-dd HH:mm" on the plan day.
            newPlan.setStart_time(date + " " + startTime);
            newPlan.setEnd_time(date + " " + endTime);
            // type 0 adds and any other value modifies; in both cases currentMeal picks the
            // endpoint.
            if (type == 0) {
                // 添加安排
                if (currentMeal == 0) {
                    doPlan(newPlan, false);
                } else {
                    doClassPlan(newPlan, false);
                }
            } else {
                // 修改安排
                if (currentMeal == 0) {
                    doPlan(newPlan, true);
                } else {
                    doClassPlan(newPlan, true);
                }
            }
        }
    }

    private void doPlan(final AppointmentNewPlan newPlan, boolean isModify) {
        // The waiting dialog is dismissed in both callbacks.
        showWaiting("");
        List<Param> params = new ArrayList<Param>();
        // When modifying, the id comes from the item loaded in initDataSet.
        if (isModify)
            params.add(new Param("id", item.getItemId() + ""));
        params.add(new Param("class_id", newPlan.getClass_id()));
        params.add(new Param("count", newPlan.getCount()));
        params.add(new Param("end_time", newPlan.getEnd_time()));
        params.add(new Param("start_time", newPlan.getStart_time()));

        // The chosen day count is sent only while repeat is on; otherwise days is always 1.
        if (isSelectDate){
            params.add(new Param("days",selectDateNum+""));
        }else{
            params.add(new Param("days","1"));
        }

        getHttp().post(ClientHttpConfig.APPOINTMENT_ADD, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        Log.d(FLAG, "Success!" + stringResponseInfo.result);
                        dismissWaiting();

                        try {
                            JSONObject json = new JSONObject(
                                    stringResponseInfo.result);
                            // error_no 1 means success; any other value shows the failure toast
                            // and keeps the screen open.
                            if (json.getInt("error_no") == 1) {
                                // status is 1 after adding and 2 after modifying, and it is stored
                                // in the returned item.
                                int status = 1;
                                if (type == 0) {
                                    status = 1;
                                    COSToast.showNormalToast(context, "约车安排添加成功");
                                } else {
                                    status = 2;
                                    COSToast.showNormalToast(context, "约车安排修改成功");
                                }
                                SharedPreferencesUtil.setAppointmentRemark(
                                        context, newPlan.getAddress(),
                                        getLoginUser().getUserId());
                                // Rebuilt in the "HH:mm-HH:mm" form that setModifyInfo splits.
                                String time = tv_time_practice_start_sel
                                        .getText().toString()
                                        + "-"
                                        + tv_time_practice_end_sel
                                        .getText().toString();
                                // The count is parsed from the text that was sent, so "3" gives an
                                // item with 3; the caller gets the item under "result" with
                                // RESULT_OK and this screen closes.
                                AppointmentItem item = new AppointmentItem(
                                        Integer.parseInt(newPlan.getCount()),
                                        0, time, status, false,
                                        new ArrayList());
                                intent = new Intent();
                                intent.putExtra("result", item);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                if (type == 0) {
                                    COSToast.showNormalToast(context, "约车安排添加失败");
                                } else {
                                    COSToast.showNormalToast(context, "约车安排修改失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.d(FLAG, "Failure!");
                        dismissWaiting();
                        // A network failure shows the add or modify failure toast, and the screen
                        // stays open for another try.
                        if (type == 0) {
                            COSToast.showNormalToast(context, "约车安排添加失败");
                        } else {
                            COSToast.showNormalToast(context, "约车安排修改失败");
                        }
                    }
                });
    }

    /**
     * Hours-mode post: no count is sent, but the total_price and total_hours last set by mHandler
     * are, and on success the returned item always has a count of 1.
     */
    private void doClassPlan(final AppointmentNewPlan newPlan, boolean isModify) {
        showWaiting("");
        List<Param> params = new ArrayList<Param>();

        if (isModify)
            params.add(new Param("id", item.getItemId() + ""));
        params.add(new Param("class_id", newPlan.getClass_id()));
        params.add(new Param("end_time", newPlan.getEnd_time()));
        params.add(new Param("start_time", newPlan.getStart_time()));
        // These totals are 0 if the last end pick was rejected or if unit_price had not arrived.
        params.add(new Param("total_price", total_price + ""));
        params.add(new Param("total_hours", total_hours + ""));
        if(isSelectDate){
            params.add(new Param("days",selectDateNum+""));
        }else{
            params.add(new Param("days","1"));
        }


        getHttp().post(ClientHttpConfig.APPOINTMENT_ADD_CLASS, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        Log.d(FLAG, "Success!" + stringResponseInfo.result);
                        dismissWaiting();

                        try {
                            JSONObject json = new JSONObject(
                                    stringResponseInfo.result);
                            if (json.getInt("error_no") == 1) {
                                int status = 1;
                                if (type == 0) {
                                    status = 1;
                                    COSToast.showNormalToast(context, "约车安排添加成功");
                                } else {
                                    status = 2;
                                    COSToast.showNormalToast(context, "约车安排修改成功");
                                }
                                SharedPreferencesUtil.setAppointmentRemark(
                                        context, newPlan.getAddress(),
                                        getLoginUser().getUserId());
                                String time = tv_time_practice_start_sel
                                        .getText().toString()
                                        + "-"
                                        + tv_time_practice_end_sel
                                        .getText().toString();
                                AppointmentItem item = new AppointmentItem(
                                        Integer.parseInt("1"), 0, time,
                                        status, false, new ArrayList());
                                intent = new Intent();
                                intent.putExtra("result", item);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                if (type == 0) {
                                    COSToast.showNormalToast(context, "约车安排添加失败");
                                } else {
                                    COSToast.showNormalToast(context, "约车安排修改失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.d(FLAG, "Failure!");
                        dismissWaiting();
                        if (type == 0) {
                            COSToast.showNormalToast(context, "约车安排添加失败");
                        } else {
                            COSToast.showNormalToast(context, "约车安排修改失败");
                        }
                    }
                });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // In hours mode an end already shown is checked and priced again from the new
                // start, as when it was picked. getUnitPrice sends this too once the price comes.
                case TIME_CHANGE_START:
                    starttime = (Long) msg.obj;
                    if (currentMeal != 0 && !tv_time_practice_end_sel.getText().toString().equals("")) {
                        obtainMessage(TIME_CHANGE_END, endtime).sendToTarget();
                    }
                    break;
                case TIME_CHANGE_END:
                    endtime = (Long) msg.obj;
                    // Example: start 08:30 and end 10:00 differ by 5400, and 5400 % 3600 is 1800,
                    // so the end is cleared and the totals reset.
                    if ((endtime - starttime) % 3600 != 0) {
                        COSToast.showNormalToast(context, "开始时间与结束时间分钟数需一致");
                        tv_time_practice_end_sel.setText("");
                        total_hours = 0;
                        total_price = 0;
                        tv_price_total.setText("");
                    } else if ((endtime - starttime) > 4 * 3600 && currentMeal == 1) {
                        COSToast.showNormalToast(context, "学时制约车时间安排应在4小时内");
                        tv_time_practice_end_sel.setText("");
                        total_hours = 0;
                        total_price = 0;
                        tv_price_total.setText("");
                    } else {
                        // With a difference of 10800 and unit_price 50, this gives total_hours 3
                        // and total_price 150. unit_price stays 0 until the GetUnitPrice response
                        // arrives, which prices an earlier end selection again.
                        total_hours = (int) ((endtime - starttime) / 60 / 60);
                        total_price = total_hours * unit_price;
                        tv_price_total.setText(total_hours + "个学时共" + total_price + "元");
                    }
                    break;
                // Clears only the totals; the shown times stay as they are.
                case TIME_CHANGE_ERRORE:
                    total_hours = 0;
                    total_price = 0;
                    tv_price_total.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获得单价
     */
    private void getUnitPrice() {
        // Asks for the class's hourly price, sending the class id and the logged-in user's id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("class", classId + "");
        params.addQueryStringParameter("uid", InitApplication.getInstance()
                .getLoginUser().getUserId()
                + "");
        getHttp().get(ClientHttpConfig.GET_CLASS_UNIT_PRICE, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        Log.d(FLAG, "Success!" + stringResponseInfo.result);
                        dismissWaiting();

                        try {
                            JSONObject json = new JSONObject(
                                    stringResponseInfo.result);
                            int errorNo = json.getInt("error_no");
                            if (errorNo == 1) {
                                JSONObject feeJson = json.getJSONObject("data");
                                unit_price = feeJson.getInt("unit_price");
                                // Sending the stored start again makes mHandler reprice an end
                                // that is already shown with the new unit_price.
                                mHandler.obtainMessage(TIME_CHANGE_START, starttime).sendToTarget();
                            } else {
                                // The server's msg is shown and unit_price stays 0.
                                COSToast.showNormalToast(context,
                                        json.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.d(FLAG, "Failure!");
                        dismissWaiting();
                    }
                });
    }
}
