/*
 * Lets the user set a new password, with phone and captcha supplied as intent extras. A
 * TextWatcher on both fields keeps isOk and the check mark in step with whether the two entries
 * match and are 6 to 18 characters long. The reset button re-checks the confirmation length, then
 * relies on isOk before posting phone and password. The response's error_no decides success, which
 * closes the screen.
 */
package com.daltevio.activity;

import android.content.Context;
import android.os.Bundle;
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

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_center;
	private TextView title_left;
	private TextView tv_reset;
	private EditText et_password;
	private EditText et_password_ensure;
	private ImageView iv_check;

	private String phone;
	private String captcha;

	private Context context;
	/**
	 * Written only by watcher; judgeToReset reads it instead of comparing the fields again.
	 */
	private boolean isOk=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initViews();
		initDataSet();

	}

	@Override
    protected void onResume() {
	    super.onResume();
    }

    private void initViews() {
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		title_left = (TextView) findViewById(R.id.title_left);
		tv_reset = (TextView) findViewById(R.id.tv_reset);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_ensure = (EditText) findViewById(R.id.et_password_ensure);
		iv_check = (ImageView) findViewById(R.id.iv_check);

		title_center.setText(getResources().getString(R.string.find_password));
		title_left.setText("");

		initEvents();
	}

	private void initDataSet() {
		phone = getIntent().getStringExtra("phone");
		captcha = getIntent().getStringExtra("captcha");
	}

	private void initEvents() {
		title_left.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		et_password.addTextChangedListener(watcher);
		et_password_ensure.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.tv_reset:
			judgeToReset();
			break;
		}
	}

	/**
	 * The confirmation field's length is checked first, so a too-short or too-long entry gets the
	 * length message rather than the mismatch one.
	 */
	private void judgeToReset(){
		String password_ensure = et_password_ensure.getText().toString();
		if(password_ensure.length()<6 || password_ensure.length()>18){
			COSToast.showNormalToast(context,"密码为6-18位字符");
			return;
		}
		if(isOk){
			resetPassword(password_ensure);
		}else{
			COSToast.showNormalToast(context,"两次密码输入不一致");
		}
	}

	private void resetPassword(String password) {
		showWaiting("正在重置密码");
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone",phone);
		params.addBodyParameter("password",password);
		// Posts phone and password as form body parameters; both outcomes dismiss the waiting
		// dialog before anything else.
		getHttp().post(ClientHttpConfig.FIND_PASSWORD_RESRT_PASSWORD,params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d("tag", "############# " + "Success!" + stringResponseInfo.result);
				dismissWaiting();
				try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int errorNo = obj.getInt("error_no");
                    // Only error_no 1 counts as success and closes the screen; any other value
                    // shows the failure toast. A body that fails to parse only prints the
                    // exception, with no toast.
                    if(errorNo==1){
						COSToast.showNormalToast(context,"重置密码成功");
						finish();
                    }else{
						COSToast.showNormalToast(context,"重置密码失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissWaiting();
				COSToast.showNormalToast(context,"重置密码失败");
				Log.d("tag", "############# " + "Failure!");
			}
		});
	}

	// 两次输入一致且长度为6-18位时显示确认标记
	private TextWatcher watcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both fields are re-read on every change to either one, since the same watcher is
			// attached to both.
			String password = et_password.getText().toString();
			String password_conform = et_password_ensure.getText().toString();
			if(password.equals(password_conform) && password.length()>=6 && password.length()<= 18){
				isOk=true;
				iv_check.setVisibility(View.VISIBLE);
			}else{
				isOk=false;
				iv_check.setVisibility(View.GONE);
			}
		}
	};

}
