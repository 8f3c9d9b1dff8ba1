/*
 * Lists the study packages the user can still add, using cache slot 1 and the
 * STUDY_PACKAGE_CAN_ADD request. onCreate fills the grid from the cache, and each onResume
 * refreshes it from the server in place. Tapping a package opens StudyPackageDetailActivity with
 * type 1 and closes this screen. An empty server list also closes it, since there is nothing to
 * pick.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.StudyPackageGVAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.model.StudyPackageItem;
import com.daltevio.parser.StudyPackageParser;
import com.daltevio.util.SharedPreferencesUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐总列表
 *
 */
public class StudyPackageTotalActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String FLAG = "StudyPackageMeActivity";
	private Context context;
	private TextView title_center;
	private Intent intent;
	private GridView gv_study_package;
	private StudyPackageGVAdapter gvAdapter;
	private List<StudyPackageItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_package);
		getWindow().setBackgroundDrawableResource(R.color.rgb_228_228_228);
		initViews();
		// Must follow initViews, which sets context and gv_study_package.
		initDataSet();
	}

	private void initViews() {
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		gv_study_package = (GridView) findViewById(R.id.gv_study_package);
		title_center.setText("添加套餐");
		initEvent();
	}

	/**
	 * Cache slot 1 keeps this catalogue apart from the user's own list in slot 0. Its cached form
	 * is the plain list that parser(..., TP_TOTAL) reads.
	 */
	private void initDataSet() {
		items = StudyPackageParser.parser(SharedPreferencesUtil
				.getStudyPackageData(context, 1), StudyPackageParser.TP_TOTAL);
		gvAdapter = new StudyPackageGVAdapter(context,
				items, StudyPackageGVAdapter.TOTAL);
		gv_study_package.setAdapter(gvAdapter);
	}

	private void initEvent() {
		gv_study_package.setOnItemClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The indicator is shown only when the cache gave nothing to display.
		if (items.size() == 0) {
			showWaiting("");
		}
		getStudyPackageInfo();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(context,
				StudyPackageDetailActivity.class);
			// 1 tells the detail screen it was opened from the addable list, as opposed to 0 from
			// the user's own list.
			intent.putExtra("type", 1);
			// The item goes through the Intent as an extra, so StudyPackageItem must be Parcelable
			// or Serializable for putExtra to accept it.
			intent.putExtra("package", items.get(position));
			startActivity(intent);
			// Closing here means Back from the detail screen skips this list, and the own-list
			// screen then refreshes in its onResume.
			finish();
	}

	
	private void getStudyPackageInfo() {
		List<Param> params = new ArrayList<Param>();
		getHttp().get(ClientHttpConfig.STUDY_PACKAGE_CAN_ADD, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(FLAG, "Success!" + responseInfo.result);
						dismissWaiting();
						JSONObject obj = null;
						try {
							obj = new JSONObject(responseInfo.result);
							if (obj.getInt("error_no") == 1) {
								String json = obj.getString("data");
								// The data string is cached before parsing, so the slot holds the
								// server's latest answer even when it parses to no items.
								SharedPreferencesUtil.setStudyPackageData(context, json, 1);
								List<StudyPackageItem> result_items = StudyPackageParser
										.parser(json, StudyPackageParser.TP_TOTAL);
								// Refilled in place so the list object held by the adapter stays
								// the one shown.
								items.clear();
								for (int i = 0; i < result_items.size(); i++) {
									items.add(result_items.get(i));
								}
								gvAdapter.notifyDataSetChanged();
								// Checked after the adapter update. With zero addable packages the
								// screen closes itself.
								if (items.size() == 0) {
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.d(FLAG, "Failure!");
						dismissWaiting();
					}
				});
	}
}
