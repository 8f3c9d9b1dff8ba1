/*
 * Shows the user's own study packages in a grid, first from the copy cached in slot 0 of
 * SharedPreferencesUtil, then from the server each time the screen resumes. initViews must run
 * before initDataSet, because initDataSet uses the context and views it sets. The items list is
 * created once in initDataSet and handed to the adapter. Every later refresh clears and refills
 * that same list, then calls notifyDataSetChanged. When the list is empty, rl_add is shown, and
 * its tv_package_add button opens StudyPackageTotalActivity. Tapping a cell opens
 * StudyPackageDetailActivity with type 0.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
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
 * 我的学习套餐
 *
 */
public class StudyPackageMeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String FLAG = "StudyPackageMeActivity";
	private Context context;
	private TextView title_center;
	private Intent intent;
	private GridView gv_study_package;
	private RelativeLayout rl_add;
	private StudyPackageGVAdapter gvAdapter;
	private List<StudyPackageItem> items;
	/**
	 * Static, so it is shared by every instance of this screen. Each successful non-empty response
	 * overwrites it with the payload's "sign" value.
	 */
	public static int hasMore = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_package);
		getWindow().setBackgroundDrawableResource(R.color.rgb_228_228_228);
		// Runs after initViews because it needs context, gv_study_package and rl_add to be set.
		initViews();
		initDataSet();
	}

	private void initViews() {
		// Also used by the network callbacks and click handlers, so it must be set before anything
		// else here.
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		gv_study_package = (GridView) findViewById(R.id.gv_study_package);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		rl_add.setVisibility(View.GONE);
		title_center.setText("套餐管理");
		initEvent();
	}

	private void initDataSet() {
		// The cached list is shown at once, before any request. size() is called on the result
		// right away, so parser must return a list, possibly empty.
		items = StudyPackageParser.parser(SharedPreferencesUtil
				.getStudyPackageData(context, 0), StudyPackageParser.TP_ME);
		if (items.size() == 0) {
			rl_add.setVisibility(View.VISIBLE);
		} else {
			rl_add.setVisibility(View.GONE);
		}
		// The adapter keeps this exact list object, which is why later updates mutate items in
		// place instead of assigning a new list.
		gvAdapter = new StudyPackageGVAdapter(context,
				items, StudyPackageGVAdapter.MINE);
		gv_study_package.setAdapter(gvAdapter);
	}

	private void initEvent() {
		gv_study_package.setOnItemClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.tv_package_add).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The waiting indicator appears only when there is nothing cached to show; otherwise the
		// refresh runs quietly over the cached grid.
		if (items.size() == 0) {
			showWaiting("");
		}
		// Runs on every resume, so returning from the add or detail screens reloads the user's
		// packages.
		getStudyPackageInfo();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_package_add:
			intent = new Intent(context, StudyPackageTotalActivity.class);
			startActivity(intent);
			break;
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
			// 0 marks a launch from the user's own list; the total list passes 1.
			intent.putExtra("type", 0);
			// A position equal to the item count starts nothing. With 3 items, positions 0 to 2
			// open details and position 3 does not.
			if (items.size() != position) {
				intent.putExtra("package", items.get(position));
				startActivity(intent);
			}
	}

	private void getStudyPackageInfo() {
		List<Param> params = new ArrayList<Param>();
		getHttp().get(ClientHttpConfig.STUDY_PACKAGE_MINE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(FLAG, "Success!" + responseInfo.result);
						// Dismissed before parsing, so the indicator closes even when the body is
						// not valid JSON.
						dismissWaiting();
						JSONObject obj = null;
						try {
							obj = new JSONObject(responseInfo.result);
							// Only error_no 1 is handled; any other value leaves both the grid and
							// the cache unchanged.
							if (obj.getInt("error_no") == 1) {
								String json = obj.getString("data");
								// A literal "[]" string means the user has no packages. Clearing
								// cache slot 0 as well makes the next onCreate start empty and
								// show rl_add.
								if (json.equals("[]")) {
									items.clear();
									SharedPreferencesUtil.setStudyPackageData(context, "", 0);
									rl_add.setVisibility(View.VISIBLE);
									gvAdapter.notifyDataSetChanged();
								}else {
									SharedPreferencesUtil.setStudyPackageData(context, new JSONObject(json).getString("resultData"), 0);
									// A non-empty payload is an object: "sign" goes to hasMore and
									// "resultData" holds the list. The list is what gets cached, the
									// form initDataSet reads.
									JSONObject obj_data = new JSONObject(json);
									hasMore = obj_data.getInt("sign");
									List<StudyPackageItem> result_items = StudyPackageParser
											.parser(obj_data.getString("resultData"), StudyPackageParser.TP_ME);
									// Every call that can throw a JSONException comes before this
									// clear, so a malformed payload leaves the previous grid
									// intact. Items are copied one by one, so result_items itself
									// never reaches the adapter.
									items.clear();
									
									for (int i = 0; i < result_items.size(); i++) {
										items.add(result_items.get(i));
									}
									// An object whose resultData parses to nothing also counts as
									// empty and shows the add prompt.
									if (items.size() == 0) {
										rl_add.setVisibility(View.VISIBLE);
									} else {
										rl_add.setVisibility(View.GONE);
									}
									gvAdapter.notifyDataSetChanged();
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
						// On failure only the indicator is closed; the cached content stays on
						// screen.
						dismissWaiting();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		if(data!=null){
			if(data.getBooleanExtra("isRefresh", false)){
			}
		}
	}
}
