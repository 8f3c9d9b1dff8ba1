/*
 * Lets the user set a signature: a non-empty entry is posted to the signature endpoint, and when
 * the server answers error_no 1 the logged-in user is updated, re-saved to the local database and
 * the screen closes. Every other outcome shows a failure toast and keeps the screen open.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 客户修改签名
 * @title ModifyUserSignActivity.java
 * @package com.daltevio.activity
 */
public class ModifyUserSignActivity extends BaseActivity implements View.OnClickListener{

	private TextView title_center;
	private TextView tv_ensure;
	private EditText et_user_sign;
	
	/**
	 * Log tag for this screen's request results.
	 */
	private final String FLAG = "ModifyNickNameActivity";
	private Context context;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_sign);
		initViews();
		initDataSet();
	}

	private void initViews() {
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		et_user_sign = (EditText) findViewById(R.id.et_user_sign);
		title_center.setText(getResources().getString(R.string.modify_user_sign));
		initEvent();
	}

	private void initDataSet() {}

	private void initEvent() {
		findViewById(R.id.tv_ensure).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_ensure:
			judgeToModify();
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}
	
	private void judgeToModify(){
		String sign = et_user_sign.getText().toString();
		// Only empty text is refused; whitespace-only text passes. The keyboard is hidden before
		// the request starts.
		if(sign.length()>0){
			dismissKeyBoard(et_user_sign);
			modifyUserSign(sign);
		}else{
			COSToast.showNormalToast(context, "请输入签名");
		}
	}

	/**
	 * sign is final so the callback can store it on the user after the server accepts it.
	 */
	private void modifyUserSign(final String sign){
		showWaiting("");
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("signature", sign));
		getHttp().post(ClientHttpConfig.MODIFY_SIGN, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(
					ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!"+ stringResponseInfo.result);
				dismissWaiting();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					int error_no = obj.getInt("error_no");
					if(error_no == 1){
						COSToast.showNormalToast(context, "修改签名成功");
						// The cached user changes only after the server confirms. deleteUser
						// followed by saveUser replaces the stored record with the updated one.
						getLoginUser().setSignature(sign);
						getDbHandle().deleteUser();
						getDbHandle().saveUser(getLoginUser());
						finish();
					}else{
						COSToast.showNormalToast(context, "修改签名失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable body is reported the same way as a rejection; the waiting
					// dialog has already been dismissed above.
					COSToast.showNormalToast(context, "修改签名失败");
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
				COSToast.showNormalToast(context, "修改签名失败");
			}
		});
	}
}
