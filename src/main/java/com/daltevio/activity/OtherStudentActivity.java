/*
 * Lists the logged-in user's students for one of six stage tabs, with a head count on each tab,
 * pinyin letter indexing, live search and pull-to-refresh paging. onCreate builds the views and
 * draws counts from a per-user cache in SharedPreferences. onResume then fetches fresh counts
 * through getData and the first page of the list through getStudentDataList. Loaded rows build up
 * in items and are turned into sortItems for the adapter, and filterData hands a filtered, sorted
 * view of sortItems to that adapter. Rows talk back through mHandler to dial a phone or open a
 * move popup, whose choice changeStudentSubject sends before counts and list reload.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.ClassChangeAdapter;
import com.daltevio.adapter.OtherStudentAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.OtherStudentAllinfo;
import com.daltevio.model.OtherStudentListInfo;
import com.daltevio.model.OtherStudentSortModel;
import com.daltevio.model.OtherStudentSubInfo;
import com.daltevio.model.OtherStudetInfo;
import com.daltevio.model.Param;
import com.daltevio.model.SelPickerItem;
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
import com.lidroid.xutils.http.RequestParams;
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

public class OtherStudentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private Intent intent;
	private LayoutInflater inflater;
	private TextView title_center;
	private TextView title_left;

	private TextView title_right;
	/**
	 * Six picker choices for the move popup; each alias "0" to "5" is the same number as the
	 * matching tab id and is sent as the "class" value.
	 */
	private List<SelPickerItem> selectItems;
	private ProgressBar pb_data_loading;
	private TextView tv_no_data_notice;
	private ListView listView;
	/**
	 * Raw rows for the current tab across every page loaded so far; cleared when a page 0 or 1
	 * reply arrives or a new tab is chosen.
	 */
	private List<OtherStudentListInfo> items;

	private ClassChangeAdapter changeAdapter;
	private PopupWindow classPopupWindow;
	private View classView;
	private PullToRefreshListView mPullListView;// 上下拉刷新的listview
	private ListView lv_my_student;
	/**
	 * Display models built from items; the same list is passed to the adapter when it is first
	 * created, and setListData refills it in place.
	 */
	private List<OtherStudentSortModel> sortItems;
	private OtherStudentAdapter studentAdapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Paging state: page is the last page number the server returned (0 before any or after a
	 * reset), pagetotal the count it reported.
	 */
	private OtherStudetInfo otherStudetInfo;
	private OtherStudentAllinfo allinfo;
	private List<OtherStudentAllinfo> allinfos;
	private TextView tv_done;
	private TextView tv_physical;
	private TextView tv_subject_one;
	private TextView tv_subject_two;
	private TextView tv_subject_three;
	private TextView tv_subject_four;
	private EditText et_search;
	/**
	 * Tab labels handed to click, where they are compared with currentSelTab and logged.
	 */
	private final String DONE = "拿证";
	private final String PHYSICAL = "体检";
	private final String SUBJECT_ONE = "科一";
	private final String SUBJECT_TWO = "科二";
	private final String SUBJECT_THREE = "科三";
	private final String SUBJECT_FOUR = "科四";
	private String currentSelTab = "";
	private final int PHY_ID = 0;// 体检
	private final int SUB_ONE = 1;// 科一
	private final int SUB_TWO = 2;// 科二
	private final int SUB_THREE = 3;// 科三
	private final int SUB_FOUR = 4;// 科四
	private final int SUB_DONE = 5;// 拿证
	/**
	 * Selected tab, 0 to 5; used as the highlight index in setSubjectView, the "class" query value
	 * and the extra passed to the add and message screens.
	 */
	private int currentSelTabId = PHY_ID;
	/**
	 * Student id taken from the adapter's FG_CHANGE_SUBJECT message and read when a popup choice
	 * is made.
	 */
	private int changeSid;
	/**
	 * Alias of the chosen target tab, "0" to "5", sent as "class" and parsed back into
	 * currentSelTabId after a successful move.
	 */
	private String changeSub;
	/**
	 * Latest counts parsed from the server in getData; it starts as a freshly built model, and
	 * click redraws the tabs from it.
	 */
	private OtherStudentSubInfo info;
	private final String FLAG = "OtherStudentActivity";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_other_student);

		// initViews must run before initDataSet, which draws counts into the tab views found here.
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
		// 恢复设置上下拉刷新
		mPullListView.setPullLoadEnabled(true);// 设置是否可以上拉刷新.
		mPullListView.setScrollLoadEnabled(false);// 设置是否自动加载
		mPullListView.setPullRefreshEnabled(true);// 设置是否可以下拉刷新.
		// The inner ListView; the adapter, item clicks and side-bar scrolling all go to it, not to
		// the pull wrapper.
		lv_my_student = mPullListView.getRefreshableView();// 获取到ListView对象
		// 设置listview样式
		lv_my_student.setSelector(R.color.rgb_transparent);
		lv_my_student.setDivider(getResources().getDrawable(R.drawable.shape_divider));
		lv_my_student.setDividerHeight(1);
		lv_my_student.setVerticalScrollBarEnabled(false);
		lv_my_student.setOverScrollMode(View.OVER_SCROLL_NEVER);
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

		// Inflated once and reused by every popup built in initPopupChange.
		classView = getLayoutInflater().inflate(R.layout.class_change_popup, null);

		title_center.setText(getResources().getString(R.string.my_students));
		title_right.setText("添加学员");
		isNoticeNoData(false);// 初始时先不显示暂无数据提示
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
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.tv_send_message).setOnClickListener(this);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 0 makes the next request ask for page 1, and that reply clears items before
				// adding.
				otherStudetInfo.setPage(0);
				getStudentDataList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps the stored page, so the request asks for the next one and its rows are
				// appended.
				getStudentDataList();
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including deleting down to empty, which restores the full
				// list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = studentAdapter == null ? -1 : studentAdapter.getPositionForSection(s.charAt(0));
				// -1 comes before the first list arrives, or from the adapter when no student has
				// that index letter, so the list only scrolls when there is a match.
				if (position != -1) {
					lv_my_student.setSelection(position);
				}
			}
		});

	}

	private void initDataSet() {
		selectItems = new ArrayList<SelPickerItem>();
		items = new ArrayList<OtherStudentListInfo>();
		otherStudetInfo = new OtherStudetInfo();
		sortItems = new ArrayList<OtherStudentSortModel>();
		info = new OtherStudentSubInfo();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		// Draws the last cached counts at once, before the network reply in getData replaces them.
		String json = SharedPreferencesUtil.getOtherStudentInfo(context, getLoginUser().getUserId());
		OtherStudentSubInfo allinfo = OtherStudentAllinfoParser.parser(json);
		// currentSelTabId is still PHY_ID here, so the physical-exam tab starts highlighted.
		setSubjectView(allinfo, currentSelTabId);
		selectItems.add(new SelPickerItem("体检", "0"));
		selectItems.add(new SelPickerItem("科目一", "1"));
		selectItems.add(new SelPickerItem("科目二", "2"));
		selectItems.add(new SelPickerItem("科目三", "3"));
		selectItems.add(new SelPickerItem("科目四", "4"));
		selectItems.add(new SelPickerItem("拿证", "5"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume, including a return from the add or detail screens, refetches counts and
		// restarts the list from page 1.
		getData();
		otherStudetInfo.setPage(0);
		getStudentDataList();

	}

	private void showPopup(View v) {

		// Acts as a toggle: a showing popup is dismissed, otherwise a new one is built and shown.
		if (classPopupWindow != null && classPopupWindow.isShowing()) {
			classPopupWindow.dismiss();
		} else {
			initPopupChange(v);
			// Offsets are in pixels from the anchor's bottom-left corner: 240 to the left and 300
			// down.
			classPopupWindow.showAsDropDown(v, -240, 300);

		}
	}

	private void initPopupChange(View v) {
		// 设置事件、数据等等
		listView = (ListView) classView.findViewById(R.id.class_select_list);
		// Sized from the title button: e.g. a 100 by 40 px button gives a 120 by 240 px popup.
		classPopupWindow = new PopupWindow(classView, title_right.getWidth() * 6 / 5, title_right.getHeight() * 6);
		classPopupWindow.setFocusable(true);
		classPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		changeAdapter = new ClassChangeAdapter(context, selectItems);
		listView.setAdapter(changeAdapter);
		// Measuring with unspecified specs lays out the rows before the popup is shown.
		listView.measure(0, 0);// 测量列表尺寸
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (classPopupWindow != null) {
					classPopupWindow.dismiss();
				}
				// position indexes selectItems directly, so the alias is the target tab id as
				// text.
				changeSub = selectItems.get(position).getItemAlias();
				// Uses the sid stored when the row's message arrived.
				changeStudentSubject(changeSid);

			}
		});

	}

	/**
	 * @param isNotify
	 *            需要重新设置数据源的话传true，否则就只是adpater刷新一下数据
	 */
	private void setListData(List<OtherStudentListInfo> items, boolean isNotify) {

		// True drops all display models so addDataSource rebuilds them from the full items list;
		// without it every row already shown would be added a second time.
		if (isNotify) {
			sortItems.clear();
		}
		addDataSource(items);
		if (studentAdapter == null) {
			// Built on the first reply only; later replies reuse it and just notify.
			studentAdapter = new OtherStudentAdapter(context, getAdjustment(), sortItems, mHandler);
			lv_my_student.setAdapter(studentAdapter);
		} else {
			studentAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 简体汉字源转成拼音结果封装
	 * 
	 * @param items
	 */
	private void addDataSource(List<OtherStudentListInfo> items) {

		// An empty list adds nothing, leaving sortItems as it was after the clear.
		for (OtherStudentListInfo item : items) {

			OtherStudentSortModel sortModel = new OtherStudentSortModel();
			sortModel.setName(item.getReal_name());
			sortModel.setPhone(item.getPhone());
			sortModel.setSid(item.getUid());
			// 汉字转换成拼音
			String str = characterParser.getSelling(item.getReal_name());
			// Takes the first pinyin letter, e.g. "zhang" gives "Z"; an empty pinyin string would
			// make substring throw StringIndexOutOfBoundsException.
			String sortString = str.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortItems.add(sortModel);
		}
	}

	private void getData() {

		List<Param> params = new ArrayList<Param>();
		// Sends no parameters; counts for all six tabs arrive in one reply.
		getHttp().get(ClientHttpConfig.GET_ALL_STUDENT_INFO, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// The "data" value is kept as raw text so the same string can be cached and
					// parsed; a missing key or bad JSON is caught below and the counts stay as
					// they were.
					String data = obj.getString("data");
					SharedPreferencesUtil.setOtherStudentInfo(context, data, getLoginUser().getUserId());
					info=OtherStudentAllinfoParser.parser(data);
					// Redraws with the current tab highlighted, which may have changed while the
					// request ran.
					setSubjectView(info, currentSelTabId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});

	}

	/**
	 * 获取学员数据列表
	 */
	private void getStudentDataList() {

		// Both the success and failure callbacks dismiss this.
		showWaiting("");
		List<Param> params = new ArrayList<Param>();
		// The tab id 0 to 5 serves as the server's class.
		params.add(new Param("class", "" + currentSelTabId));
		// 当前请求数据为otherStudetInfo.getPage()+1,如果是刷新则page为0
		params.add(new Param("page", "" + (otherStudetInfo.getPage() + 1)));
		// 添加时间戳刷新数据
		params.add(new Param("flag", "" + System.currentTimeMillis()));
		getHttp().get(ClientHttpConfig.GET_MY_STUDENT_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				// 请求成功

				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				dismissWaiting();
				// Ends whichever pull gesture started the request; both calls are made because the
				// same request serves pull-down and pull-up.
				lvRefreshComplete();
				showLoadingPb(false);
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);

					// Only error_no 1 counts as success; any other value leaves items and the list
					// untouched.
					if (obj.getInt("error_no") == 1) {

						JSONObject jsonObject = obj.getJSONObject("data");
						String json = jsonObject.getString("list");
						// 设置请求到的page
						otherStudetInfo.setPage(jsonObject.getInt("page"));
						otherStudetInfo.setPagetotal(jsonObject.getInt("pagetotal"));
						List<OtherStudentListInfo> result = OtherStudentInfoParser.parser(json);
						/*
						 * 1、如果当前页为第一页，则清空原数据，重新添加数据 2、如果当前为第n页，则在原有数据上添加数据
						 */
						if (otherStudetInfo.getPage() == 0 || otherStudetInfo.getPage() == 1) {
							// E.g. the reply to a page 1 request clears items, while page 3 is
							// appended after pages 1 and 2.
							items.clear();
						}
						for (int i = 0; i < result.size(); i++) {
							items.add( result.get(i));
						}
						// 刷新并设置数据
						if (items.size() > 0) {
							isNoticeNoData(false);

						} else {
							isNoticeNoData(true);
						}
						// Must follow setPage and setPagetotal so it compares this reply's
						// numbers.
						judgeLVCanLoadMore();// 判断是否可以加载更多
						// Rebuilds sortItems from all of items, which holds every page loaded, so
						// an appended page needs no separate merge.
						setListData(items, true);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// 请求失败
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
				lvRefreshComplete();

			}
		});

	}

	/**
	 * 判断lv是否可以外加载更多
	 */
	private void judgeLVCanLoadMore() {
		// Pull-up is turned off once the returned page equals pagetotal, e.g. page 3 of 3, and
		// back on for any other pair.
		if (otherStudetInfo.getPage() == otherStudetInfo.getPagetotal()) {
			mPullListView.setPullLoadEnabled(false);
		} else {
			mPullListView.setPullLoadEnabled(true);
		}

	}

	private void showLoadingPb(boolean isShow) {
		if (isShow) {
			pb_data_loading.setVisibility(View.VISIBLE);
		} else {
			// Fades to half opacity over 300 ms, then hides the bar in onAnimationEnd.
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator alpha = ObjectAnimator.ofFloat(pb_data_loading, "alpha", 1f, 0.5f);
			set.playTogether(alpha);
			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					pb_data_loading.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			set.setDuration(300).start();
		}
	}

	private void lvRefreshComplete() {
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}

	/**
	 * Builds one color per tab. A negative selPosition greys every entry (153,153,153); otherwise
	 * the selected index gets blue (38,100,200) and the rest defaultColor, e.g. size 6 and
	 * selPosition 2 give blue only at index 2.
	 */
	private int[] getColorArray(int size, int selPosition, int defaultColor) {
		int color[] = new int[size];
		for (int i = 0; i < color.length; i++) {
			if (selPosition < 0) {
				// 设置前先重设背景色为默认色
				color[i] = Color.rgb(153, 153, 153);
			} else {
				// 当前选中color选中色，否则为默认色值
				if (i == selPosition) {
					color[i] = Color.rgb(38, 100, 200);
				} else {
					color[i] = defaultColor;
				}
			}
		}
		return color;
	}

	/**
	 * 设置体检、科一至科四、拿证各科目的人数显示
	 */
	private void setSubjectView(OtherStudentSubInfo allinfo, int selPosition) {
		// Six entries in tab id order, from physical exam at 0 to licence at 5, matching the order
		// of the calls below.
		final int color[] = getColorArray(6, selPosition, Color.rgb(85, 85, 85));
		// The label length marks the split: for "体检\n12" with index 2, the label is styled small
		// and the newline and count large.
		tv_physical.setText(getTextStyleTwo(("体检" + "\n" + allinfo.getSubPhy()), "体检".length(), color[0])); // 体检
		tv_subject_one.setText(getTextStyleTwo(("科一" + "\n" + allinfo.getSubOne()), "科一".length(), color[1])); // 科目一
		tv_subject_two.setText(getTextStyleTwo(("科二" + "\n" + allinfo.getSubTwo()), "科二".length(), color[2]));// 科目二
		tv_subject_three.setText(getTextStyleTwo(("科三" + "\n" + allinfo.getSubThere()), "科三".length(), color[3]));// 科目三
		tv_subject_four
				.setText(getTextStyleTwo(("科四" + "\n" + allinfo.getSubFour()), "科四".length(), color[4]));// 科目四
		tv_done.setText(getTextStyleTwo(("拿证" + "\n" + allinfo.getSubDone()), "拿证".length(), color[5]));// 拿证
	}

	/**
	 * Reads the search text after each change but does not act on it; filtering is done by the
	 * listener added in initEvent.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = et_search.getText().toString();

		}
	};

	/**
	 * 搜索框实时搜索匹配
	 */
	private void filterData(String filterStr) {
		List<OtherStudentSortModel> filterDateList = new ArrayList<OtherStudentSortModel>();

		// Null or empty text shows every student.
		if (TextUtils.isEmpty(filterStr)) {
			// This is sortItems itself, so the sort below reorders the list the adapter was
			// created with.
			filterDateList = sortItems;
		} else {
			filterDateList.clear();
			for (OtherStudentSortModel sortModel : sortItems) {
				String name = sortModel.getName();
				// A row matches if the raw name contains the text or its pinyin starts with it,
				// e.g. typing one character of the name or its leading pinyin letters.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Before the first list arrives there is no adapter and nothing to filter.
		if (studentAdapter != null) {
			studentAdapter.updateListView(filterDateList);
		}
	}

	/**
	 * True shows the no-data notice, false hides it.
	 */
	private void isNoticeNoData(boolean isHasNo) {
		if (isHasNo) {
			tv_no_data_notice.setVisibility(View.VISIBLE);
		} else {
			tv_no_data_notice.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent(context, MyStudentInfoActivity.class);
		// Header views come before the data rows, so they are subtracted to get the index of the
		// row shown, which may be filtered by the search.
		intent.putExtra("studentInfo", ((OtherStudentSortModel) studentAdapter.getItem(position - lv_my_student.getHeaderViewsCount())).getSid());
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		// Every click closes the search keyboard first, whichever view was tapped.
		dismissKeyBoard(et_search);
		switch (v.getId()) {

		case R.id.tv_send_message:
			intent = new Intent(context, SendMessageNoticeActivity.class);
			// Passes the current tab id, 0 to 5, to the next screen.
			intent.putExtra("currentSelTabId", currentSelTabId);
			startActivity(intent);
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:// 添加
			intent = new Intent(context, MyStudentAddActivity.class);
			intent.putExtra("currentSelTabId", currentSelTabId);
			startActivity(intent);
			break;
		case R.id.tv_done:// 拿证
			// The tab id is set before click so that the highlight and the request both use the
			// new tab.
			currentSelTabId = SUB_DONE;
			click(DONE);
			break;
		case R.id.tv_physical:// 体检
			currentSelTabId = PHY_ID;
			click(PHYSICAL);
			break;
		case R.id.tv_subject_one:// 科一
			currentSelTabId = SUB_ONE;
			click(SUBJECT_ONE);
			break;
		case R.id.tv_subject_two:// 科二
			currentSelTabId = SUB_TWO;
			click(SUBJECT_TWO);
			break;
		case R.id.tv_subject_three:// 科三
			currentSelTabId = SUB_THREE;
			click(SUBJECT_THREE);
			break;
		case R.id.tv_subject_four:// 科四
			currentSelTabId = SUB_FOUR;
			click(SUBJECT_FOUR);
			break;
		default:
			break;

		}

	}

	/**
	 * Receives row actions from OtherStudentAdapter, which is given this handler at creation;
	 * created with the activity, it handles messages on the main thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FG_CHANGE_SUBJECT:// 更改科目号
				// msg.obj must be an Integer student id; anything else throws ClassCastException.
				changeSid = (Integer) msg.obj;
				// Anchors the popup under the title button.
				showPopup(title_right);
				break;
			case FG_CLALL_PHONE:// 拨打电话
				String phone = (String) msg.obj;
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				OtherStudentActivity.this.startActivity(intent);
				break;
			}
		}

	};

	/**
	 * Switches the list to the tab already stored in currentSelTabId: redraws counts from info
	 * with the new highlight, resets paging and clears rows so the old tab's rows never mix with
	 * the new tab's first page.
	 */
	private void click(String curSel) {
		if (!currentSelTab.equals(curSel)) {
			setSubjectView(info, currentSelTabId);// 更新科目总和显示
			otherStudetInfo.setPage(0);// 每次跳转到新科目都需要重新加载数据，所以下标这里归0，更新0-otherStudetInfo.getPage();以获取到新页数据
			items.clear();// 新科目理应获取到新数据
			getStudentDataList();
			Log.d("tag", curSel);
		}
	}

	/**
	 * Message codes for mHandler's what field; public so other classes can send them.
	 */
	public static final int FG_CLALL_PHONE = 0;
	public static final int FG_CHANGE_SUBJECT = 1;

	/**
	 * Same split as getTextStyleTwo but reversed: bold 28 dip before index, normal 16 dip after,
	 * with one color across the text.
	 */
	private SpannableString getTextStyleOne(String text, int index, int color) {
		SpannableString msp = new SpannableString(text);

		msp.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 加粗
		msp.setSpan(new StyleSpan(Typeface.NORMAL), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 不加粗

		msp.setSpan(new AbsoluteSizeSpan(28, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置绝对大小
		msp.setSpan(new AbsoluteSizeSpan(16, true), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置绝对大小

		msp.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	/**
	 * Splits text at index: the label before it is normal at 15 dip, the rest bold at 22 dip; the
	 * true argument makes the sizes device-independent. One color covers the whole text.
	 */
	private SpannableString getTextStyleTwo(String text, int index, int color) {
		SpannableString msp = new SpannableString(text);
		msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 不加粗
		msp.setSpan(new StyleSpan(Typeface.BOLD), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 加粗
		msp.setSpan(new AbsoluteSizeSpan(15, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置绝对大小
		msp.setSpan(new AbsoluteSizeSpan(22, true), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置绝对大小

		msp.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	/**
	 * 
	 * 进行换科目的请求
	 * 
	 * @param sid
	 *            要换科目的学员id
	 */
	private void changeStudentSubject(int sid) {

		showWaiting("");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", "" + getLoginUser().getUserId());
		params.addQueryStringParameter("sid", "" + sid);
		// The alias chosen in the popup, "0" to "5".
		params.addQueryStringParameter("class", changeSub);
		params.addQueryStringParameter("flag", "" + System.currentTimeMillis());
		getHttp().get(ClientHttpConfig.CHANGE_STUDENT_SUBJECT, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				// 请求成功
				Log.d(FLAG, "Success!" + stringResponseInfo.result);
				dismissWaiting();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// error_no 1 means the move succeeded; otherwise the server's msg is shown and
					// nothing reloads.
					if (obj.getInt("error_no") == 1) {
						//转学科成功，则需要刷新各科人数，及当前科目列表，已经其对应页数重置为0
						getData();
						otherStudetInfo.setPage(0);
						// Switches to the target tab, e.g. a move to "3" shows subject three.
						currentSelTabId = Integer.parseInt(changeSub);
						COSToast.showNormalToast(context, "-----" + obj.getString("msg"));
						// Loads page 1 of the new tab, since the page was just reset.
						getStudentDataList();
					}else{
						COSToast.showNormalToast(context, "-----" + obj.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// 请求失败
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});

	}

}
