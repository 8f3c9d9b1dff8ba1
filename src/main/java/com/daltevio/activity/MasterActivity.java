/*
 * Runs the home screen: a sliding drawer menu beside a banner and a grid of module entries, where
 * each tapped entry opens another screen chosen by its label. onCreate builds and sizes the views,
 * fills the grid and menu item lists, then starts the banner-ad and version-check requests.
 * onResume refetches the grid badge counts and the menu's new-message mark each time the screen
 * returns to the front. The network callbacks edit the same item lists the adapters hold and then
 * notify the adapters, so the item order set in initDataSet is what the badge indexes rely on.
 * Back closes an open drawer first; otherwise a second press within two seconds exits.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.MasterAdapter;
import com.daltevio.adapter.MenuAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.BannerItem;
import com.daltevio.model.MainItem;
import com.daltevio.model.MenuItem;
import com.daltevio.model.Param;
import com.daltevio.update.UpdateManager;
import com.daltevio.util.COSLog;
import com.daltevio.util.CommonUtil;
import com.daltevio.util.DipPixelUtil;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.BannerView;
import com.daltevio.view.COSToast;
import com.daltevio.view.CheekUpdateDialogCreator;
import com.daltevio.widget.DragLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MasterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private DragLayout dl;
	private ImageView iv_menu;
	private ImageView iv_menu_mark;
	private GridView gv_main;
	private ListView lv_menu;
	private View menuHeader, menuFooter;
	private BannerView bannerView;

	private TextView tv_version;

	private MasterAdapter masterAdapter;
	private MenuAdapter menuAdapter;
	/**
	 * Banner data; starts empty and is refilled in place by the ad response.
	 */
	private List<BannerItem> items;
	private List<MainItem> mainItems;
	private List<MenuItem> menuItems;
	/**
	 * Reused for every jump, so it only ever holds the most recently started intent.
	 */
	private Intent intent;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0L;

	private LayoutInflater inflater;
	/**
	 * Stays empty if the package lookup fails, and the version check compares the server's version
	 * name against this value.
	 */
	private String localVerName = "";
	private UpdateManager mUpdateManager;
	/**
	 * 版本更新弹出dialog
	 */
	private CheekUpdateDialogCreator updateDialogCreator;
	/**
	 * 应用是否处于前台状态
	 */
	public static boolean isForeground = false;
	/**
	 * Log tag for every message in this screen.
	 */
	private final String FLAG = "MasterActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_activity__new);
		mContext = this;
		initViews();
		initDataSet();
	}

	/**
	 * Must run before initDataSet, because the menu header and footer have to be added before the
	 * list gets its adapter.
	 */
	private void initViews() {
		inflater = getLayoutInflater();
		bannerView = (BannerView) findViewById(R.id.bannerView);
		//minHeigth
		final int minHeigth = DipPixelUtil.dip2px(mContext,192);
		ViewGroup.LayoutParams parentParams = bannerView.getLayoutParams();
		parentParams.height = minHeigth;
		bannerView.setLayoutParams(parentParams);
		bannerView.setBannerViewHeight(minHeigth);
		bannerView.getBannerPoints().setVisibility(View.VISIBLE);
		dl = (DragLayout) findViewById(R.id.dl);
		lv_menu = (ListView) findViewById(R.id.lv_menu);
		gv_main = (GridView) findViewById(R.id.gv_main);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_menu_mark = (ImageView) findViewById(R.id.iv_menu_mark);

		menuHeader = inflater.inflate(R.layout.item_menu_header, null);
		menuFooter = inflater.inflate(R.layout.item_menu_footer, null);
		tv_version = (TextView) menuFooter.findViewById(R.id.tv_version);

		// Header and footer rows are a quarter of the screen width tall, e.g. 1080 px wide gives
		// 270 px rows.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				CommonUtil.getDeviceWidth(this) / 4);
		menuHeader.setLayoutParams(params);
		menuFooter.setLayoutParams(params);

		// Both are added as not selectable, so taps on them reach no click handler; the header
		// takes list position 0, which is why onItemClick subtracts one for the menu.
		lv_menu.addHeaderView(menuHeader, null, false);
		lv_menu.addFooterView(menuFooter, null, false);


		ViewGroup.LayoutParams params_menu = lv_menu.getLayoutParams();
		int width = CommonUtil.getDeviceWidth(this);
		// The drawer list takes 68.08% of the screen width, e.g. 1080 px gives (int) 735.26 = 735
		// px.
		params_menu.width = (int) (width * 0.6808f);
		lv_menu.setLayoutParams(params_menu);
		// Hidden until getNewMessageNotice reports at least one new message.
		iv_menu_mark.setVisibility(View.GONE);

		initEvents();
	}

	private void initDataSet() {

		items = new ArrayList<>();
		// The banner starts with no pages until getAdsPic's response arrives.
		bannerView.notifyBannerData(items);

		//module
		mainItems = new ArrayList<>();
		// Keep this order: getNoticeData puts badge counts on these items by fixed index (0, 1, 3,
		// 4 and 6).
		mainItems.add(new MainItem(getString(R.string.appointment_car), R.drawable.cocah_main_01, 0));
		mainItems.add(new MainItem(getString(R.string.rank), R.drawable.cocah_main_02, 0));
		mainItems.add(new MainItem(getString(R.string.my_students), R.drawable.cocah_main_03, 0));
		mainItems.add(new MainItem(getString(R.string.cyl_students), R.drawable.cocah_main_04, 0));
		mainItems.add(new MainItem(getString(R.string.financial_management), R.drawable.cocah_main_05, 0));
		mainItems.add(new MainItem(getString(R.string.my_package_manage), R.drawable.cocah_main_06, 0));
		mainItems.add(new MainItem(getString(R.string.my_points), R.drawable.cocah_main_07, 0));
		mainItems.add(new MainItem(getString(R.string.micro_card), R.drawable.cocah_main_08, 0));

		// Every grid cell gets the same height from getItemHeight.
		masterAdapter = new MasterAdapter(mContext, this.getItemHeight(), mainItems);
		gv_main.setAdapter(masterAdapter);
		//menu
		menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(getString(R.string.about_us), R.drawable.icon_about_us, true, true, false));
		menuItems.add(new MenuItem(getString(R.string.service_specification), R.drawable.icon_service, false, true, false));
		menuItems.add(new MenuItem(getString(R.string.service_info), R.drawable.icon_service_agreement, false, true, false));
		menuItems.add(new MenuItem(getString(R.string.recommend_friend), R.drawable.icon_share, false, true, false));
		menuItems.add(new MenuItem(getString(R.string.contact_us), R.drawable.icon_call, false, false, false));
		menuItems.add(new MenuItem(getString(R.string.individual_center), R.drawable.icon_me, false, true, false));
		menuItems.add(new MenuItem(getString(R.string.message_center), R.drawable.icon_message, false, true, false));
		menuItems.add(new MenuItem(getString(R.string.notice_setting), R.drawable.icon_setting, false, true, false));
		menuItems.add(new MenuItem(getString(R.string.online_feedback), 0, true, true, false));
		menuItems.add(new MenuItem(getString(R.string.version_introduction), 0, false, true, false));

		menuAdapter = new MenuAdapter(mContext, menuItems);
		lv_menu.setAdapter(menuAdapter);


		// 得到APK的版本号
		try {
			PackageManager pm = getPackageManager();
			PackageInfo mInfo = pm.getPackageInfo(getPackageName(), 0);
			// If the lookup fails this stays empty, so the footer shows just "v" and any version
			// name from the server counts as different.
			localVerName = mInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText("v" + localVerName);
		// 获取广告图片
		getAdsPic();

		// 版本检测
		getVersionData();
	}

	private void initEvents() {

		iv_menu.setOnClickListener(this);

		gv_main.setOnItemClickListener(this);
		lv_menu.setOnItemClickListener(this);


		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
				// Scrolls the menu to a random position from 0 to 29 each time the drawer opens.
				lv_menu.smoothScrollToPosition(new Random().nextInt(30));
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onDrag(float percent) {
			}
		});
	}

	/**
	 * One third of the screen width, e.g. 1080 px gives 360 px per grid cell.
	 */
	private int getItemHeight() {
		int width = CommonUtil.getDeviceWidth(this);
		return width / 3;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static flag that other code can read; it is true only between onResume and onPause.
		isForeground = true;
		// Badge counts and the message mark are refetched on every resume, not just once in
		// onCreate.
		getNoticeData();
		// 查询消息提醒
		getNewMessageNotice();
	}

	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (updateDialogCreator != null) {// 无论有没有把dialog显示出来，执行程序同时关闭dialog
			updateDialogCreator.dismissDialog();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// When the drawer is open, back only closes it. Returning false without calling super
			// means the default back action (finishing the activity) never runs from here.
			if (dl.getStatus() == DragLayout.Status.Open) {
				dl.close();
			} else {
				this.exitApp();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_menu:
				dl.open();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
			case R.id.lv_menu:
				// The menu header sits at position 0, so position - 1 gives the index into
				// menuItems.
				judgeMenuToJump(menuItems.get(position - 1));
				break;
			case R.id.gv_main:
				// The grid has no header, so the position indexes mainItems directly.
				judgeMainToJump(mainItems.get(position));

				break;
		}
	}

	// 获取广告图片

	private void getAdsPic() {
		// The waiting indicator is dismissed in both the success and the failure callback.
		showWaiting("");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "11");
		getHttp().get(ClientHttpConfig.GET_MIAN_ADS, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				dismissWaiting();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// Only error_no 1 replaces the banner list; any other code leaves the current
					// banners as they are.
					if (obj.getInt("error_no") == 1) {
						JSONArray array_data = new JSONArray(obj.getString("data"));
						// Cleared before refilling so the response replaces the old banners rather
						// than adding to them.
						items.clear();
						for (int i = 0; i < array_data.length(); i++) {
							JSONObject obj_data = array_data.getJSONObject(i);
							items.add(new BannerItem(
									obj_data.getString("ad_url"),
									obj_data.getString("ad_target"),
									obj_data.getString("ad_name")));
						}
						bannerView.notifyBannerData(items);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				dismissWaiting();
			}
		});
	}

	//call jump
	private void judgeMenuToJump(MenuItem item) {
		COSLog.d(FLAG, "" + item.getText());
		// The match is on the shown label against fixed literals; the label comes from string
		// resources, so a case runs only when the resource text equals the literal exactly, and
		// any other label does nothing.
		switch (item.getText()) {
			case "关于我们":
				intent = new Intent(mContext, AboutUsActivity.class);
				startActivity(intent);
				break;
			case "服务指标":
				intent = new Intent(mContext, ServiceActivity.class);
				startActivity(intent);
				break;
			case "用户协议":
				intent = new Intent(mContext, ServiceInfoActivity.class);
				startActivity(intent);
				break;
			case "推荐好友":
				intent = new Intent(mContext, RecommendActivity.class);
				startActivity(intent);
				break;
			case "联系我们":
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
				startActivity(intent);
				break;
			case "个人中心":
				intent = new Intent(mContext, IndividualCenterActivity.class);
				startActivity(intent);
				break;
			case "消息中心":
				intent = new Intent(mContext, MessageActivity.class);
				startActivity(intent);
				break;
			case "提醒设置":
				intent = new Intent(mContext, NoticeSettingActivity.class);
				startActivity(intent);
				break;
			case "在线反馈":
				intent = new Intent(mContext, FeedBackActivity.class);
				startActivity(intent);
				break;
			case "版本介绍":
				intent = new Intent(mContext, VersionIntroductionActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void judgeMainToJump(MainItem item) {
		COSLog.d(FLAG, "" + item.getText());
		// Same label matching as the menu: an entry whose text equals none of these literals opens
		// nothing.
		switch (item.getText()) {
			case "约车表":
				intent = new Intent(mContext, AppointmentActivity.class);
				startActivity(intent);
				break;
			case "同行排名":
				intent = new Intent(mContext, RankActivity.class);
				startActivity(intent);
				break;
			case "我的学员":
				intent = new Intent(mContext, OtherStudentActivity.class);
				startActivity(intent);
				break;
			case "车优里学员":
				intent = new Intent(mContext, MyStudentActivity.class);
				startActivity(intent);
				break;
			case "财务管理":
				intent = new Intent(mContext, FinancialManagementActivity.class);
				startActivity(intent);
				break;
			case "我的得分":
				intent = new Intent(mContext, MyPointsActivity.class);
				startActivity(intent);
				break;
			case "我的名片":
				intent = new Intent(mContext, MyCardActivity.class);
				startActivity(intent);
				break;
			case "套餐管理":
				intent = new Intent(mContext, StudyPackageMeActivity.class);
				startActivity(intent);
				break;
			case "服务特色":
				intent = new Intent(mContext, ServiceCharacteristicsMeActivity.class);
				startActivity(intent);
				break;
			case "微名片":
				intent = new Intent(mContext, MyMicroCardActivity.class);
				startActivity(intent);
				break;

		}
	}

	// 退出整个程序
	public void exitApp() {
		// Example: exitTime 0, press at 10000 ms gives a gap of 10000 > 2000, so the toast shows
		// and exitTime becomes 10000; a press at 11500 gives 1500, so the app exits. A press at
		// 12500 (gap 2500) would show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			// 如果两次按键时间间隔大于2000毫秒，则不退出
			COSToast.showNormalToast(this, getString(R.string.more_click_to_exit));
			exitTime = System.currentTimeMillis();// 更新exitTime的值
		} else {
			// 退出程序
			CommonUtil.appExit();
		}
	}

	// 获取模块入口的角标数量
	private void getNoticeData() {
		// The badge request sends no parameters.
		List<Param> params = new ArrayList<>();
		getHttp().get(ClientHttpConfig.MASTER_NOTICE_DATA, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// Any error_no other than 1 leaves every badge count unchanged.
					if (!(obj.getInt("error_no") == 1)) {
						return;
					}
					JSONArray array = obj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj_data = array.getJSONObject(i);
						int value = obj_data.getInt("count");
						MainItem item = null;
						// Each action maps to a fixed index in mainItems; an unknown action leaves
						// item null and the entry is skipped, and indexes 2, 5 and 7 never receive
						// a count here.
						switch (obj_data.getString("action")) {
							case "about":

								item = mainItems.get(0);//约车表
								break;
							case "ranking":
								item = mainItems.get(1);//排名
								break;

							case "student":
								item = mainItems.get(3);//车优里学员
								break;
							case "financial":
								item = mainItems.get(4);//我的财务
								break;

							case "score":
								item = mainItems.get(6);//我的得分
								break;
						}
						if (item != null) {
							item.setNewNum(value);
						}
					}
					// Notified once after all counts are set, so the grid redraws a single time.
					masterAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
			}
		});
	}

	// 有无新消息提醒
	private void getNewMessageNotice() {
		List<Param> params = new ArrayList<>();
		getHttp().get(ClientHttpConfig.MESSAGE_NEW, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// Defaults to 0 when error_no is not 1, so a failed response clears the
					// message mark.
					int newMsgNum = 0;
					if (obj.getInt("error_no") == 1) {
						newMsgNum = obj.getInt("data");
					}
					String message_center = getString(R.string.message_center);
					for (int i = 0; i < menuItems.size(); i++) {
						MenuItem item = menuItems.get(i);
						// Compared against the same string resource used to build the item, so the
						// match holds whatever that resource's text is.
						if (item.getText().equals(message_center)) {
							if (newMsgNum == 0) {
								item.setMark(false);
								iv_menu_mark.setVisibility(View.GONE);
							} else {
								item.setMark(true);
								iv_menu_mark.setVisibility(View.VISIBLE);
							}
						} else {
							// Every other item is unmarked on each response, so only the
							// message-center entry can ever carry the mark.
							item.setMark(false);
						}
					}
					menuAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
			}
		});
	}

	/**
	 * 版本检查更新
	 */
	private void getVersionData() {
		RequestParams params = new RequestParams();
		// The version check posts with type 0.
		params.addQueryStringParameter("type", "0");
		getHttp().post(ClientHttpConfig.CHECK_VERSION, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				dismissWaiting();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					String verNameServer = obj.getString("android_version");
					final String appDownloadUrl = obj.getString("android_download");
					// This is string inequality, not an ordering: any differing name, older or
					// newer, triggers the prompt. For example local "1.2" against server "1.10"
					// prompts, and so does server "1.1".
					if (!localVerName.equals(verNameServer)) {// 若检查出新版本
						// 弹出一个dialog提示有新版本更新
						showUpdateDialog(verNameServer, appDownloadUrl);

						// 记录这条新版本更新信息
						SharedPreferencesUtil.setCurVerUpdateNoticed(mContext, localVerName);
						// Besides the dialog, the update manager is also given the download URL
						// and a message naming the server version.
						mUpdateManager = new UpdateManager(mContext);
						String content = "检查到新版本v" + verNameServer + "，请及时更新！";
						mUpdateManager.checkUpdateInfo(appDownloadUrl, content);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				dismissWaiting();
				Log.d(FLAG, "Failure!");
			}
		});
	}

	/**
	 * 有新版本更新时弹出的提示框
	 *
	 * @param verName
	 * @param appDownloadUrl
	 */
	private void showUpdateDialog(String verName, final String appDownloadUrl) {

		// The dialog text says the app must be updated before it can be used.
		updateDialogCreator = new CheekUpdateDialogCreator(mContext, "新版本更新", "检查到新版本v" + verName + "，你需要先更新应用才能继续使用哟！");
		updateDialogCreator.setOnEnsureListener(new CheekUpdateDialogCreator.OnEnsureListener() {
			@Override
			public void ensure() {
				// Confirming opens the download URL through ACTION_VIEW and leaves the dialog
				// open.
				Uri uri = Uri.parse(appDownloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

			@Override
			public void cancel() {
				// Cancelling exits the whole app, and the dialog is dismissed after that call.
				CommonUtil.appExit();
				updateDialogCreator.dismissDialog();
			}
		});

		// Shown right away; onDestroy dismisses it if the activity goes away first.
		updateDialogCreator.showDialog();
	}

}
