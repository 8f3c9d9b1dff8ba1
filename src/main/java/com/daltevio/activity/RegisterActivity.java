/*
 * Registers a new account by phone number. On start it loads the province and city tree from the
 * server and keeps the raw array in province_array; the province popup lists provinces and, on a
 * pick, fills the city list from that province's "data" array, while the city popup records the
 * chosen city id. Requesting a code posts the phone number, stores the returned value in
 * captchaData and starts a 60-second thread that posts one Handler message per second to drive the
 * resend button. Registering validates the form, then posts it with gender, city id and
 * captchaData; on success it stores the account and closes.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.HourClassSelectAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.SelPickerItem;
import com.daltevio.receiver.SMSBroadcastReceiver;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Intent intent;
    private EditText re_account, re_name, re_password, re_ensure_password, re_captcha;
    private TextView title_center, title_left, title_right, re_get_code, manRadio, womanRadio, re_register, re_province_select, re_city_select;
    private ImageView iv_check;
    private SMSBroadcastReceiver receiver;
    /**
     * provinceItems is filled once by getAddressList; cityiItems is emptied each time the province
     * popup is built and refilled from the province picked.
     */
    private List<SelPickerItem> provinceItems, cityiItems;
    private EditText re_gender;
    private ListView listView;
    private HourClassSelectAdapter selectAdapter;
    /**
     * One list view inside classView serves both the province and the city picker; each show call
     * builds a new PopupWindow around that same classView.
     */
    private PopupWindow classPopupWindow;
    private View classView;

    /**
     * Message code that mHandler matches to recognise countdown ticks.
     */
    private final int RESEND_CAPTCHA = 4;
    /**
     * Length of the resend countdown in seconds; mHandler also compares against TIME_COUNT_DOWN -
     * 1 to spot the first tick.
     */
    private final int TIME_COUNT_DOWN = 60;
    /**
     * Set from the "data" field of a successful code request and sent as "uuid" when registering.
     */
    private String captchaData = "";
    /**
     * gender is 1 for man, the default, and 2 for woman, and is sent as "sex".
     */
    private int gender = 1, city_id;
    /**
     * Item aliases, the server ids, of the chosen province and city; city is what register sends
     * as "city_id".
     */
    private String province, city;
    /**
     * Raw "data" array from the address list response, read again by position when a province is
     * picked.
     */
    private JSONArray province_array;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        title_left = (TextView) findViewById(R.id.title_left);
        title_right = (TextView) findViewById(R.id.title_right);
        re_get_code = (TextView) findViewById(R.id.re_get_code);
        re_account = (EditText) findViewById(R.id.re_account);
        re_name = (EditText) findViewById(R.id.re_name);
        re_password = (EditText) findViewById(R.id.re_password);
        re_ensure_password = (EditText) findViewById(R.id.re_ensure_password);
        re_captcha = (EditText) findViewById(R.id.re_captcha);
        manRadio = (TextView) findViewById(R.id.manRadio);
        womanRadio = (TextView) findViewById(R.id.womanRadio);
        re_register = (TextView) findViewById(R.id.re_register);
        re_province_select = (TextView) findViewById(R.id.re_province_select);
        re_city_select = (TextView) findViewById(R.id.re_city_select);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        classView = getLayoutInflater().inflate(R.layout.class_select_popup, null);
        // The code field stays disabled until a code request succeeds in getCaptcha.
        re_captcha.setEnabled(false);
        initEvens();
    }

    private void initEvens() {
        title_left.setOnClickListener(this);
        re_get_code.setOnClickListener(this);
        re_province_select.setOnClickListener(this);
        re_city_select.setOnClickListener(this);
        manRadio.setOnClickListener(this);
        womanRadio.setOnClickListener(this);
        re_get_code.setOnClickListener(this);
        re_register.setOnClickListener(this);
        // Both password fields share pswWatcher, so the check icon updates whichever of the two is
        // edited.
        re_password.addTextChangedListener(pswWatcher);
        re_ensure_password.addTextChangedListener(pswWatcher);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns false for that key; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();// 返回退出本界面
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initDataSet() {
        title_center.setText("账号注册");
        provinceItems = new ArrayList<>();
        cityiItems = new ArrayList<>();
        provinceItems = new ArrayList<>();
        cityiItems = new ArrayList<>();
        // The SMS receiver's callback fills the code box, and that setText also fires watcher,
        // which then locks the phone field.
        re_captcha.addTextChangedListener(watcher);
        receiver = new SMSBroadcastReceiver(context);
        receiver.setCaptchaGetListener(new SMSBroadcastReceiver.CaptchaGetListener() {
            @Override
            public void captchaGet(String captcha) {
                re_captcha.setText(captcha);
            }
        });
        // The province list stays empty until this request succeeds.
        getAddressList();
    }

    /**
     * Builds the province list popup. It clears the city list, because cities are filled again
     * from whichever province is picked; picking a province also clears the city chosen before.
     */
    private void initPopupProvince(View view) {
        cityiItems.clear();
        listView = (ListView) classView.findViewById(R.id.class_select_list);
        // Sized from the tapped selector: the same width and four times its height.
        classPopupWindow = new PopupWindow(classView, view.getWidth(), view.getHeight() * 4);
        classPopupWindow.setFocusable(true);// 使其聚集
        // 设置允许在外点击消失
        classPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 空白背景
        selectAdapter = new HourClassSelectAdapter(context, provinceItems);
        listView.setAdapter(selectAdapter);
        listView.measure(0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                re_province_select.setText(provinceItems.get(position).getItemName());
                re_city_select.setText("");
                if (classPopupWindow != null) {
                    classPopupWindow.dismiss();
                }
                // province keeps the alias of the picked item, which is the id read in
                // getAddressList.
                province = provinceItems.get(position).getItemAlias();
                try {
                    // The id is used as a position: alias "3" parses to 3 and reads province_array
                    // element 2, so the lookup needs ids 1, 2, 3… in the server's order. Any
                    // exception here (bad number, index out of range, missing key) is caught and
                    // printed, and the city selector stays disabled.
                    JSONArray city_array = province_array.getJSONObject(Integer.parseInt(provinceItems.get(position).getItemAlias()) - 1).getJSONArray("data");
                    for (int m = 0; m < city_array.length(); m++) {
                        JSONObject cityObj = city_array.getJSONObject(m);
                        cityiItems.add(new SelPickerItem(cityObj.getString("name"), cityObj.getString("id")));
                    }
                    // City picking opens only after the whole city list was read without error.
                    re_city_select.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same popup setup as initPopupProvince but over cityiItems; picking an item stores its alias
     * in city and shows its name in the city selector.
     */
    private void initPopupCity(View view) {
        listView = (ListView) classView.findViewById(R.id.class_select_list);
        classPopupWindow = new PopupWindow(classView, view.getWidth(), view.getHeight() * 4);
        classPopupWindow.setFocusable(true);// 使其聚集
        // 设置允许在外点击消失
        classPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 空白背景
        selectAdapter = new HourClassSelectAdapter(context, cityiItems);
        listView.setAdapter(selectAdapter);
        listView.measure(0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (classPopupWindow != null) {
                    classPopupWindow.dismiss();
                }
                city = cityiItems.get(position).getItemAlias();
                re_city_select.setText(cityiItems.get(position).getItemName());
            }
        });
    }

    /**
     * Disables the city selector first, so no city can be picked until a province pick refills
     * cityiItems. A tap while the popup is showing only dismisses it; otherwise a fresh popup is
     * built and shown below the selector.
     */
    private void showProvince(View view) {
        re_city_select.setEnabled(false);
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
        } else {
            initPopupProvince(view);
            classPopupWindow.showAsDropDown(view);
        }
    }

    /**
     * Toggles the city popup the same way; it can only be reached while re_city_select is enabled,
     * since a disabled view gets no clicks.
     */
    private void showCity(View view) {
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
        } else {
            initPopupCity(view);
            classPopupWindow.showAsDropDown(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_get_code:
                judgeToGetCaptcha();
                break;
            // setSelectGender greys both buttons first, then the tapped one is highlighted and
            // gender is set.
            case R.id.manRadio:
                setSelectGender();
                manRadio.setBackgroundResource(R.color.rgb_236_136_14);
                gender = 1;
                break;
            case R.id.womanRadio:
                setSelectGender();
                womanRadio.setBackgroundResource(R.color.rgb_236_136_14);
                gender = 2;
                break;
            case R.id.re_province_select:
                showProvince(v);
                break;
            case R.id.re_city_select:
                showCity(v);
                break;
            case R.id.re_register:
                judgeToRegister();
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SMS receiver created in initDataSet.
        unregisterReceiver(receiver);
    }

    private void setSelectGender() {
        manRadio.setBackgroundResource(R.color.rgb_153_153_153);
        womanRadio.setBackgroundResource(R.color.rgb_153_153_153);
    }

    //获取省市列表
    private void getAddressList() {
        showWaiting("");
        RequestParams params = new RequestParams();
        getHttp().get(ClientHttpConfig.GET_ADDRESS_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // error_no 1 marks success; each province becomes an item with its name shown
                    // and its id as alias. The selector is enabled inside the loop, so it is only
                    // enabled once at least one province has arrived.
                    if (obj.getInt("error_no") == 1) {
                        province_array = obj.getJSONArray("data");
                        for (int j = 0; j < province_array.length(); j++) {
                            JSONObject provinceObj = province_array.getJSONObject(j);
                            provinceItems.add(new SelPickerItem(provinceObj.getString("name"), provinceObj.getString("id")));
                            re_province_select.setEnabled(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
            }
        });
    }

    private void judgeToRegister() {
        String account = re_account.getText().toString();
        String captcha = re_captcha.getText().toString();
        String password = re_password.getText().toString();
        String ensurePsw = re_ensure_password.getText().toString();
        String name = re_name.getText().toString();
        // These locals hold the selectors' displayed names and only check that a choice was made;
        // register sends the city field, not this text.
        String city = re_city_select.getText().toString();
        String province = re_province_select.getText().toString();

        // Checks run in order and the first failure shows a toast and stops: empty phone, phone
        // not 11 characters starting with "1", then code, name, province, city, code length other
        // than 4, empty password, password under 6, empty confirmation, mismatch.
        if (account.equals("")) {
            COSToast.showNormalToast(this, "请输入注册手机号码");
        } else if (account.length() == 11 && account.startsWith("1")) {
            if (captcha.equals("")) {
                COSToast.showNormalToast(this, "请输入验证码");
            } else if (name.equals("")) {
                COSToast.showNormalToast(this, "请输入真实姓名");
            } else if (province.equals("")) {
                COSToast.showNormalToast(this, "请选择省");
            } else if (city.equals("")) {
                COSToast.showNormalToast(this, "请选择城市");
            } else if (captcha.length() != 4) {
                COSToast.showNormalToast(this, "验证码位数不正确");
            } else if (password.equals("")) {
                COSToast.showNormalToast(this, "请输入密码");
            } else if (password.length() < 6) {
                COSToast.showNormalToast(this, "密码至少六位数");
            } else if (ensurePsw.equals("")) {
                COSToast.showNormalToast(this, "请确认密码");
            } else if (!password.equals(ensurePsw)) {
                COSToast.showNormalToast(this, "两次密码不一致");
            } else {
                // Hides the keyboard before sending; the confirmation is also sent, as "repass".
                dismissKeyBoard(re_ensure_password);
                register(account, name, password, ensurePsw, captcha);
            }
        } else {
            COSToast.showNormalToast(this, "请输入正确手机号码");
        }
    }

    /*
       注册
     */
    private void register(final String account, String name, String password, String rePsw, String captcha) {
        // Posts the form; uuid carries captchaData from the last successful code request and
        // city_id the alias stored by the city popup.
        showWaiting("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", account);
        params.addBodyParameter("name", name);
        params.addBodyParameter("code", captcha);
        params.addBodyParameter("password", password);
        params.addBodyParameter("repass", rePsw);
        params.addBodyParameter("sex", "" + gender);
        params.addBodyParameter("city_id", city);
        params.addBodyParameter("uuid", captchaData);
        getHttp().post(ClientHttpConfig.REGISTER, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // error_no 1 is success: the phone number is saved as the stored account
                    // before the screen closes; any other value shows the server's msg.
                    if (obj.getInt("error_no") == 1) {
                        COSToast.showNormalToast(context, "注册成功");
                        SharedPreferencesUtil.setAccount(context, account);
                        finish();
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
                COSToast.showNormalToast(context, "注册失败");
            }
        });
    }

    /**
     * 判断获取验证码条件
     */
    private void judgeToGetCaptcha() {
        // Same phone rule as judgeToRegister; a valid number hides the keyboard and requests a
        // code.
        String phoneNum = re_account.getText().toString();
        if (phoneNum.equals("")) {
            COSToast.showNormalToast(this, "请输入注册手机号码");
        } else if (phoneNum.length() == 11 && phoneNum.startsWith("1")) {
            dismissKeyBoard(re_captcha);
            getCaptcha(phoneNum);
        } else {
            COSToast.showNormalToast(this, "请输入正确手机号码");
        }
    }

    /**
     * 倒计时获取验证码
     *
     * @param num 倒计时秒数
     */
    private void countDown(final int num) {
        // A background thread sleeps one second per step and posts arg1 = num, num-1, …, 1 to
        // mHandler, which updates the button on the main thread; for num 60 that is 60 messages
        // over about 60 seconds. An interrupt is printed, that step sends no message and the loop
        // carries on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = num; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                        Message msg = mHandler.obtainMessage();
                        msg.what = RESEND_CAPTCHA;// 用于区别消息哪里发出
                        msg.arg1 = i;
                        msg.sendToTarget();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so its
     * default constructor binds it to that thread's looper and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESEND_CAPTCHA:
                    // Shows arg1 - 1: the first tick (arg1 60) gives 59, which equals
                    // TIME_COUNT_DOWN - 1 and greys and disables the button; the last tick (arg1
                    // 1) gives 0, which re-enables it and restores its label and blue colour.
                    int countDownNum = msg.arg1 - 1;
                    re_get_code.setText("重新获取(" + countDownNum + ")");
                    if (countDownNum == 0) {
                        re_get_code.setEnabled(true);
                        re_get_code.setText("获取验证码");
                        re_get_code.setBackgroundColor(getResources().getColor(R.color.rgb_65_147_217));
                    } else if (countDownNum == TIME_COUNT_DOWN - 1) {
                        re_get_code.setEnabled(false);
                        re_get_code.setBackgroundColor(getResources().getColor(R.color.rgb_153_153_153));
                    }
                    break;
            }
        }
    };

    /**
     * Locks the phone field while the code box holds any text and unlocks it when emptied,
     * including when the SMS receiver fills it.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String captcha = re_captcha.getText().toString();
            if (captcha.length() == 0) {
                re_account.setEnabled(true);
            } else {
                re_account.setEnabled(false);
            }
        }
    };

    /**
     * The check icon shows only when both fields match and are at least 6 characters, the same
     * minimum judgeToRegister enforces.
     */
    private TextWatcher pswWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = re_password.getText().toString();
            String password_conform = re_ensure_password.getText().toString();
            if (password.equals(password_conform) && password_conform.length() >= 6) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getCaptcha(String phoneNum) {
        showWaiting("正在获取验证码");
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phoneNum);
        getHttp().post(ClientHttpConfig.GET_CAPTCHA_REGISTER, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // error_no 1 enables the code field, disables the button at once, before the
                    // first tick, and starts the countdown; 0 shows a fixed failure toast; any
                    // other value shows the server's msg.
                    int error_no = obj.getInt("error_no");
                    if (error_no == 1) {
                        re_captcha.setEnabled(true);
                        re_get_code.setEnabled(false);
                        //等待短信
                        countDown(TIME_COUNT_DOWN);
                        COSToast.showNormalToast(context, "验证码已发送");
                        // Kept for register's uuid parameter.
                        captchaData = obj.getString("data");
                    } else if (error_no == 0) {
                        COSToast.showNormalToast(context, "获取验证码失败");
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure leaves the button enabled and the code field as it was.
                dismissWaiting();
                COSToast.showNormalToast(context, "获取验证码失败");
            }
        });
    }
}
