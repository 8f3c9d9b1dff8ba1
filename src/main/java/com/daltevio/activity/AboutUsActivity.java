/*
 * Shows the About screen: a title, a back button in the title bar and the installed version name
 * read from the package manager. onCreate inflates the layout, then initViews looks up the views
 * before initDataSet fills in the version, so that order must stay.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private TextView title_center;
	private TextView tv_version;
	/**
	 * Stays empty if the package lookup fails, so the label then reads just the prefix.
	 */
	private String verNameLocal = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initViews();
		initDataSet();
	}

	private void initViews() {
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		tv_version = (TextView) findViewById(R.id.tv_version);
		title_center.setText(getResources().getString(R.string.about_us));
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	private void initDataSet() {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo mInfo = pm.getPackageInfo(context.getPackageName(), 0);
			verNameLocal = mInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText("当前版本：" + verNameLocal);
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
}
