/*
 * Offers two ways to add a student: one opens the contact list and the other opens the info edit
 * screen with isSelectContact false. Both pass on currentSelTabId from the launching intent and
 * close this screen.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;

public class MyStudentAddActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private Intent intent;
	private int currentSelTabId;

	private TextView title_center;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_student_add);

		initViews();
		initDataSet();
	}

	// 初始化控件
	private void initViews() {
		context = this;

		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("添加学员");

		initEvent();
	}

	// 初始化数据
	private void initDataSet() {
		// Defaults to 0 when the launching intent has no such extra.
		currentSelTabId = getIntent().getIntExtra("currentSelTabId", 0);
	}

	// 初始化事件
	private void initEvent() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.rl_one).setOnClickListener(this);
		findViewById(R.id.rl_two).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setViewData();
	}

	private void setViewData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// Finishing after startActivity means going back from the next screen skips this chooser.
		case R.id.rl_one:
			intent = new Intent(context, ContactListActivity.class);
			intent.putExtra("currentSelTabId", currentSelTabId);
			startActivity(intent);
			this.finish();
			break;
		case R.id.rl_two:
			intent = new Intent(context, MyStudentInfoEditActivity.class);
			intent.putExtra("currentSelTabId", currentSelTabId);
			intent.putExtra("isSelectContact", false);
			startActivity(intent);
			this.finish();
			break;
		}
	}
}
