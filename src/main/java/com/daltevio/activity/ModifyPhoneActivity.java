/*
 * Walks the user through changing the account phone number in two steps: verifying the current
 * number, then verifying and binding a new one. A code request goes from judgeToGetCaptcha to
 * getCaptcha, whose success records truePhone and starts a background countdown that drives the
 * resend button through mHandler. Typing six characters into the code field posts truePhone and
 * the code to the verify endpoint, which sets isCaptchaRight. judgeToGoNextStep advances only when
 * that flag is set, and modifyViews resets the flag, the code field and the button for each step.
 * On the second step the new number is written to the logged-in user, preferences and the local
 * database.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 客户更改手机号码类：分为两步：验证旧的手机，绑定新手机号码
 * @title ModifyPhoneActivity.java
 * @package com.daltevio.activity
 */
public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_center;
	private TextView tv_step_one,tv_step_two;
	private TextView tv_safe_verification,tv_bind_new_phone;
	private TextView tv_do;
	private TextView tv_error;
	private TextView tv_get_captcha;
	private EditText et_phone;
	private EditText et_verification;
	private ImageView iv_check;
	private RelativeLayout rl_control;
	
	private Context context;
	/**
	 * Set to true only by a successful verify response; modifyViews and each successful code send
	 * clear it, so a code verified on step one does not count for step two.
	 */
	private boolean isCaptchaRight = false;
	private final int STEP_ONE = 0;		//验证旧手机
	private final int STEP_TWO = 1;		//验证新手机
	private int currentStep = STEP_ONE;
	/**
	 * Volatile because the countdown thread reads and clears it while the UI thread sets it in
	 * modifyViews.
	 */
	private volatile boolean isNextStep = false;
	private final int RESEND_CAPTCHA = 4;
	private final int RESET_CAPTCHA_VIEW = 5;
	private final int TIME_COUNT_DOWN = 60;
	/**
	 * Seconds left as last shown on the resend button; 0 means no countdown is on screen, the only
	 * case in which refreshCaptchaView restores the button.
	 */
	private int curCountDownNum = 0;
	private Intent intent;
	/**
	 * Number a code was last successfully sent to; verification posts this value and the final
	 * step saves it, not whatever et_phone holds at that moment.
	 */
	private String truePhone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		initViews();
		initDataSet();
	}

	private void initViews() {
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		tv_step_one = (TextView) findViewById(R.id.tv_step_one);
		tv_step_two = (TextView) findViewById(R.id.tv_step_two);
		tv_safe_verification = (TextView) findViewById(R.id.tv_safe_verification);
		tv_bind_new_phone = (TextView) findViewById(R.id.tv_bind_new_phone);
		tv_do = (TextView) findViewById(R.id.tv_do);
		tv_error = (TextView) findViewById(R.id.tv_error);
		tv_get_captcha = (TextView) findViewById(R.id.tv_get_captcha);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verification = (EditText) findViewById(R.id.et_verification);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		rl_control = (RelativeLayout) findViewById(R.id.rl_control);
		title_center.setText(getResources().getString(R.string.modify_phone));
		initEvent();
	}

	private void initDataSet() {
		currentStep = STEP_ONE;
		modifyViews();
	}

	private void initEvent() {
		et_verification.addTextChangedListener(watcher);
		tv_do.setOnClickListener(this);
		tv_get_captcha.setOnClickListener(this);
		tv_error.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}
	
	private void modifyViews(){
		if(currentStep == STEP_ONE){	//第一步：验证旧手机
			tv_step_one.setBackgroundResource(R.drawable.icon_modify_phone_green);
			tv_step_two.setBackgroundResource(R.drawable.icon_modify_phone_white);
			tv_safe_verification.setTextColor(getResources().getColor(R.color.rgb_85_169_71));
			tv_bind_new_phone.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
			// On step one the number comes from the logged-in user and the field is locked, so the
			// step-one code is requested for the stored number.
			et_phone.setText(getLoginUser().getPhone());
			tv_error.setVisibility(View.VISIBLE);
			et_phone.setEnabled(false);
			tv_do.setText("下一步");
		}else if(currentStep == STEP_TWO){	//第二部：验证新手机
			tv_step_one.setBackgroundResource(R.drawable.icon_modify_phone_white);
			tv_step_two.setBackgroundResource(R.drawable.icon_modify_phone_green);
			tv_safe_verification.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
			tv_bind_new_phone.setTextColor(getResources().getColor(R.color.rgb_85_169_71));
			et_phone.setText("");
			tv_error.setVisibility(View.INVISIBLE);
			et_phone.setEnabled(true);
			tv_do.setText("确定");
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(rl_control, "alpha", 1f,0.5f),
					ObjectAnimator.ofFloat(rl_control, "alpha", 0.5f,1f)
				);
			set.setDuration(800).start();
		}
		// Clearing the code field fires the watcher with length 0, which sends nothing; the flag
		// and check mark are reset so step two needs its own verification.
		et_verification.setText("");
		isCaptchaRight = false;
		iv_check.setVisibility(View.INVISIBLE);
		if(currentStep != STEP_ONE){	// 跳转到下一步之后重置//在跳转到下一步之前状态为验证码正在发送，在跳转之后修改状态
			isNextStep = true;
		}else{
			isNextStep = false;
		}
		// If a countdown is still running when step two opens, curCountDownNum is nonzero and the
		// button is left as is; the thread then sees isNextStep, stops and posts
		// RESET_CAPTCHA_VIEW to restore it.
		refreshCaptchaView();
	}
	
	private void refreshCaptchaView(){
		if(curCountDownNum == 0){
			tv_get_captcha.setEnabled(true);
			tv_get_captcha.setBackgroundColor(getResources().getColor(R.color.rgb_38_110_200));
			tv_get_captcha.setText("获取验证码");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_get_captcha:
			judgeToGetCaptcha();
			break;
		case R.id.tv_do:
			judgeToGoNextStep();
			break;
		case R.id.tv_error:
			// Opens the dialer with a fixed number; tv_error is visible only on step one.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"4000000000"));  
			startActivity(intent);
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}
	
	private void judgeToGetCaptcha(){
		String phoneNum = et_phone.getText().toString();
		// Empty input gets a prompt naming the old or new number depending on the step.
		if(phoneNum.equals("")){
			switch(currentStep){
			case STEP_ONE:
				COSToast.showNormalToast(this, "请输入旧手机号码");
				break;
			case STEP_TWO:
				COSToast.showNormalToast(this, "请输入新手机号码");
				break;
			}
		}else if(phoneNum.length()==11 && phoneNum.startsWith("1")){
			getCaptcha(phoneNum,currentStep);
		}else{
			COSToast.showNormalToast(this, "请输入正确手机号码");
		}
	}
	
	private void judgeToGoNextStep(){
		// Moving from step one to step two only switches the view. The step-two branch makes no
		// network call; after 2000 ms it writes truePhone as phone and account into the user,
		// preferences and local database.
		if(isCaptchaRight){
			switch(currentStep){
			case STEP_ONE:
				currentStep = STEP_TWO;
				modifyViews();
				break;
			case STEP_TWO:
				showWaiting("");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getLoginUser().setPhone(truePhone);
						getLoginUser().setAccount(truePhone);
						SharedPreferencesUtil.setAccount(context, truePhone);
						// Deleting before saving replaces the stored user with the updated login
						// user.
						getDbHandle().deleteUser();
						getDbHandle().saveUser(getLoginUser());
						dismissWaiting();
						COSToast.showNormalToast(context, "绑定新手机成功");
						finish();
					}
				}, 2000);
				break;
			}
		}else{
			switch(currentStep){
			case STEP_ONE:
				COSToast.showNormalToast(this, "请先验证旧手机号码");
				break;
			case STEP_TWO:
				COSToast.showNormalToast(this, "请先验证新手机号码");
				break;
			}
		}
	}
	
	TextWatcher watcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void afterTextChanged(Editable s) {
			String captcha = et_verification.getText().toString();
			// A check is sent each time an edit leaves exactly six characters, so deleting one
			// character and retyping it sends another request.
			if(captcha.length() == 6){
				checkoutCaptcha(captcha,currentStep);
			}
		}
	};
	
	/**
	 * Sends one RESEND_CAPTCHA message per second, sleeping before each, so the first label change
	 * comes one second after the code is sent. The loop ends early once isNextStep is seen,
	 * clearing it and posting RESET_CAPTCHA_VIEW. A flag that no running countdown took is
	 * cleared before a new one starts.
	 */
	private void countDown(final int num){
		isNextStep = false;
		new Thread(new Runnable(){
			@Override
			public void run() {
				for(int i=num;i>0;i--){
					Log.d("tag", "11111");
					if(!isNextStep){
						try {
							Thread.sleep(1000);
							Message msg = mHandler.obtainMessage();
							msg.what = RESEND_CAPTCHA;
							msg.arg1 = i;		//正在倒计时
							msg.sendToTarget();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						Log.d("tag", "22222");
						isNextStep = false;
						curCountDownNum = 0;
						mHandler.sendEmptyMessage(RESET_CAPTCHA_VIEW);
						break;
					}
				}
			}
		}).start();
	}
	
	/** 获取验证码 */
	private void getCaptcha(final String phoneNum, int step){
		showWaiting("正在获取验证码");
		List<Param> params = new ArrayList<Param>();
		String url = "";
		// STEP_ONE sends only the number; STEP_TWO sends the stored old number plus the new one to
		// a different endpoint. Any other step leaves the url empty.
		switch(step){
		case STEP_ONE:
			params.add(new Param("phone", phoneNum));
			url = ClientHttpConfig.CHECK_OLD_PHONE;
			break;
		case STEP_TWO:
			params.add(new Param("phone", getLoginUser().getPhone()));
			params.add(new Param("newphone", phoneNum));
			url = ClientHttpConfig.CHECK_NEW_PHONE;
			break;
		default: break;
		}
		getHttp().post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(
					ResponseInfo<String> stringResponseInfo) {
				Log.d("tag", "############# Success!"+ stringResponseInfo.result);
				dismissWaiting();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// error_no 1 means the code was sent, 0 is a generic failure, and any other
					// value shows the server's msg. A body that is not JSON or lacks error_no is
					// only logged.
					int error_no = obj.getInt("error_no");
					if(error_no == 1){
						et_verification.setEnabled(true);
						truePhone = phoneNum;
						isCaptchaRight = false;
						iv_check.setVisibility(View.INVISIBLE);
						// The button is disabled here because the first tick arrives one second
						// later; without this it could be tapped during that gap.
						tv_get_captcha.setEnabled(false);
						countDown(TIME_COUNT_DOWN);
						COSToast.showNormalToast(context, "验证码已发送");
					}else if(error_no == 0){
						COSToast.showNormalToast(context, "获取验证码失败");
					}else{
						COSToast.showNormalToast(context, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				dismissWaiting();
				COSToast.showNormalToast(context, "获取验证码失败");
				Log.d("tag", "############# Failure!");
			}
		});
	}
	
	/** 验证手机号码和验证码  */
	private void checkoutCaptcha(String captcha, int step){
		showWaiting("正在验证");
		List<Param> params = new ArrayList<Param>();
		// Posts truePhone rather than et_phone, so editing the number after requesting a code does
		// not change which number is verified.
		params.add(new Param("phone", truePhone));
		params.add(new Param("identify",captcha));
		getHttp().post("User/Verify", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(
					ResponseInfo<String> stringResponseInfo) {
				Log.d("tag", "############# Success!"+ stringResponseInfo.result);
				dismissWaiting();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					int error_no = obj.getInt("error_no");
					if(error_no == 1){
						isCaptchaRight = true;
						iv_check.setVisibility(View.VISIBLE);
						// A verified code locks the field. It stays locked until the next
						// successful code send re-enables it, which includes the send for step
						// two.
						et_verification.setEnabled(false);
						COSToast.showNormalToast(context, "验证成功");
					}else{
						isCaptchaRight = false;
						iv_check.setVisibility(View.GONE);
						COSToast.showNormalToast(context, "验证失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				dismissWaiting();
				Log.d("tag", "############# Failure!");
				COSToast.showNormalToast(context, "验证失败");
			}
		});
	}
	
	/**
	 * Created on the thread that builds the activity, the UI thread, so countdown messages posted
	 * from the worker thread are handled where the views can be touched.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case RESEND_CAPTCHA:
				// arg1 runs from num down to 1, so for num 60 the label shows 59 down to 0. The
				// first tick (59) disables and greys the button, and 0 restores it.
				int countDownNum = msg.arg1-1;
				curCountDownNum = countDownNum;
				tv_get_captcha.setText("重新获取("+countDownNum+")");
				
				if(countDownNum == 0){
					tv_get_captcha.setEnabled(true);
					tv_get_captcha.setText("获取验证码");
					tv_get_captcha.setBackgroundColor(getResources().getColor(R.color.rgb_38_110_200));
				}else if(countDownNum == TIME_COUNT_DOWN - 1){
					tv_get_captcha.setEnabled(false);
					tv_get_captcha.setBackgroundColor(getResources().getColor(R.color.rgb_153_153_153));
				}
				break;
			case RESET_CAPTCHA_VIEW:
				Log.d("tag", "333333");
				// Set here as well, after the last tick the stopped countdown posted.
				curCountDownNum = 0;
				refreshCaptchaView();
				break;
			}
		}
	};
}
