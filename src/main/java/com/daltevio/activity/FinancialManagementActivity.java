/*
 * Shows financial totals and a paged list of financial items. It shows per-user cached JSON from
 * SharedPreferences first, then fetches fresh data with two HTTP requests. onCreate builds the
 * pull-to-refresh list and its header, and initDataSet fills the model from cache and calls
 * getData. getData fetches the overall totals, and only that request's success triggers the paged
 * list request, so the two always run in that order. Both responses are written back to the cache
 * and parsed into the shared object data, which feeds the header text views, a five-column grid
 * and the list adapter.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.FinancialGVAdapter;
import com.daltevio.adapter.FinancialManagementAdapter;
import com.daltevio.adapter.FinancialPagerAdapter;
import com.daltevio.animation.ExpandAnimation;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.FinancialManagement;
import com.daltevio.model.FinancialManagementItem;
import com.daltevio.model.Param;
import com.daltevio.parser.FinancialManagementParser;
import com.daltevio.pullrefresh.PullToRefreshBase;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancialManagementActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_no_data_notice;
	private TextView title_center;
	private ProgressBar pb_data_loading;
	private PullToRefreshListView mPullListView;
	private ListView lv_financial_management;
	private FinancialManagementAdapter managementAdapter;
	private View headerView;
	private TextView tv_control;// 展开收起
	private TextView tv_accounts;// 预收
	private TextView tv_receipt;// 已收
	private TextView tv_surplus;// 余额
	private TextView tv_student_num;// 学员人数
	private GridView gv_financial;
	private FinancialGVAdapter financialGVAdapter;
	private List<String> texts;

	private Button bg_package;
	private Button bg_hour;
	private FinancialPagerAdapter financialPagerAdapter;
	private RelativeLayout rl_details;// headerview 里面的详情view
	private boolean isOpen = false;// headerview 里面的详情view是否展开
	private Intent intent;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Single model shared by both responses: totals and detail rows come from the overall request,
	 * and paging state and items come from the list request. The adapter is given the list
	 * returned by data.getItems(), and the list response mutates that list in place before calling
	 * notifyDataSetChanged.
	 */
	private FinancialManagement data;
	private final String FLAG = "FinancialActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_management);
		initViews();
		initDataSet();
		getNotificationManager().cancel(Constants.FLAG_NEW_FINANCIAL);// 清除 id 为 1 的通知
	}

	private void initViews() {
		context = this;
		inflater = getLayoutInflater();
		tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
		title_center = (TextView) findViewById(R.id.title_center);
		pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);
		mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
		// Only pull-down refresh is enabled at first; the list response turns pull-up loading on
		// while pages remain.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		lv_financial_management = mPullListView.getRefreshableView();
		lv_financial_management.setSelector(R.color.rgb_transparent);
		lv_financial_management.setVerticalScrollBarEnabled(false);

		headerView = inflater.inflate(
				R.layout.item_financial_management_header, null);
		tv_control = (TextView) headerView.findViewById(R.id.tv_control);
		tv_accounts = (TextView) headerView.findViewById(R.id.tv_accounts);
		tv_receipt = (TextView) headerView.findViewById(R.id.tv_receipt);
		tv_surplus = (TextView) headerView.findViewById(R.id.tv_surplus);
		tv_student_num = (TextView) headerView
				.findViewById(R.id.tv_student_num);

		gv_financial = (GridView) headerView.findViewById(R.id.gv_financial);

		rl_details = (RelativeLayout) headerView
				.findViewById(R.id.rl_details);

		// Added before setAdapter (called later in initDataSet), an order older ListView versions
		// require; false makes the header unselectable, so its taps are handled by the rl_control
		// listener and not as list item clicks.
		lv_financial_management.addHeaderView(headerView, null, false);

		title_center.setText(getResources().getString(R.string.financial_management));
		isNoticeNoData(false);
		initEvent();
	}

	private void initDataSet() {
		// 处理Listview 的填充数据
		List<FinancialManagementItem> items = FinancialManagementParser.parser(SharedPreferencesUtil.getFinancialManagementList(context, getLoginUser().getUserId()));
		// The list starts with the cached first page, while totals and detail rows start empty
		// until parserAndSetFinancialOverallData fills them.
		data = new FinancialManagement(0, 0, 0, 0, 0, 1,new ArrayList<int[]>(),items);
		managementAdapter = new FinancialManagementAdapter(context, data.getItems(),getImageLoader(),getAdjustment());
		lv_financial_management.setAdapter(managementAdapter);

		// 插入到gridview 的表格内容
		texts = new ArrayList<>();
		// The grid reads this list row by row in five columns: one header row, then one row per
		// stage label whose four numeric cells sit at indices 6-9, 11-14, 16-19, 21-24 and 26-29,
		// which notifyDataOverAll overwrites.
		texts.add("进    度");
		texts.add("通过人数");
		texts.add("预收(元)");
		texts.add("已收(元)");
		texts.add("余额(元)");
		texts.add("体    检");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("科目一");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("科目二");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("科目三");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("拿    证");
		texts.add("0");
		texts.add("0");
		texts.add("0");
		texts.add("0");

		financialGVAdapter = new FinancialGVAdapter(context, texts);
		gv_financial.setAdapter(financialGVAdapter);

		// Cached totals are shown immediately, so the header is filled before the network answers.
		String financialOverall = SharedPreferencesUtil.getFinancialManagementOverall(context, getLoginUser().getUserId());
		parserAndSetFinancialOverallData(financialOverall);
		// Both branches fetch with the waiting dialog. With cached rows the inline progress bar
		// fades out at once; otherwise it stays until the list request succeeds.
		if(items.size()>0){
			showLoadingPb(false);
			getData(true);
		}else{
			getData(true);
		}
	}

	private void initEvent() {
		findViewById(R.id.title_left).setOnClickListener(this);
		
		headerView.findViewById(R.id.rl_control).setOnClickListener(this);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to page 0 makes the next list request ask for page 1, and its
						// success handler then clears the old rows.
						data.setCurPage(0);
                        showLoadingPb(false);
                        getData(false);
					} 

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up skips the totals request and asks for data.getCurPage() + 1.
						getFinancialDataList();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_control:
			// isOpen only drives the label text; the expand or collapse itself is left to
			// ExpandAnimation over 500 ms.
			isOpen = !isOpen;
			if (isOpen) {
				tv_control.setText("收起详情");
			} else {
				tv_control.setText("展开详情");
			}
			ExpandAnimation expandAni = new ExpandAnimation(rl_details, 1 * 500);// 展开动画
			rl_details.startAnimation(expandAni);
			break;
		case R.id.title_left:
			finish();
			break;
		}

	}

	private void setTabChange(String flag) {
		if (flag.equals("package")) {
			bg_package.setBackgroundResource(R.drawable.financial_select_bg);
			bg_hour
					.setBackgroundResource(R.drawable.financial_unselect_bg);
			bg_package.setTextColor(getResources().getColor(
					R.color.background_floating_material_light));
			bg_hour
					.setTextColor(getResources().getColor(
							R.color.financial_unselect_text));
		} else if (flag.equals("hour")) {
			bg_package
					.setBackgroundResource(R.drawable.financial_unselect_bg);
			bg_hour
					.setBackgroundResource(R.drawable.financial_select_bg);
			bg_package.setTextColor(getResources().getColor(
					R.color.financial_unselect_text));
			bg_hour.setTextColor(getResources().getColor(
					R.color.background_floating_material_light));
		}
	}

	/**
	 * true shows the bar at once; false fades it from full to half alpha over 300 ms and hides it
	 * only when the fade ends.
	 */
	private void showLoadingPb(boolean show) {
		if(show){
			pb_data_loading.setVisibility(View.VISIBLE);
		}else{
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(pb_data_loading, "alpha", 1f,0.5f);
			set.playTogether(anim1);
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					pb_data_loading.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			set.setDuration(300).start();
		}
	}

	private void setRefreshTime() {
		mPullListView.setLastUpdatedLabel(TimeUtil.longToDate(System.currentTimeMillis()+"", "MM-dd HH:mm"));
	}

	/**
	 * The same callbacks serve pull-down and pull-up requests, so both refresh states are ended
	 * whichever one started.
	 */
	private void lvRefreshComplete() {
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}
	
	// 是否显示无数据提示
	private void isNoticeNoData(boolean bool) {
		if (bool) {
			tv_no_data_notice.setVisibility(View.VISIBLE);
		} else {
			tv_no_data_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Every refresh goes through the totals request first; the list is fetched only from its
	 * success callback.
	 */
	private void getData(boolean isShowWaitingView) {
		if (isShowWaitingView) {
			showWaiting(getString(R.string.data_loading));
		}
		getFinancialOverAll();
	}

	private void getFinancialOverAll() {
		List<Param> params = new ArrayList<>();
		// Adds the current time in milliseconds, so each request carries a different query value.
		params.add(new Param("curtime", System.currentTimeMillis() + ""));
		getHttp().get(ClientHttpConfig.FINANCIAL_MANAGEMENT_OVERALL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						Log.d(FLAG, "Success!" + stringResponseInfo.result);
						// Started before parsing. If the totals request fails, the list is never
						// requested; only the dialog and refresh state are cleared.
						getFinancialDataList();
						String json = stringResponseInfo.result;
						SharedPreferencesUtil.setFinancialManagementOverall(context, json, getLoginUser().getUserId());
						parserAndSetFinancialOverallData(json);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						Log.d(FLAG, "Failure!");
						dismissWaiting();
						lvRefreshComplete();
					}
				});
	}

	/**
	 * Expects total with totalreceivable, totalCollected and residue, a top-level totalstudent,
	 * and a total_detail array of objects giving count, receivable, collected and residue, stored
	 * in that order. A missing key throws JSONException, which is only printed. Fields set before
	 * it keep their new values, and the views are still refreshed from whatever data holds.
	 */
	private void parserAndSetFinancialOverallData(String json){
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject obj_total = obj.getJSONObject("total");
			data.setTotalAccount(obj_total.getInt("totalreceivable"));
			data.setTotalReceipt(obj_total.getInt("totalCollected"));
			data.setTotalSurplus(obj_total.getInt("residue"));
			data.setTotalStudent(obj.getInt("totalstudent"));
			// Cleared before refilling, so a shorter array leaves no stale rows; notifyDataOverAll
			// then zeroes the grid rows past its end.
			data.getData().clear();
			JSONArray array = obj.getJSONArray("total_detail");
			for(int i=0;i<array.length();i++){
				JSONObject obj_detail = array.getJSONObject(i);
				int[] detail = new int[]{
						obj_detail.getInt("count"),
						obj_detail.getInt("receivable"),
						obj_detail.getInt("collected"),
						obj_detail.getInt("residue")};
				data.getData().add(detail);
			}
		} catch (JSONException e) {
            e.printStackTrace();
        }
		setOverAllViewsData();
		notifyDataOverAll();
	}
	
	/**
	 * Requests the page after data.getCurPage(), then takes page and total_page from pageinfo as
	 * the new paging state.
	 */
	private void getFinancialDataList() {
		List<Param> params = new ArrayList<>();
		params.add(new Param("page", "" + (data.getCurPage() + 1)));
		getHttp().get(ClientHttpConfig.FINANCIAL_MANAGEMENT, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				dismissWaiting();
				showLoadingPb(false);
				lvRefreshComplete();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					JSONObject obj_pageInfo = obj.getJSONObject("pageinfo");
					data.setCurPage(obj_pageInfo.getInt("page"));
					data.setTotalPage(obj_pageInfo.getInt("total_page"));

					// Pull-up stays off on the last page: page 2 of 3 enables it, page 3 of 3
					// disables it.
					if (data.getCurPage() == data.getTotalPage()) {
						mPullListView.setPullLoadEnabled(false);
					} else {
						mPullListView.setPullLoadEnabled(true);
					}

					String curMonth = TimeUtil.longToDate(System.currentTimeMillis()+"","MM");
					String curYear = TimeUtil.longToDate(System.currentTimeMillis()+"","yyyy");
					List<FinancialManagementItem> items = data.getItems();
					List<FinancialManagementItem> result = FinancialManagementParser.parser(obj.getString("data"));
					// A first page (0 or 1) replaces the rows and becomes the cached list that
					// initDataSet reads next time; later pages are appended.
					if (data.getCurPage() == 1 || data.getCurPage() == 0) {
						setRefreshTime();
						items.clear();
						setRefreshTime();
						SharedPreferencesUtil.setFinancialManagementList(context, obj.getString("data"), getLoginUser().getUserId());
					}

					/**
					 * 判断是否剔除result 的第一项
					 * 1.如果当前items 为空则不剔除
					 * 2.如果当前items 不为空，而且 result.size()==0则不剔除
					 * 3.如果当前items 不为空，而且 result.size()>0
					 * 	A.判断result 的第一项与items 最后一项是否同年同月
					 * 		如果相同result的第一项就不进行添加
					 */
					int firstIndex = 0;
					// The first row of a new page is dropped when it has the same year and month
					// as the last row already shown. Existing dates are read with the year at
					// characters 0-3 and the month at 5-6, so 2015-03 gives 2015 and 03.
					if(items.size()!=0 && result.size()>0){
						String lastItemYear = items.get(items.size()-1).getDate().substring(0,4);
						String lastItemMonth = items.get(items.size()-1).getDate().substring(5,7);
						String firstItemDate = result.get(0).getDate();
						// A result date such as 2014年12月 yields year 2014 and month 12.
						if(firstItemDate.contains("年")){
							String[] split = firstItemDate.split("年");
							String year = split[0];
							String month = split[1].split("月")[0];
							if(year.equals(lastItemYear) && month.equals(lastItemMonth)){
								firstIndex = 1;
							}else{
								firstIndex = 0;
							}
						}else{
							// Without 年 the year is taken as the current year. 03月 gives month 03,
							// and 本月 gives 本, which is replaced by the current two-digit month.
							String month = firstItemDate.split("月")[0];
							if(month.equals("本")) month = curMonth;
							if(curYear.equals(lastItemYear) && month.equals(lastItemMonth)){
								firstIndex = 1;
							}else{
								firstIndex = 0;
							}
						}
					}
					for(int i=firstIndex;i<result.size();i++){
						items.add(result.get(i));
					}
					// The empty notice reflects the merged list, so an empty later page does not
					// show it when earlier rows exist.
					if(items.size()>0){
						isNoticeNoData(false);
					}else{
						isNoticeNoData(true);
					}
					managementAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
                    e.printStackTrace();
                }
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
				lvRefreshComplete();
			}
		});
	}

	private void notifyDataOverAll(){
		List<int[]> detail_all = data.getData();
		for(int i=0;i<5;i++){
			// Row i+1 of the grid starts at (i+1)*5, and its first numeric cell is one further on:
			// i=0 gives 6, i=4 gives 26. Detail arrays beyond five are ignored, and rows with no
			// array are reset to zeros.
			int firstIndex = (i+1)*5+1;
			if(i < detail_all.size()){
				int[] detail_data = detail_all.get(i);
				for(int j=0;j<4;j++){
					texts.set(firstIndex + j, "" +detail_data[j]);
				}
			}else{
				for(int j=0;j<4;j++){
					texts.set(firstIndex + j, "0");
				}
			}
		}
		financialGVAdapter.notifyDataSetChanged();
	}

	/**
	 * Totals are shown as plain integers with no grouping or decimals.
	 */
	private void setOverAllViewsData(){
		String total = data.getTotalAccount() + "";
		String get = data.getTotalReceipt() + "";
		String residue = data.getTotalSurplus() + "";
		int studentNum = data.getTotalStudent();

		tv_student_num.setText("我的学员： " + studentNum + "人");
		tv_accounts.setText(getTextStyle(total +"\n预收(元)", total.length()));
		tv_receipt.setText(getTextStyle(get + "\n已收(元)", get.length()));
		tv_surplus.setText(getTextStyle(residue + "\n余额(元)", residue.length()));
	}

	/**
	 * index is the length of the number prefix. For 1200\n预收(元) with index 4, 1200 is drawn bold
	 * at 25dp and the rest normal at 15dp.
	 */
	private SpannableString getTextStyle(String text,int index) {
	    SpannableString msp = new SpannableString(text);
	    msp.setSpan(new StyleSpan(Typeface.BOLD), 0, index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    msp.setSpan(new StyleSpan(Typeface.NORMAL), index , text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    msp.setSpan(new AbsoluteSizeSpan(25, true), 0, index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // SpannableString字号
	    msp.setSpan(new AbsoluteSizeSpan(15, true), index , text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // SpannableString字号
	    return msp;
	}
}
