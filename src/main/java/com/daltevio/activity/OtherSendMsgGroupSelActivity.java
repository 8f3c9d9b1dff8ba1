/*
 * Shows the logged-in user's students for one of six progress tabs, lets the user tick students,
 * and opens a messaging app addressed to their phone numbers. Tab counts come from
 * GET_ALL_STUDENT_INFO and are cached per user in SharedPreferences; onCreate paints them from
 * that cache before the network answers. Student rows are fetched page by page from
 * GET_MY_STUDENT_LIST into items, then rebuilt into sortItems, the pinyin-lettered models that the
 * adapter shows, the search filters and the side bar jumps through. Selection is kept on both the
 * sort model and its underlying item, and selectItems is recomputed from items after each change,
 * so tv_next reads it directly.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.OtherSendMessageGroupSelAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.OtherStudentAllinfo;
import com.daltevio.model.OtherStudentListInfo;
import com.daltevio.model.OtherStudentSortModel;
import com.daltevio.model.OtherStudentSubInfo;
import com.daltevio.model.OtherStudetInfo;
import com.daltevio.model.Param;
import com.daltevio.parser.OtherStudentAllinfoParser;
import com.daltevio.parser.OtherStudentInfoParser;
import com.daltevio.pullrefresh.PullToRefreshBase;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.COSToast;
import com.daltevio.widget.sortlist.CharacterParser;
import com.daltevio.widget.sortlist.PinyinComparator;
import com.daltevio.widget.sortlist.SideBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title, tab, select-all and next views, and as the item-click
 * listener for the student list; initEvent wires all of these.
 */
public class OtherSendMsgGroupSelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final int FG_CHANGE_SUBJECT = 1;
	public static final int FG_CLALL_PHONE = 0;

	private Context context;
	private LayoutInflater inflater;

	private TextView title_right;
	private TextView title_left;
	private TextView title_center;
	private TextView tv_no_data_notice;
	private ProgressBar pb_data_loading;
	private ListView lv_my_student;
	private PullToRefreshListView mPullListView;
	private TextView tv_all;
	private TextView tv_next;
	private SideBar sideBar;
	private TextView dialog;
	// 完成按钮
	private TextView tv_done;
	// 体检按钮
	private TextView tv_physical;
	// 科目一按钮
	private TextView tv_subject_one;
	// 科目二按钮
	private TextView tv_subject_two;
	// 科目三按钮
	private TextView tv_subject_three;
	// 科目四按钮
	private TextView tv_subject_four;
	// 搜索 EditText
	private EditText et_search;

	private OtherSendMessageGroupSelAdapter studentAdapter;

	private final String DONE = "完成";
	private final String PHYSICAL = "体检";
	private final String SUBJECT_ONE = "科目一";
	private final String SUBJECT_TWO = "科目二";
	private final String SUBJECT_THREE = "科目三";
	private final String SUBJECT_FOUR = "科目四";
	// 跟踪当前点击的选项卡
	private String currentSelTab = "";

	/**
	 * Tab ids in the order physical, subjects one to four, done; each is sent as the class
	 * parameter of the list request and used as the index of the highlighted tab in
	 * setSubjectView's color array.
	 */
	private final int PHY_ID = 0;
	private final int SUB_ONE = 1;
	private final int SUB_TWO = 2;
	private final int SUB_THREE = 3;
	private final int SUB_FOUR = 4;
	private final int SUB_DONE = 5;
	/**
	 * Starts on the physical tab; a tab click sets it before click() reloads.
	 */
	private int currentSelTabId = PHY_ID;

    //是否全选
    private boolean isAllSelected=false;

	/**
	 * Every student row received since the last first-page response, in server order; later pages
	 * are appended.
	 */
	private List<OtherStudentListInfo> items;
	/**
	 * Tab counts from the latest GET_ALL_STUDENT_INFO success; until then it is the empty object
	 * made in initDataSet, and click() repaints the tabs from it.
	 */
	private OtherStudentSubInfo info;
	/**
	 * Holds the paging state: the last page number received and the page total reported by the
	 * server.
	 */
	private OtherStudetInfo otherStudetInfo;

	private List<OtherStudentAllinfo> allinfos;
	private OtherStudentAllinfo allinfo;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Display models rebuilt from items on each list response, one per item, each pointing back to
	 * its item.
	 */
	private List<OtherStudentSortModel> sortItems;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;


	private Intent intent;

	/*用于存储选中的item*/
	private List<OtherStudentListInfo> selectItems;

	private final String FLAG = "OtherSendMsgGroupSelActivity";

	/**
	 * initViews must run before initDataSet, because initDataSet paints the tab views that
	 * initViews looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_send_msg_group_sel);
		initViews();
		initDataSet();
	}

	private void initViews() {
		context = this;
		inflater = getLayoutInflater();

		title_right = (TextView) findViewById(R.id.title_right);
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
		pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);
		mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
		// Pull-up loading starts enabled and is later switched by judgeLVCanLoadMore; scroll
		// loading stays off, so more rows come only from an explicit pull-up.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		// Row clicks, the adapter and the selector are set on this inner ListView, not on the
		// pull-to-refresh wrapper.
		lv_my_student = mPullListView.getRefreshableView();
		lv_my_student.setSelector(R.color.rgb_transparent);
		lv_my_student.setDivider(getResources().getDrawable(R.drawable.shape_divider));
		lv_my_student.setDividerHeight(1);
		lv_my_student.setVerticalScrollBarEnabled(false);
		lv_my_student.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_next = (TextView)findViewById(R.id.tv_next);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_physical = (TextView) findViewById(R.id.tv_physical);
		tv_subject_one = (TextView) findViewById(R.id.tv_subject_one);
		tv_subject_two = (TextView) findViewById(R.id.tv_subject_two);
		tv_subject_three = (TextView) findViewById(R.id.tv_subject_three);
		tv_subject_four = (TextView) findViewById(R.id.tv_subject_four);
		et_search = (EditText) findViewById(R.id.et_search);

		title_center.setText(getResources().getString(R.string.my_students));
		title_right.setText("添加学员");

        // The no-data notice stays hidden until a list response leaves zero rows.
        isNoticeNoData(false);

		initEvent();
	}



    private void initEvent() {

		title_right.setOnClickListener(this);
		title_left.setOnClickListener(this);

		et_search.addTextChangedListener(watcher);

		tv_done.setOnClickListener(this);
		tv_physical.setOnClickListener(this);
		tv_subject_one.setOnClickListener(this);
		tv_subject_two.setOnClickListener(this);
		tv_subject_three.setOnClickListener(this);
		tv_subject_four.setOnClickListener(this);
		lv_my_student.setOnItemClickListener(this);
		tv_all.setOnClickListener(this);
		tv_next.setOnClickListener(this);

		findViewById(R.id.title_left).setOnClickListener(this);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 0 makes the next request ask for page 1, and the first-page response then
				// replaces items instead of appending to it.
				otherStudetInfo.setPage(0);
				getStudentDataList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the stored last page, so the request asks for the page after it.
				getStudentDataList();
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke, so the list is refiltered from sortItems each time.
				filterData(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
				// The adapter maps the touched letter to the first row with that sort letter; -1
				// means there is no such row, and the list stays where it is.
				int position = studentAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					lv_my_student.setSelection(position);
				}
            }
        });
	}


	private TextWatcher watcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			String name = et_search.getText().toString();

		}
	};

	/**
	 * Tab counts are painted from the per-user cache right away, so the header shows numbers
	 * before getData's request returns; the local allinfo here is not the field of that name.
	 */
	private void initDataSet() {
		items = new ArrayList<OtherStudentListInfo>();
		selectItems = new ArrayList<OtherStudentListInfo>();
		otherStudetInfo = new OtherStudetInfo();

		sortItems = new ArrayList<OtherStudentSortModel>();
		info = new OtherStudentSubInfo();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		String json = SharedPreferencesUtil.getOtherStudentInfo(context,getLoginUser().getUserId());
		OtherStudentSubInfo allinfo = OtherStudentAllinfoParser.parser(json);
		setSubjectView(allinfo, currentSelTabId);
	}

	/**
	 * Runs after onCreate and on each return to this screen, for example from
	 * MyStudentAddActivity: it refreshes the counts, reloads the first page of the current tab and
	 * clears every selection.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
		otherStudetInfo.setPage(0);
		getStudentDataList();
		setAllUnSelected();

	}

    /*未选中全选按钮*/
	private void setAllUnSelected(){

        // True here means the icon is off and the next tv_all click will select all rows.
        isAllSelected=true;
        // Clears the flag on each sort model and copies it onto the item at the same index of
        // items; the loop runs over sortItems, so items needs at least as many entries.
        for(int i=0;i<sortItems.size();i++){
            OtherStudentSortModel model=sortItems.get(i);
			model.setIsSelected(false);
			items.get(i).setSelected(model.isSelected());
        }

        Drawable drawable=getResources().getDrawable(R.drawable.icon_sel_bg_off);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tv_all.setCompoundDrawables(drawable,null,null,null);

		// Recomputed from items rather than simply emptied, so it holds whatever items still
		// report as selected.
		selectItems.clear();
		for (int i=0;i<items.size();i++){
			OtherStudentListInfo item=items.get(i);
			if(item.isSelected()){
				selectItems.add(item);
			}
		}
    }

	/**
	 * Mirror of setAllUnSelected: isAllSelected becomes false so the next tv_all click clears,
	 * every model and its same-index item are marked, the icon turns on, and selectItems is
	 * rebuilt from the selected items.
	 */
	private void setAllSelected(){
		isAllSelected=false;
		for(int i=0;i<sortItems.size();i++){
			OtherStudentSortModel model=sortItems.get(i);
			model.setIsSelected(true);
			items.get(i).setSelected(model.isSelected());
		}

		Drawable drawable=getResources().getDrawable(R.drawable.icon_sel_bg_on);
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tv_all.setCompoundDrawables(drawable,null,null,null);

		selectItems.clear();
		for (int i=0;i<items.size();i++){
			OtherStudentListInfo item=items.get(i);
			if(item.isSelected()){
				selectItems.add(item);
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// A name matches when it contains the text or when its pinyin spelling starts with it;
		// neither test changes letter case.
		List<OtherStudentSortModel> filterDateList = new ArrayList<OtherStudentSortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// With empty text the list used is sortItems itself, so the sort below reorders
			// sortItems in place.
			filterDateList = sortItems;
		} else {
			filterDateList.clear();
			for (OtherStudentSortModel sortModel : sortItems) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The filtered list holds the same model objects as sortItems, so ticks made while
		// filtering stay on those models.
		studentAdapter.updateListView(filterDateList);
	}


	/**
	 * With isNotify true, sortItems is rebuilt from the whole items list; otherwise the new models
	 * would be appended to the old ones. The adapter is created on the first call only, and later
	 * calls just notify it.
	 */
	private void setListData(List<OtherStudentListInfo> items, boolean isNotify) {
		if(isNotify) {
			sortItems.clear();
		}
		addDataSource(items);
		if (studentAdapter == null) {
			studentAdapter = new OtherSendMessageGroupSelAdapter(context, getAdjustment(), sortItems);
			lv_my_student.setAdapter(studentAdapter);
		} else {
			studentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 为ListView填充数据
	 *
	 * @param items
	 */
	private void addDataSource(List<OtherStudentListInfo> items) {
		// Each model copies name, phone and uid from its item and keeps the item itself, which
		// onItemClick uses to mirror the selection.
		for (OtherStudentListInfo item : items) {
			OtherStudentSortModel sortModel = new OtherStudentSortModel();
			sortModel.setName(item.getReal_name());
			sortModel.setPhone(item.getPhone());
			sortModel.setSid(item.getUid());
			sortModel.setStudentInfoItem(item);
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(item.getReal_name()).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortItems.add(sortModel);
		}
	}


	/**
	 * Fetches the per-tab counts with no parameters; on success the data string is cached under
	 * the user id, parsed into info and painted with the current highlight, and any exception is
	 * only printed.
	 */
	private void getData() {
		List<Param> params = new ArrayList<Param>();

		getHttp().get(ClientHttpConfig.GET_ALL_STUDENT_INFO, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					String json = obj.getString("data");
					SharedPreferencesUtil.setOtherStudentInfo(context,json,getLoginUser().getUserId());
					info = OtherStudentAllinfoParser.parser(json);
					setSubjectView(info,currentSelTabId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				OtherSendMsgGroupSelActivity.this.dismissWaiting();
			}
		});
	}

	/**
	 * 从后台获取列表数据
	 */
	private void getStudentDataList() {
		// Shows the waiting dialog; both callbacks dismiss it.
		showWaiting("");
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("class",currentSelTabId + ""));
		// The server page is one-based; the stored page is the last page received, so page 0
		// (after a pull-down, a tab change or a resume) requests page 1.
		params.add(new Param("page",(otherStudetInfo.getPage() + 1) + ""));
		getHttp().get(ClientHttpConfig.GET_MY_STUDENT_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				OtherSendMsgGroupSelActivity.this.dismissWaiting();
				// Refresh headers are closed before parsing, so a bad body still ends the pull
				// gesture.
				lvRefreshComplete();
				// Only a successful response fades the progress bar out.
				showLoadingPb(false);
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// Only error_no 1 is handled; any other value leaves the list and paging
					// unchanged.
					if (obj.getInt("error_no") == 1) {
						JSONObject jsonObject = obj.getJSONObject("data");
						String json = jsonObject.getString("list");
						// The page stored here is the one the next pull-up adds one to.
						otherStudetInfo.setPage(jsonObject.getInt("page"));
						otherStudetInfo.setPagetotal(jsonObject.getInt("pagetotal"));
						List<OtherStudentListInfo> result = OtherStudentInfoParser.parser(json);
						// A first-page response, numbered 0 or 1, replaces the list, and any later
						// page is appended; page 2 arriving after page 1 adds its rows after the
						// first page's rows.
						if (otherStudetInfo.getPage() == 0 || otherStudetInfo.getPage() == 1) {
							items.clear();
						}
						for (int i = 0; i < result.size(); i++) {

							items.add(result.get(i));
						}

                        if(items.size()>0){
                            isNoticeNoData(false);
                        } else {
                            isNoticeNoData(true);
                        }

						// Must follow the page update above so the comparison uses this response's
						// numbers.
						judgeLVCanLoadMore();

						// Rebuilds sortItems from all of items, not just this page.
						setListData(items, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				OtherSendMsgGroupSelActivity.this.dismissWaiting();
				lvRefreshComplete();
			}
		});
	}

	/**
	 * 判断是否可以继续加载更多
	 */
	private void judgeLVCanLoadMore() {
		// Pull-up is turned off once the last received page equals the total; page 3 of pagetotal
		// 3 disables it, while page 2 of 3 keeps it on.
		if (otherStudetInfo.getPage() == otherStudetInfo.getPagetotal()) {
			mPullListView.setPullLoadEnabled(false);
		} else {
			mPullListView.setPullLoadEnabled(true);
		}
	}

	/*加载进度条*/
	private void showLoadingPb(boolean show) {
		if (show) {
			pb_data_loading.setVisibility(View.VISIBLE);
		} else {
			// Hiding fades the bar from full to half opacity over 300 ms and sets it GONE when the
			// fade ends.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(pb_data_loading, "alpha", 1f, 0.5f));
			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					pb_data_loading.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});
			set.setDuration(300).start();
		}
	}

	/**
	 * ListView刷新头部和底部Complete方法
	 */
	private void lvRefreshComplete() {
		// Both are completed because the same callbacks serve pull-down and pull-up requests.
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}

	/**
	 * 无数据暂无记录显示 与隐藏
	 *
	 * @param isNotice
	 */
	private void isNoticeNoData(boolean isNotice) {
		if (isNotice) {
			tv_no_data_notice.setVisibility(View.VISIBLE);
		} else {
			tv_no_data_notice.setVisibility(View.GONE);
		}
	}

    /*设置科目导航栏数据*/
	private void setSubjectView(OtherStudentSubInfo allinfo, int selPosition) {
		// Each tab shows its label, a line break and its count, and only the tab whose index
		// equals selPosition is highlighted; selPosition 2 colors tv_subject_two blue and the
		// other five dark grey.
		int[] color = this.getColorArray(6, selPosition, Color.rgb(85, 85, 85));
		tv_physical.setText(getTextStyleTwo(PHYSICAL + "\n" + allinfo.getSubPhy(), PHYSICAL.length(), color[0]));
		tv_subject_one.setText(getTextStyleTwo(SUBJECT_ONE + "\n" + allinfo.getSubOne(), SUBJECT_ONE.length(), color[1]));
		tv_subject_two.setText(getTextStyleTwo(SUBJECT_TWO + "\n" + allinfo.getSubTwo(), SUBJECT_TWO.length(), color[2]));
		tv_subject_three.setText(getTextStyleTwo(SUBJECT_THREE + "\n" + allinfo.getSubThere(), SUBJECT_THREE.length(), color[3]));
		tv_subject_four.setText(getTextStyleTwo(SUBJECT_FOUR + "\n" + allinfo.getSubFour(), SUBJECT_FOUR.length(), color[4]));
		tv_done.setText(getTextStyleTwo(DONE + "\n" + allinfo.getSubDone(), DONE.length(), color[5]));
	}

	/**
	 * A negative selPosition gives every entry a lighter grey; otherwise the entry at selPosition
	 * gets the highlight blue and the rest get defaultColor, and a selPosition of size or more
	 * highlights nothing.
	 */
	private int[] getColorArray(int size, int selPosition, int defaultColor) {
		int[] color = new int[size];
		for (int i = 0; i < color.length; i++) {
			if (selPosition < 0) {
				color[i] = Color.rgb(153, 153, 153);
			} else {
				if (i == selPosition) {
					color[i] = Color.rgb(38, 100, 200);
				} else {
					color[i] = defaultColor;
				}
			}

		}
		return color;
	}

    /*TextView改变字体大小，颜色及样式*/
	private SpannableString getTextStyleTwo(String text, int index, int color) {
		// index splits the text: the label before it is normal at 15 dp, everything from index on,
		// including the line break and count, is bold at 22 dp, and one color covers the whole
		// string. For 科目一\n12 with index 3, the three label characters are small and \n12 is large
		// and bold.
		SpannableString msp = new SpannableString(text);
		msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new StyleSpan(Typeface.BOLD), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(15, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(22, true), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	/**
	 * Toggles the tapped row, mirrors the flag onto its student item, then refreshes the
	 * select-all icon, the list and selectItems.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header count is subtracted to get the row shown, which may be filtered by the search;
		// the row's model carries the student behind it.
		OtherStudentSortModel model= (OtherStudentSortModel) studentAdapter.getItem(position - lv_my_student.getHeaderViewsCount());
		model.setIsSelected(!model.isSelected());
		model.getStudentInfoItem().setSelected(model.isSelected());

		// The first unselected item found switches the select-all icon off and stops the scan.
		for(int i=0;i<items.size();i++){
			if(!items.get(i).isSelected()){
				Drawable drawable=getResources().getDrawable(R.drawable.icon_sel_bg_off);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				tv_all.setCompoundDrawables(drawable,null,null,null);
				break;
			}
		}

		studentAdapter.notifyDataSetChanged();
		// Rebuilt in items order, so the recipient order never depends on the order rows were
		// tapped.
		selectItems.clear();
        for (int i=0;i<items.size();i++) {
            OtherStudentListInfo item = items.get(i);
            if (item.isSelected()) {
                selectItems.add(item);
            }
        }

	}

	@Override
	public void onClick(View v) {
		// Every click hides the keyboard first, whichever view sent it.
		dismissKeyBoard(et_search);
		switch (v.getId()) {

			case R.id.tv_next:
				// With nothing ticked, only a toast is shown.
				if(selectItems.size()==0){
					COSToast.showNormalToast(context,"请选择学员");

				}else {
					StringBuffer buffer=new StringBuffer();
					// Joins the phones with semicolons, with none after the last; every entry here
					// is selected, so the separator depends only on position. For three phones A,
					// B, C the result is A;B;C.
					for(int i=0;i<selectItems.size();i++){
						if(selectItems.get(i).isSelected()&&i!=selectItems.size()-1){
							buffer.append(selectItems.get(i).getPhone()+";");
						}else {
							buffer.append(selectItems.get(i).getPhone());
						}
					}
					// An smsto URI with ACTION_SENDTO opens a messaging app with these recipients
					// and the empty body set below.
					Uri smsToUri = Uri.parse("smsto:"+buffer);
					Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );
					intent. putExtra( "sms_body", "");
					startActivity( intent );
				}
				break;

            case R.id.tv_all:
                // isAllSelected true means the icon is off, so this click selects every row; the
                // other branch clears them.
                if(isAllSelected){
                    setAllSelected();
                }else {
                    setAllUnSelected();
                }
                studentAdapter.notifyDataSetChanged();
                break;
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				// The current tab id is passed on to the add screen.
				intent = new Intent(context, MyStudentAddActivity.class);
				intent.putExtra("currentSelTabId",currentSelTabId);
				startActivity(intent);
				break;

			case R.id.tv_physical:
				// Switching tabs drops every selection before the tab id changes and the list
				// reloads.
				setAllUnSelected();
				currentSelTabId = PHY_ID;
				click(PHYSICAL);
				break;

			case R.id.tv_subject_one:
				setAllUnSelected();
				currentSelTabId = SUB_ONE;
				click(SUBJECT_ONE);
				break;

			case R.id.tv_subject_two:
				setAllUnSelected();
				currentSelTabId = SUB_TWO;
				click(SUBJECT_TWO);
				break;

			case R.id.tv_subject_three:
				setAllUnSelected();
				currentSelTabId = SUB_THREE;
				click(SUBJECT_THREE);
				break;

			case R.id.tv_subject_four:
				setAllUnSelected();
				currentSelTabId = SUB_FOUR;
				click(SUBJECT_FOUR);
				break;

			case R.id.tv_done:
				setAllUnSelected();
				currentSelTabId = SUB_DONE;
				click(DONE);
				break;
		}
	}

	/**
	 * Reloads only when type differs from currentSelTab: the header is repainted from info with
	 * the new highlight, paging restarts at 0, and items is emptied before the first page of the
	 * new tab is requested.
	 */
	private void click(String type) {
		if(!currentSelTab.equals(type)){
			setSubjectView(info,currentSelTabId);
			otherStudetInfo.setPage(0);
			items.clear();
			getStudentDataList();


		}else{
			return;
		}
	}
}
