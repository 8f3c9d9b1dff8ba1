/*
 * Adds one student by hand: the screen collects name, phone, subject stage, sign-up date, payment
 * status, licence type and a remark, then posts them to the server. onCreate runs initViews first,
 * which finds the views and attaches click handlers through initEvent. It then runs initDataSet,
 * which reads the launching intent to choose the starting subject and, when a contact was picked,
 * to prefill name and phone. The subject, payment and licence fields open drop-down popups that
 * share one PopupWindow field and one inflated list view, and the sign-up field opens a date
 * dialog. Submitting validates the inputs in judgeToRegister, then EditStudent sends them and
 * closes the screen when the server reports success.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.ClassChangeAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.ContactBean;
import com.daltevio.model.SelPickerItem;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.DateSelDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动新建学员信息。
 * 若是从手机通讯录选中联系人进入，则预先填入联系人的姓名和电话。
 */
public class MyStudentInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView title_center;
    private EditText et_name_value;
    private EditText et_phone_value;
    private TextView et_subject_value;
    private TextView et_sign_up_time_value;
    private TextView et_money_status_value;
    private TextView et_car_type_value;
    private EditText et_remark_value;
    private Intent intent;
    /**
     * Label shown in the subject field before the user picks one; initDataSet overwrites it from
     * the intent's tab index when that index is 0 to 5.
     */
    private String curSub = "体检";//默认初始的类型

    private List<SelPickerItem> subjectItems;//存放科目列表(体检，科目一，科目二，科目三，科目四，拿证)
    private List<SelPickerItem> driverTypeItems;//存放驾驶证类型
    private List<SelPickerItem> payTypeItems;//存放缴费类型
    /**
     * Shared by all three pickers: each show method checks it to toggle, and each init method
     * replaces it with a new window, so it only ever refers to the most recently built picker.
     */
    private PopupWindow classPopupWindow;//存放类型变更的popup
    /**
     * Inflated once in initViews and reused as the content of every picker popup; each init method
     * puts a new adapter and item listener on its list.
     */
    private View classView;//存放类型变更的view
    private ListView listView;//列出了其中的listview
    private ClassChangeAdapter changeAdapter;//建立了一个适配器

    private final String FLAG = "MyStudentInfoEditActivity";
    /**
     * Subject index sent as the "class" parameter; it starts from the intent's tab index and is
     * replaced by the parsed alias of whichever subject item the user taps.
     */
    private int subSelect;//当前选择的科目

    private boolean isSelectContact = false;
    /**
     * Stays an empty bean unless the intent says a contact was selected, in which case it is
     * replaced by the serialized "contact" extra.
     */
    private ContactBean contactBean;//从通讯录选中的联系人

    /**
     * Today's date in yyyy-MM-dd form, handed to the date dialog as its starting value.
     */
    private String currentDate;//当前日期
    /**
     * Payment status sent as "financial_status"; it stays 0, the alias of 未收款, until the user
     * picks an item from the payment popup.
     */
    private int payTypeSelect;//当前缴钱状态
    private boolean isFristOnclick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_student_info_edit);
        initViews();
        // Must run after initViews, because it writes the subject label and the prefilled contact
        // data into views found there.
        initDataSet();
    }

    /**
     * @explain 初始化组件，包括给其中的组件回传参数做监听
     */
    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("手动添加学员");
        et_name_value = (EditText) findViewById(R.id.et_name_value);
        et_phone_value = (EditText) findViewById(R.id.et_phone_value);
        et_subject_value = (TextView) findViewById(R.id.et_subject_value);
        et_sign_up_time_value = (TextView) findViewById(R.id.et_sign_up_time_value);
        et_money_status_value = (TextView) findViewById(R.id.et_money_status_value);
        et_car_type_value = (TextView) findViewById(R.id.et_car_type_value);
        et_remark_value = (EditText) findViewById(R.id.et_remark_value);
        // Inflated without a parent so the PopupWindow constructors below can use it as their
        // content root.
        classView = getLayoutInflater().inflate(R.layout.class_change_popup,null);
        //init EVENT
        initEvent();
    }

    /**
     * @explain 初始化数据：当前科目、联系人信息以及各选项列表
     */
    private void initDataSet() {
        // Today's date comes from the current time in milliseconds, passed as a string, formatted
        // with the given pattern.
        currentDate = TimeUtil.longToDate(System.currentTimeMillis() + "", "yyyy-MM-dd");
        // A missing extra gives 0, so the screen starts on 体检.
        subSelect = getIntent().getIntExtra("currentSelTabId", 0);
        // Maps the tab index to the same labels the subject list uses for aliases 0 to 5; any
        // other index matches no case, and the label stays 体检.
        switch (subSelect) {
            case 0:
                curSub = "体检";
                break;
            case 1:
                curSub = "科目一";
                break;
            case 2:
                curSub = "科目二";
                break;
            case 3:
                curSub = "科目三";
                break;
            case 4:
                curSub = "科目四";
                break;
            case 5:
                curSub = "拿证";
                break;
        }

        contactBean = new ContactBean();
        // Subject and payment aliases are later read with Integer.parseInt, so they must stay
        // numeric strings; the subject aliases also match the tab indexes handled by the switch
        // above.
        subjectItems = new ArrayList<>();
        driverTypeItems = new ArrayList<>();
        payTypeItems = new ArrayList<>();

        // A missing flag counts as false, so the name and phone fields start empty.
        isSelectContact = getIntent().getBooleanExtra("isSelectContact", false);
        if (isSelectContact) {//说明是从手机通讯录中选中的联系人，不然则自己是从首页点击进入的手机添加学员界面：
            // Name and phone are filled only on this path, from the bean carried in the intent.
            contactBean = (ContactBean) getIntent().getSerializableExtra("contact");
            et_name_value.setText(contactBean.getDesplayName());
            et_phone_value.setText(contactBean.getPhoneNum());
        }

        //填充各选项列表：
        subjectItems.add(new SelPickerItem("体检", "0"));
        subjectItems.add(new SelPickerItem("科目一", "1"));
        subjectItems.add(new SelPickerItem("科目二", "2"));
        subjectItems.add(new SelPickerItem("科目三", "3"));
        subjectItems.add(new SelPickerItem("科目四", "4"));
        subjectItems.add(new SelPickerItem("拿证", "5"));

        // Licence items use the name itself as alias; only the shown name is sent later, read back
        // from the field text.
        driverTypeItems.add(new SelPickerItem("C1", "C1"));
        driverTypeItems.add(new SelPickerItem("C2", "C2"));

        payTypeItems.add(new SelPickerItem("未收款", "0"));
        payTypeItems.add(new SelPickerItem("已收款", "1"));

        et_subject_value.setText(curSub);
    }

    /**
     * @explain 初始化具体的事件
     */
    private void initEvent() {
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_ensure_submit).setOnClickListener(this);
        et_subject_value.setOnClickListener(this);
        et_money_status_value.setOnClickListener(this);
        et_car_type_value.setOnClickListener(this);
        et_sign_up_time_value.setOnClickListener(this);
    }

    /**
     * @explain 显示或关闭科目选择的popup弹窗
     */
    private void showSubPopup(View view) {
        // Any open picker closes on this tap, even one opened from a different field, and no new
        // popup is shown; a second tap is then needed to open this one.
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
            return;
        }
        initPopupSub(view);

        classPopupWindow.showAsDropDown(view);
    }

    /**
     * @explain 初始化科目的popup弹窗
     */
    private void initPopupSub(View view) {
        listView = (ListView) classView.findViewById(R.id.class_select_list);
        // Sized from the subject field: 6/5 of its width and six times its height, one row per
        // subject; a field 500 px wide and 80 px high gives a popup 600 by 480 px.
        classPopupWindow = new PopupWindow(classView, et_subject_value.getWidth() * 6 / 5, et_subject_value.getHeight() * (6));
        // Being focusable and having a background drawable lets a tap outside the popup or the
        // back key dismiss it.
        classPopupWindow.setFocusable(true);
        classPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        changeAdapter = new ClassChangeAdapter(context, subjectItems);
        listView.setAdapter(changeAdapter);
        listView.measure(0, 0);//测量listView的size
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (classPopupWindow != null) {
                    classPopupWindow.dismiss();
                }
                // The popup is dismissed first, then the chosen name is shown in the field.
                et_subject_value.setText(subjectItems.get(position).getItemName());
                // The alias, not the position, is parsed, so reordering subjectItems still sends
                // the right index as long as the aliases stay the same.
                subSelect = Integer.parseInt(subjectItems.get(position).getItemAlias());
            }
        });
    }

    /**
     * @explain 显示或关闭驾驶证类型的popup弹窗
     */
    private void showDriverPopup(View view) {
        // Same toggle rule as showSubPopup: an open picker is closed and nothing new is shown.
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
            return;
        }
        initPopupDriver(view);

        classPopupWindow.showAsDropDown(view);
    }

    /**
     * @explain 初始化驾驶证类型popup弹窗
     */
    private void initPopupDriver(View view) {
        listView = (ListView) classView.findViewById(R.id.class_select_list);
        // Twice the field height, to fit the two licence types.
        classPopupWindow = new PopupWindow(classView, et_car_type_value.getWidth() * 6 / 5, et_car_type_value.getHeight() * (2));
        classPopupWindow.setFocusable(true);
        classPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        changeAdapter = new ClassChangeAdapter(context, driverTypeItems);
        listView.setAdapter(changeAdapter);
        listView.measure(0, 0);//测量listView的size
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (classPopupWindow != null) {
                    classPopupWindow.dismiss();
                }
                // Only the field text changes; EditStudent reads the licence type back from this
                // text, so it stays empty until the user makes a choice.
                et_car_type_value.setText(driverTypeItems.get(position).getItemName());
            }
        });
    }

    /**
     * @explain 显示或关闭缴费类型的popup弹窗
     */
    private void showPayPopup(View view) {
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
            return;
        }
        initPopupPay(view);

        classPopupWindow.showAsDropDown(view);
    }

    /**
     * @explain 初始化缴费popup弹窗
     */
    private void initPopupPay(View view) {
        listView = (ListView) classView.findViewById(R.id.class_select_list);
        // Two rows again, for the two payment states.
        classPopupWindow = new PopupWindow(classView, et_money_status_value.getWidth() * 6 / 5, et_money_status_value.getHeight() * (2));
        classPopupWindow.setFocusable(true);
        classPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        changeAdapter = new ClassChangeAdapter(context, payTypeItems);
        listView.setAdapter(changeAdapter);
        listView.measure(0, 0);//测量listView的size
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (classPopupWindow != null) {
                    classPopupWindow.dismiss();
                }
                et_money_status_value.setText(payTypeItems.get(position).getItemName());
                // Turns the alias "0" or "1" back into the status value that EditStudent sends.
                payTypeSelect = Integer.parseInt(payTypeItems.get(position).getItemAlias());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @explain 提交按钮点击后的信息汇总
     */
    private void judgeToRegister() {
        String name = et_name_value.getText().toString();
        String phone = et_phone_value.getText().toString();
        String signup_time = et_sign_up_time_value.getText().toString();
        String drive_type = et_car_type_value.getText().toString();
        String remark = et_remark_value.getText().toString();

        // The checks run in order and only the first failure shows a toast: empty name, then phone
        // shape, then empty sign-up date. Name and date are compared with the empty string
        // directly, so values made only of spaces pass.
        if (name.equals("")) {
            COSToast.showNormalToast(this, "请输入学员姓名");
        } else if (phone.length() == 11 && phone.startsWith("1")) {
            if (signup_time.equals("")) {
                COSToast.showNormalToast(this, "请输入报名时间");
            } else {//符合所有条件，可以提交注册了
                // The keyboard is hidden before the request starts and the waiting indicator
                // appears.
                dismissKeyBoard(et_remark_value);//隐藏输入的键盘
                EditStudent(name, phone, signup_time, drive_type, remark);
            }
        } else {
            COSToast.showNormalToast(this, "请输入正确手机号码");
        }
    }

    /**
     * @param name//姓名
     * @param phone//电话
     * @param signup_time//报名时间
     * @param drive_type//驾驶证类型
     * @param remark//备注
     * @explain 增加学员信息
     */
    private void EditStudent(String name, String phone, String signup_time, String drive_type, String remark) {
        // The waiting indicator shown here is dismissed in both callbacks, before any response
        // parsing.
        showWaiting("");
        RequestParams params = new RequestParams();
        // Every field goes as a query-string parameter on a POST; subject and payment are sent as
        // numeric indexes, and the licence type as its display name.
        params.addQueryStringParameter("uid", "" + getLoginUser().getUserId());
        params.addQueryStringParameter("name", "" + name);
        params.addQueryStringParameter("phone", "" + phone);
        params.addQueryStringParameter("class", "" + subSelect);
        params.addQueryStringParameter("signup_time", "" + signup_time);
        params.addQueryStringParameter("financial_status", "" + payTypeSelect);
        params.addQueryStringParameter("drive_type", "" + drive_type);
        // Unlike the other values, the remark is passed directly rather than concatenated onto an
        // empty string.
        params.addQueryStringParameter("remark", remark);
        getHttp().post(ClientHttpConfig.AND_OTHER_STUDENT_ONE, params,
                new RequestCallBack<String>() {
                    //请求成功时调用
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        Log.d(FLAG, "Success!" + stringResponseInfo.result);
                        dismissWaiting();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(stringResponseInfo.result);
                            // An error_no of 1 counts as success: a toast is shown and the screen
                            // closes. Any other value shows the server's msg and keeps the form
                            // filled so the user can retry.
                            if (obj.getInt("error_no") == 1) {
                                COSToast.showNormalToast(context, "添加成功");
                                finish();
                            } else {
                                COSToast.showNormalToast(context, obj.getString("msg"));
                            }

                        } catch (JSONException e) {
                            // A response that is not valid JSON, or that lacks these keys, is only
                            // printed; the user sees no message.
                            e.printStackTrace();
                        }

                    }

                    //请求失败时调用
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure only the log is written and the indicator removed;
                        // the form stays filled.
                        e.printStackTrace();
                        Log.d(FLAG, "Failure!");
                        dismissWaiting();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One handler for every view registered in initEvent, chosen by view id.
        switch (v.getId()) {
            case R.id.tv_ensure_submit://提交按钮点击
                judgeToRegister();
                break;
            case R.id.et_subject_value://科目选择
                showSubPopup(v);
                break;
            case R.id.et_sign_up_time_value://报名时间框
                showDateSelDialog(et_sign_up_time_value, currentDate);
                break;
            case R.id.et_money_status_value://缴费状态
                showPayPopup(v);
                break;
            case R.id.et_car_type_value://驾驶证类型
                showDriverPopup(v);
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * @explain 弹出报名时间的日期选择框
     */
    private void showDateSelDialog(View view, String date) {
        // The dialog opens at the given date; confirming writes the chosen string into the sign-up
        // field, which judgeToRegister then requires to be non-empty.
        DateSelDialogCreator creator = new DateSelDialogCreator();
        creator.setOnEnsureListener(new DateSelDialogCreator.OnEnsureListener() {
            @Override
            public void ensure(String date) {
                et_sign_up_time_value.setText(date);
            }
        });
        creator.createDialog(this, date, view.getId()).show();
    }

}
