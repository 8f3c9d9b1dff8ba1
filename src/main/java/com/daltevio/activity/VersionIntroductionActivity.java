/*
 * Shows the installed version name and checks the server for a newer one. The first tap on
 * tv_check_update sends CHECK_VERSION with type=0 and stores android_version and android_download.
 * It then compares them with the local name. Later taps reuse the stored values without a request.
 * A match shows a toast; otherwise UpdateManager gets the download URL and a message. Rows rl_one
 * and rl_two open the links held in string resources.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.update.UpdateManager;
import com.daltevio.util.CommonUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.CheekUpdateDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本说明
 * 
 */
public class VersionIntroductionActivity extends BaseActivity implements
		View.OnClickListener {
	private final String FLAG = "VersionIntrActivity";
	private Context context;
	private TextView title_center;
	private Intent intent;
	private TextView tv_version, tv_check_update;
	/**
	 * An empty string means no version has been fetched yet; onClick uses its length to choose
	 * between a request and a local comparison.
	 */
	private String verNameServer = "";
	private String appDownloadUrl = "";
	/**
	 * Stays "" if the package lookup fails; the label then shows only its prefix.
	 */
	private String verNameLocal = "";
	private UpdateManager mUpdateManager;
	private CheekUpdateDialogCreator updateDialogCreator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_introduction);
		initViews();
		initDataSet();
	}

	private void initViews() {
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_check_update = (TextView) findViewById(R.id.tv_check_update);
		title_center
				.setText(getResources().getString(R.string.version_introduction));
		initEvent();
	}

	private void initDataSet() {
		PackageManager pm;
		PackageInfo mInfo;
		try {
			pm = context.getPackageManager();
			// Flags 0 are enough, since only versionName is read.
			mInfo = pm.getPackageInfo(context.getPackageName(), 0);
			verNameLocal = mInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText("当前版本：" + verNameLocal);
	}

	private void initEvent() {
		tv_check_update.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.rl_one).setOnClickListener(this);
		findViewById(R.id.rl_two).setOnClickListener(this);
		findViewById(R.id.rl_three).setOnClickListener(this);
		findViewById(R.id.rl_four).setOnClickListener(this);
		findViewById(R.id.rl_five).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_two:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.xinlang)));
			startActivity(intent);
			break;
		case R.id.rl_one:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.guanwang)));
			startActivity(intent);
			break;
		case R.id.tv_check_update:
			// After one successful fetch, say the server name is 2.1, every later tap compares
			// locally. An empty version string from the server makes each tap request again.
			if (verNameServer.length() == 0) {
				getVersionData();
			} else {
				judgeToShowNotice();
			}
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
		// Dismissed before super.onDestroy so the dialog is not left attached to the window of a
		// destroyed activity.
		if (updateDialogCreator != null) {
			updateDialogCreator.dismissDialog();
		}
		super.onDestroy();
	}

	private void judgeToShowNotice() {
		// Exact string equality, not version ordering: any difference between the two names, in
		// either direction, takes the update path.
		if (verNameLocal.equals(verNameServer)) {
			COSToast.showNormalToast(context, "当前版本为最新版本");
		} else {
			// A new UpdateManager is built on each mismatch check.
			mUpdateManager = new UpdateManager(context);
			mUpdateManager.checkUpdateInfo(appDownloadUrl, "检查到新版本v"
					+ verNameServer + "，请及时更新！");
		}
	}

	private void showUpdateDialog(String verName) {
		// Built once and reused, so the message keeps the verName from the first call. The
		// listener reads appDownloadUrl only when pressed, so it uses the latest stored URL.
		if (updateDialogCreator == null) {
			updateDialogCreator = new CheekUpdateDialogCreator(context,
					"新版本更新", "检查到新版本v" + verName + "，你需要先更新应用才能继续使用哟！");
			updateDialogCreator
					.setOnEnsureListener(new CheekUpdateDialogCreator.OnEnsureListener() {
						@Override
						public void ensure() {
							Uri uri = Uri.parse(appDownloadUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							updateDialogCreator.dismissDialog();
						}

						@Override
						public void cancel() {
							// Cancel exits the whole app through CommonUtil.appExit instead of
							// just closing the dialog.
							CommonUtil.appExit();
							updateDialogCreator.dismissDialog();
						}
					});
		}
		updateDialogCreator.showDialog();
	}

	private void getVersionData() {
		// Both callbacks dismiss this indicator.
		showWaiting("");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "0");
		getHttp().get(ClientHttpConfig.CHECK_VERSION, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(FLAG, "Success!" + responseInfo.result);
						dismissWaiting();
						JSONObject obj = null;
						try {
							obj = new JSONObject(responseInfo.result);
							// Both keys must be present. A missing one throws JSONException,
							// caught below, and no notice is shown.
							verNameServer = obj.getString("android_version");
							appDownloadUrl = obj.getString("android_download");
							judgeToShowNotice();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						dismissWaiting();
						// The failure toast appears only for the request itself, not for parse
						// errors.
						COSToast.showNormalToast(context, "检查版本信息失败");
						Log.d(FLAG, "Failure!");
					}
				});
	}
}
