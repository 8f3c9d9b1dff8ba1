/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, then types the code, which is checked with the server as soon as six
 * characters are entered. getCaptcha posts the number and, on success, stores it in truePhone,
 * unlocks the code field and starts a 60-second countdown. The countdown runs on a worker thread
 * that posts one message per second to mHandler, which relabels and later re-enables the request
 * button. checkoutCaptcha posts truePhone with the typed code and, on success, sets isCaptchaRight
 * and stores trueCaptcha. Only then does the next button open FindPasswordActivity with both
 * values as extras.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPhoneActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private Intent intent;
    private TextView title_center;
    private TextView tv_get_captcha;
    private EditText et_phone_num;
    private EditText et_verification;
    private ImageView iv_check;
    /**
     * Set to true only by a successful check, and cleared each time a new code is sent, so the
     * next step always needs a check against the latest code.
     */
    private boolean isCaptchaRight = false;      //记录验证码是否验证成功
    /**
     * The number a code was last sent to; checks and the next screen use this value rather than
     * the field text, so editing the phone field after sending changes neither.
     */
    private String truePhone ="";
    private String trueCaptcha="";

    /**
     * Message what-code for countdown ticks; TIME_COUNT_DOWN is the countdown length in seconds.
     */
    private final int RESEND_CAPTCHA = 4;
    private final int TIME_COUNT_DOWN = 60;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){

                case RESEND_CAPTCHA:
                    // arg1 carries the worker's loop counter, which starts at 60, so the label
                    // shows one less: the first tick, after one second, shows 59, and the tick
                    // with arg1 1 shows 0.
                    int countDownNum = msg.arg1 - 1;
                    tv_get_captcha.setText("重新获取(" + countDownNum + ")");

                    // At zero the button is re-enabled and its blue color restored. On the first
                    // tick (59) it is disabled and greyed, which covers the first second, when
                    // getCaptcha has disabled it but not yet changed its color.
                    if (countDownNum == 0){
                        tv_get_captcha.setEnabled(true);
                        tv_get_captcha.setText("获取验证码");
                        tv_get_captcha.setBackgroundColor(getResources().getColor(R.color.rgb_38_110_200));
                    }else if (countDownNum == TIME_COUNT_DOWN -1){
                        tv_get_captcha.setEnabled(false);
                        tv_get_captcha.setBackgroundColor(getResources().getColor(R.color.rgb_153_153_153));
                    }
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        initViews();
        initDataSet();
    }


    private void initViews(){
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        tv_get_captcha = (TextView) findViewById(R.id.tv_get_captcha);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_verification = (EditText) findViewById(R.id.et_verification);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        // The code field stays locked until a code has been sent successfully, so a check cannot
        // run before truePhone is set by getCaptcha.
        et_verification.setEnabled(false);
        title_center.setText(getResources().getString(R.string.find_password));
        initEvent();
    }

    private void initDataSet(){

    }

    private void initEvent(){
        tv_get_captcha.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        // The watcher starts a server check on every edit that leaves exactly six characters in
        // the code field.
        et_verification.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tv_get_captcha:
                judgeToGetCaptcha();
                break;

            case R.id.tv_next:
                judgeToGoNext();
                break;

            case R.id.title_left:
                finish();
                break;

            default:
                break;

        }

    }


    /**
     * 确定是否能获取验证码
     */
    private void judgeToGetCaptcha() {

        String phoneNum = et_phone_num.getText().toString();

        // Only an 11-character entry starting with 1 is sent; for example 13800000000 passes,
        // while the 10-character 1380000000 gets the invalid-number toast.
        if(phoneNum.equals("")){
            COSToast.showNormalToast(this,"请输入注册手机号码");
        }else if(phoneNum.length() == 11 && phoneNum.startsWith("1")){
            getCaptcha(phoneNum);
        }else{
            COSToast.showNormalToast(this,"请输入正确手机号码");
        }
    }

    /**
     * 判断验证码是否正确
     */
    private void judgeToGoNext(){

        // Proceeds only after a successful check; finish() removes this screen so going back from
        // the next step skips it.
        if(isCaptchaRight){
            intent = new Intent(context,FindPasswordActivity.class);
            intent.putExtra("phone",truePhone);
            intent.putExtra("captcha",trueCaptcha);
            startActivity(intent);
            finish();
        }else {
            COSToast.showNormalToast(this,"请验证手机号码");
        }
    }

    /**
     * 建立子线程用于计时获取验证码
     * @param num 计时的秒
     */
    private void countDown(final int num){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Sleeps before each post, so ticks arrive at 1 s, 2 s, … num s; messages go
                // through mHandler, created with the activity on the main thread, where the views
                // are updated.
                for (int i = num; i > 0; i--){
                    try{
                        Thread.sleep(1000);
                        Message msg = mHandler.obtainMessage();
                        msg.what = RESEND_CAPTCHA;
                        msg.arg1 = i;
                        msg.sendToTarget();
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * 获取验证码
     * @param phoneNum 获取验证码的手机号
     */
    private void getCaptcha(final String phoneNum){

        // Both callbacks call dismissWaiting before anything else, so the indicator closes on
        // every outcome.
        showWaiting("正在获取验证码");
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone",phoneNum);

        getHttp().post(ClientHttpConfig.FIND_PASSWORD_GET_CAPTCHA, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                Log.d("tag","############# Success!" + stringResponseInfo.result);
                dismissWaiting();

                try {

                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int error_no = obj.getInt("error_no");

                    // error_no 1 means the code was sent; resetting isCaptchaRight and hiding the
                    // check mark discards any earlier successful check. 0 shows a generic failure,
                    // and any other value shows the server's msg text.
                    if(error_no == 1){
                        et_verification.setEnabled(true);
                        truePhone = phoneNum;          //保存已发送验证码的号码
                        isCaptchaRight = false;
                        iv_check.setVisibility(View.GONE);
                        tv_get_captcha.setEnabled(false);
                        countDown(TIME_COUNT_DOWN);
                        COSToast.showNormalToast(context,"验证码已发送");
                    }else if(error_no == 0){
                        COSToast.showNormalToast(context,"获取验证码失败");
                    }else{
                        COSToast.showNormalToast(context,obj.getString("msg"));
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissWaiting();
                COSToast.showNormalToast(context,"获取验证码失败");
                Log.d("tag","############# Failure!");
            }
        });

    }

    /**
     * 验证验证码
     * @param captcha 验证码
     */
    private void checkoutCaptcha(final String captcha){

        showWaiting("正在验证");

        RequestParams params = new RequestParams();
        // Sends truePhone, the number the code was delivered to, not the current content of the
        // phone field.
        params.addBodyParameter("phone",truePhone);
        params.addBodyParameter("captcha",captcha);

        getHttp().post(ClientHttpConfig.FIND_PASSWORD_CHECKOUT_CAPTCHA, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

                Log.d("tag","############# Success!" + stringResponseInfo.result);
                dismissWaiting();

                try {

                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int error_no = obj.getInt("error_no");

                    // On success the field is locked, so later edits cannot start another check;
                    // on any other code the flag is cleared and the field stays editable for
                    // another try.
                    if(error_no == 1){
                        trueCaptcha = captcha;  //保存验证成功的验证码
                        isCaptchaRight = true;
                        iv_check.setVisibility(View.VISIBLE);
                        et_verification.setEnabled(false);
                        COSToast.showNormalToast(context,"验证成功");
                    }else{
                        isCaptchaRight = false;
                        iv_check.setVisibility(View.GONE);
                        COSToast.showNormalToast(context,"验证失败");
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissWaiting();
                Log.d("tag","############# Failure!");
                COSToast.showNormalToast(context,"验证失败");
            }
        });

    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String captcha = et_verification.getText().toString();
            // Exactly six characters triggers a check; typing a seventh does not, and deleting
            // back down to six triggers another.
            if(captcha.length() == 6){
                checkoutCaptcha(captcha);
            }
        }
    };
}
