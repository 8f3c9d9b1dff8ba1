/*
 * Collects free-text feedback and posts it as a single "content" parameter to the feedback
 * endpoint. A waiting indicator is shown during the request, and the result appears as a toast.
 * onCreate calls initViews, which wires the click listeners through initEvent, and onClick routes
 * the submit and back taps.
 */
package com.daltevio.activity;

import android.content.Context;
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

public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private TextView tv_commit;
	private TextView title_center;
	private EditText et_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		initDataSet();
	}

	private void initViews() {
		// Set first because the toasts in the validation and callbacks use it.
		context = this;
		et_content = (EditText) findViewById(R.id.et_content);
		title_center = (TextView) findViewById(R.id.title_center);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		title_center.setText(getString(R.string.online_feedback));
		initEvent();
	}

	private void initDataSet() {

	}

	private void initEvent() {
		tv_commit.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			judgeToSend();
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}

	private void judgeToSend() {
		String content = et_content.getText().toString();
		// Only exactly empty text is rejected; whitespace-only input such as " " passes and is
		// sent.
		if (content.equals("")) {
			COSToast.showNormalToast(context, "内容不能为空！");
		} else {
			launchFeedBack(content);
		}
	}

	private void launchFeedBack(String content) {
		showWaiting("");
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("content", content));

		getHttp().post(ClientHttpConfig.FEED_BACK, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "############# Success!" + responseInfo.result);
						dismissWaiting();
						JSONObject obj = null;
						try {
							obj = new JSONObject(responseInfo.result);
							// error_no 1 means success, and the box is cleared so the same text is
							// not submitted twice; any other code keeps the text for a retry.
							if (obj.getInt("error_no") == 1) {
								COSToast.showNormalToast(context, "信息发送成功");
								et_content.setText("");
							} else {
								COSToast.showNormalToast(context, "信息发送失败");
							}
						} catch (JSONException e) {
							// If the reply cannot be parsed, no toast is shown, although the
							// waiting indicator was already dismissed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// The typed text is kept after a network failure, so pressing submit again
						// resends it.
						error.printStackTrace();
						dismissWaiting();
						COSToast.showNormalToast(context, "信息发送失败");
						Log.d("tag", "############# Failure!");
					}

				});

	}
}
