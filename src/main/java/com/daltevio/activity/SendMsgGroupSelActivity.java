/*
 * Lets the user pick students from a tabbed, paged list and then opens the SMS app addressed to
 * the chosen phone numbers. On start it shows the locally cached list for the physical-exam tab
 * and applies cached totals. It then asks the server for progress totals, and that reply triggers
 * a page request for the current tab through DataGet. Each tab keeps its own MyStudentInfo in
 * subjectData, holding items, page counters, search text and a requested flag; studentInfo,
 * currentSelTab and currentSelTabId name the tab being shown. Shown rows are MyStudentSortModel
 * wrappers in sortItems, sorted by PinyinComparator, and selection flags are copied back onto the
 * wrapped items.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.SendMessageGroupSelAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.MyStudentInfo;
import com.daltevio.model.MyStudentInfoItem;
import com.daltevio.model.MyStudentInfoOverall;
import com.daltevio.model.MyStudentSortModel;
import com.daltevio.model.Param;
import com.daltevio.model.StudentPaySchedule;
import com.daltevio.parser.MyStudentsParser;
import com.daltevio.pullrefresh.PullToRefreshBase;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgGroupSelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private Intent intent;
	private LayoutInflater inflater;
	private View headerView;
	
	/**
	 * Per-tab head counts parsed from the overview JSON. They start at zero and are filled from
	 * the cache and then from the server; judgeToShowData reads them to show the empty notice
	 * without making a request.
	 */
	private MyStudentInfoOverall overall;
	
	private PinyinComparator pinyinComparator;
	private TextView tv_next;
	private TextView tv_all;
	private TextView dialog;
	private TextView tv_subject_four;
	private TextView tv_subject_three;
	private TextView tv_subject_two;
	private TextView tv_subject_one;
	private TextView tv_physical;
	private TextView tv_done;
	private SideBar sideBar;
	private PullToRefreshListView mPullListView;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The adapter is built over this same list, so changes made here followed by
	 * notifyDataSetChanged reach the screen; filterData hands the adapter a separate list instead.
	 */
	private List<MyStudentSortModel> sortItems;// 排序后的集合数据源

	private TextView title_center;
	private TextView title_right;
	private TextView tv_no_data_notice;
	private ProgressBar pb_data_loading;

	/**
	 * These labels are the keys of subjectData and the cases in judgeToShowData. Their lengths
	 * also mark where the label ends in getTextStyleTwo, e.g. SUBJECT_ONE has length 3.
	 */
	private final String DONE = "完成";
	private final String PHYSICAL = "体检";
	private final String SUBJECT_ONE = "科目一";
	private final String SUBJECT_TWO = "科目二";
	private final String SUBJECT_THREE = "科目三";
	private final String SUBJECT_FOUR = "科目四";

	/**
	 * One MyStudentInfo per tab label, created once in initDataSet and reused for the life of the
	 * screen, so each tab's pages and search text persist across tab switches.
	 */
	private Map<String, MyStudentInfo> subjectData;
	private MyStudentInfo studentInfo;
	/**
	 * Starts as "" so the first click cannot match before initDataSet sets it to PHYSICAL.
	 */
	private String currentSelTab = "";// 当前所选页
	private SendMessageGroupSelAdapter myStudentAdapter;
	private ListView lv_my_student;
	private EditText et_search;

	/**
	 * The ids 0 to 5 are positions in the color array from getColorArray, in the order
	 * setSubjectView paints the tabs. DataGet also compares them with currentSelTabId to tell
	 * whether its tab is still shown.
	 */
	private final int PHY_ID = 0;
	private final int SUB_ONE = 1;
	private final int SUB_TWO = 2;
	private final int SUB_THREE = 3;
	private final int SUB_FOUR = 4;
	private final int SUB_DONE = 5;
	private int currentSelTabId = PHY_ID;

	private final String FLAG = "MyStudentOtherActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_msg_group_sel);
		initViews();
		initDataSet();
		// Clears the notification posted under Constants.FLAG_NEW_STUDENT once this screen opens.
		getNotificationManager().cancel(Constants.FLAG_NEW_STUDENT);
	}

	private void initViews() {
		this.context = this;
		this.inflater = getLayoutInflater();
		this.title_right = (TextView) findViewById(R.id.title_right);
		this.title_center = (TextView) findViewById(R.id.title_center);
		this.tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
		this.pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);
		this.mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
		// Pull-up loading starts on and pull-down refresh is off; judgeLVCanLoadMore later
		// switches pull-up loading by comparing page counters.
		this.mPullListView.setPullLoadEnabled(true);// 上拉加载的功能
		this.mPullListView.setScrollLoadEnabled(false);// 滚动到底自动加载
		this.mPullListView.setPullRefreshEnabled(false);
		this.lv_my_student = this.mPullListView.getRefreshableView();
		this.lv_my_student.setSelector(R.color.rgb_transparent);
		this.lv_my_student.setDivider(getResources().getDrawable(R.drawable.shape_divider));// 设置分割线
		this.lv_my_student.setDividerHeight(1);
		this.lv_my_student.setVerticalScrollBarEnabled(false);// 关闭滚动条
		this.lv_my_student.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去除拉橡皮筋
		this.tv_all = (TextView) findViewById(R.id.tv_all);
		this.tv_next = (TextView) findViewById(R.id.tv_next);
		this.sideBar = (SideBar) findViewById(R.id.sidrbar);
		this.dialog = (TextView) findViewById(R.id.dialog);
		this.sideBar.setTextView(dialog);
		this.tv_done = (TextView) findViewById(R.id.tv_done);
		this.tv_physical = (TextView) findViewById(R.id.tv_physical);
		this.tv_subject_one = (TextView) findViewById(R.id.tv_subject_one);
		this.tv_subject_two = (TextView) findViewById(R.id.tv_subject_two);
		this.tv_subject_three = (TextView) findViewById(R.id.tv_subject_three);
		this.tv_subject_four = (TextView) findViewById(R.id.tv_subject_four);
		this.et_search = (EditText) findViewById(R.id.et_search);

		this.title_center.setText(getResources().getString(R.string.my_students));
		this.title_right.setText("添加学员");
		// The empty notice stays hidden until a tab's data or totals decide otherwise.
		isNoticeNoData(false);
		
		initEvent();
	}

	private void initDataSet() {
		// The cached list becomes the physical tab's items so rows appear before any network
		// reply. DataGet writes this cache only for the first page of tab 0, and a successful
		// notice request empties it.
		List<MyStudentInfoItem> studentInfos = MyStudentsParser.parser(SharedPreferencesUtil.getMyStudentList(this.context, getLoginUser().getUserId()));// 解析本地学生列表
		this.overall = new MyStudentInfoOverall(0, 0, 0, 0, 0, 0, 0);
		this.subjectData = new HashMap<String, MyStudentInfo>();
		this.subjectData.put(PHYSICAL, new MyStudentInfo(0, studentInfos, 0, 1, false, PHY_ID, 0));
		this.subjectData.put(SUBJECT_ONE, new MyStudentInfo(0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, SUB_ONE, 0));
		this.subjectData.put(SUBJECT_TWO, new MyStudentInfo(0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, SUB_TWO, 0));
		this.subjectData.put(SUBJECT_THREE, new MyStudentInfo(0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, SUB_THREE, 0));
		this.subjectData.put(SUBJECT_FOUR, new MyStudentInfo(0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, SUB_FOUR, 0));
		// The DONE entry differs from the others in its last constructor argument.
		this.subjectData.put(DONE, new MyStudentInfo(0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, SUB_FOUR, 1));
		this.currentSelTab = PHYSICAL;
		this.currentSelTabId = PHY_ID;
		this.studentInfo = this.subjectData.get(currentSelTab);
		this.sortItems = new ArrayList<MyStudentSortModel>();
		this.characterParser = CharacterParser.getInstance();
		this.pinyinComparator = new PinyinComparator();

		// Order matters: cached rows are shown first, cached totals are applied next, and the
		// server request comes last. getData's success then fetches fresh rows for the current
		// tab.
		setListData(studentInfo.getStudentInfos(), true);
		parserAndSetOverallData(SharedPreferencesUtil.getMyStudentOverall(this.context, getLoginUser().getUserId()));
		getData(true);
	}

	private void initEvent() {
		this.title_right.setOnClickListener(this);
		// A second watcher is added below: this one refetches when the box is emptied, and the
		// other one filters rows locally on each change.
		this.et_search.addTextChangedListener(watcher);
		this.tv_done.setOnClickListener(this);
		this.tv_physical.setOnClickListener(this);
		this.tv_subject_one.setOnClickListener(this);
		this.tv_subject_two.setOnClickListener(this);
		this.tv_subject_three.setOnClickListener(this);
		this.tv_subject_four.setOnClickListener(this);
		this.lv_my_student.setOnItemClickListener(this);
		this.tv_all.setOnClickListener(this);
		this.tv_next.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads totals; that success resets the current page to 0 and refetches the
				// list.
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载
				// Requests page curPage+1 for the current tab without the waiting dialog; its
				// reply appends rows.
				new DataGet(currentSelTabId, studentInfo).getStudentDataList();
			}
		});
		
		// 根据输入框输入值的改变来过滤搜索
		this.et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = myStudentAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row has that letter, and the list then
				// stays where it is.
				if (position != -1) {
					lv_my_student.setSelection(position);
				}
			}
		});
	}
	
	/**
	 * Passing true shows the spinner at once. Passing false fades it from alpha 1 to 0.5 over 300
	 * ms and only then sets it to GONE.
	 */
	private void showLoadingPb(boolean isShow) {
		if (isShow) {
			this.pb_data_loading.setVisibility(View.VISIBLE);
		} else {
			AnimatorSet animSet = new AnimatorSet();

			ObjectAnimator FadeOut = ObjectAnimator.ofFloat(this.pb_data_loading, "alpha", 1f, 0.5f);
			animSet.playTogether(FadeOut);

			animSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					pb_data_loading.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
			animSet.setDuration(300).start();
		}
	}

	/**
	 * Both pull states are ended because one DataGet callback serves both pull-down and pull-up.
	 */
	private void lvRefreshComplete() {
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}

	/**
	 * Copies the parsed totals into each tab's personSum, which setSubjectView prints under the
	 * tab label.
	 */
	private void initHeaderDataNum() {
		this.subjectData.get(DONE).setPersonSum(overall.getHaveDone());
		initSubjectDataNum();

	}

	private void initSubjectDataNum() {
		this.subjectData.get(PHYSICAL).setPersonSum(overall.getPhysical());
		this.subjectData.get(SUBJECT_ONE).setPersonSum(overall.getSubject_one());
		this.subjectData.get(SUBJECT_TWO).setPersonSum(overall.getSubject_two());
		this.subjectData.get(SUBJECT_THREE).setPersonSum(overall.getSubject_three());
		this.subjectData.get(SUBJECT_FOUR).setPersonSum(overall.getSubject_four());
	}

	private void originalSubjectDataNum() {
		this.subjectData.get(PHYSICAL).setPersonSum(0);
		this.subjectData.get(SUBJECT_ONE).setPersonSum(0);
		this.subjectData.get(SUBJECT_TWO).setPersonSum(0);
		this.subjectData.get(SUBJECT_THREE).setPersonSum(0);
		this.subjectData.get(SUBJECT_FOUR).setPersonSum(0);
	}

	private void setViewDataNum() {
		// Repaints the tab labels with the new counts, keeping the current tab highlighted, and
		// re-enables the tab buttons.
		setSubjectView(currentSelTabId);
		unLockSubjectItems();
	}

	/**
	 * Each tab shows "label\ncount", e.g. "体检\n12". The color index matches the tab ids, so
	 * color[0] is physical and color[5] is done.
	 */
	private void setSubjectView(int selPosition) {
		int[] color = getColorArray(6, selPosition, Color.rgb(85, 85, 85));
		// 体检
		this.tv_physical.setText(
				getTextStyleTwo("体检\n" + this.subjectData.get(PHYSICAL).getPersonSum(), PHYSICAL.length(), color[0]));
		this.tv_subject_one.setText(getTextStyleTwo("科目一\n" + this.subjectData.get(SUBJECT_ONE).getPersonSum(),
				SUBJECT_ONE.length(), color[1]));
		this.tv_subject_two.setText(getTextStyleTwo("科目二\n" + this.subjectData.get(SUBJECT_TWO).getPersonSum(),
				SUBJECT_TWO.length(), color[2]));
		this.tv_subject_three.setText(getTextStyleTwo("科目三\n" + this.subjectData.get(SUBJECT_THREE).getPersonSum(),
				SUBJECT_THREE.length(), color[3]));
		this.tv_subject_four.setText(getTextStyleTwo("科目四\n" + this.subjectData.get(SUBJECT_FOUR).getPersonSum(),
				SUBJECT_FOUR.length(), color[4]));
		this.tv_done.setText(getTextStyleTwo("完成\n" + this.subjectData.get(DONE).getPersonSum(), DONE.length(), color[5]));
	}

	/**
	 * Example: size 6 and selPosition 2 give the blue rgb(38,100,200) at index 2 and defaultColor
	 * elsewhere. A negative selPosition makes every entry the grey rgb(153,153,153).
	 */
	private int[] getColorArray(int size, int selPosition, int defaultColor) {
		int[] color = new int[size];
		for (int i = 0; i < color.length; i++) {
			if (selPosition < 0) {// 禁止
				color[i] = Color.rgb(153, 153, 153);
			} else if (i == selPosition) {
				color[i] = Color.rgb(38, 100, 200);
			} else {
				color[i] = defaultColor;
			}
		}
		return color;
	}

	private void lockSubjectItems() {
		this.tv_physical.setEnabled(false);
		this.tv_subject_one.setEnabled(false);
		this.tv_subject_two.setEnabled(false);
		this.tv_subject_three.setEnabled(false);
		this.tv_subject_four.setEnabled(false);
	}

	private void unLockSubjectItems() {
		this.tv_physical.setEnabled(true);
		this.tv_subject_one.setEnabled(true);
		this.tv_subject_two.setEnabled(true);
		this.tv_subject_three.setEnabled(true);
		this.tv_subject_four.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before any click is handled.
		dismissKeyBoard(this.et_search);
		switch (v.getId()) {
		case R.id.tv_all:
			for(int i = 0; i < sortItems.size(); i++) {
				MyStudentSortModel sortModel = this.sortItems.get(i);
				sortModel.setIsSelected(true);

				List<MyStudentInfoItem> items = this.studentInfo.getStudentInfos();
				items.get(i).setIsSelected(sortModel.isSelected());
			}
	    	myStudentAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_next:
			// Joins the phones of the selected rows with ';', e.g. two selected rows give
			// "smsto:A;B". With nothing selected the URI is just "smsto:".
			StringBuffer buffer = new StringBuffer();
			for (MyStudentSortModel sortModel : this.sortItems) {
				if (sortModel.isSelected()) {
					buffer.append(buffer.length() == 0 ? "" : ";").append(sortModel.getStudentInfoItem().getPhone());
				}
			}
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + buffer)));
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			this.intent = new Intent(this.context, MyStudentAddActivity.class);
			startActivity(this.intent);
			break;
		case R.id.tv_physical:
			// The tab id is set before click() because click() paints the highlight from
			// currentSelTabId before it switches studentInfo.
			this.currentSelTabId = PHY_ID;
			click(PHYSICAL);
			break;
		case R.id.tv_subject_one:
			this.currentSelTabId = SUB_ONE;
			click(SUBJECT_ONE);
			break;
		case R.id.tv_subject_two:
			this.currentSelTabId = SUB_TWO;
			click(SUBJECT_TWO);
			break;
		case R.id.tv_subject_three:
			this.currentSelTabId = SUB_THREE;
			click(SUBJECT_THREE);
			break;
		case R.id.tv_subject_four:
			this.currentSelTabId = SUB_FOUR;
			click(SUBJECT_FOUR);
			break;
		case R.id.tv_done:
			this.currentSelTabId = SUB_DONE;
			click(DONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns at once when the tab is already shown. Otherwise it repaints the tabs, points
	 * studentInfo at the new tab and then builds that tab's list; judgeToShowData reads
	 * studentInfo, so the order matters.
	 */
	private void click(String type) {
		// 如果是当前选择项，就防止再选
		if (this.currentSelTab.equals(type))
			return;
		setSubjectView(currentSelTabId);
		Log.d("tag", type);
		this.studentInfo = this.subjectData.get(type);
		this.currentSelTab = type;
		judgeToShowData(this.currentSelTab);
	}

	private String getSearchText() {
		return et_search.getText().toString();
	}

	/**
	 * Page 0 makes the next DataGet ask for page 1. requested=false makes that reply rebuild the
	 * shown list through setListData instead of appending to it.
	 */
	private void setSearchOperationInfo(String searchText) {
		this.studentInfo.setCurPage(0);
		this.studentInfo.setRequested(false);
		this.studentInfo.setSearchText(searchText);
	}

	/**
	 * Empties the shown list first. A tab that already holds items shows them again, unless the
	 * search box now differs from the text they were fetched with, in which case they are
	 * refetched. An empty tab whose total is 0 only shows the empty notice; otherwise it is
	 * fetched.
	 */
	private void judgeToShowData(String currentSelTab) {
		judgeLVCanLoadMore();
		setListData(new ArrayList<MyStudentInfoItem>(), true);// 清空之前数据
		List<MyStudentInfoItem> items = this.studentInfo.getStudentInfos();
		if (items.size() > 0) {
			isNoticeNoData(false);
			String searchText = getSearchText();
			if (!this.studentInfo.getSearchText().equals(searchText) && !this.studentInfo.equals("jk_null_%")) {// 搜索内容不一样
				setSearchOperationInfo(searchText);
				getItemData(true);
			} else {
				setListData(items, true);
			}
		} else {
			// 根据总属性值去判断是否显示没有数据
			switch (currentSelTab) {
			case DONE:
				// 判断完成
				if (this.overall.getHaveDone() == 0) {
					isNoticeNoData(true);
					return;
				}
				break;
			case PHYSICAL:
				// 判断体检...
				if (this.overall.getPhysical() == 0) {
					isNoticeNoData(true);
					return;
				}
				break;
			case SUBJECT_ONE:
				// 判断科目一
				if (this.overall.getSubject_one() == 0) {
					isNoticeNoData(true);
					return;
				}
				break;
			case SUBJECT_TWO:
				// 判断科目二
				if (this.overall.getSubject_two() == 0) {
					isNoticeNoData(true);
					return;
				}
				break;
			case SUBJECT_THREE:
				if (this.overall.getSubject_three() == 0) {
					isNoticeNoData(true);
					return;
				}
				break;
			case SUBJECT_FOUR:
				if (this.overall.getSubject_four() == 0) {
					isNoticeNoData(true);
					return;
				}
				break;
			}
			// 需要进行数据请求
			isNoticeNoData(false);
			String searchText = getSearchText();
			if (!this.studentInfo.getSearchText().equals(searchText) && !this.studentInfo.equals("jk_null_%")) {
				setSearchOperationInfo(searchText);
			}
			// Reached for an empty tab with a nonzero total; the search info is updated first only
			// when the box text has changed.
			getItemData(true);// 请求当前tab的数据
		}
	}

	/**
	 * With isNotify true the list is replaced; with false the items are appended to sortItems.
	 * DataGet passes false after it has already cleared sortItems for a first page. The whole list
	 * is re-sorted and a new adapter is set each time.
	 */
	private void setListData(List<MyStudentInfoItem> items, boolean isNotify) {
		if (isNotify) {
			this.sortItems.clear();
		}
		addDataSource(items);
		Collections.sort(this.sortItems, pinyinComparator);
		this.myStudentAdapter = new SendMessageGroupSelAdapter(this.context, getAdjustment(), this.sortItems);
		lv_my_student.setAdapter(this.myStudentAdapter);
	}

	/**
	 * The sort letter is the first pinyin character in upper case when it is A–Z, and '#'
	 * otherwise; e.g. pinyin "wang" gives "W" and a name starting with a digit gives "#". The
	 * item's selection flag is copied in, so selections survive a rebuild.
	 */
	private void addDataSource(List<MyStudentInfoItem> items) {
		for (MyStudentInfoItem item : items) {
			MyStudentSortModel sortModel = new MyStudentSortModel();
			sortModel.setName(item.getName());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(item.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortModel.setIsSelected(item.isSelected());
			sortModel.setStudentInfoItem(item);
			this.sortItems.add(sortModel);
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<MyStudentSortModel> filledData(String[] date) {
		List<MyStudentSortModel> mSortList = new ArrayList<MyStudentSortModel>();

		for (int i = 0; i < date.length; i++) {
			MyStudentSortModel sortModel = new MyStudentSortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr 过滤内容
	 */
	private void filterData(String filterStr) {
		List<MyStudentSortModel> filterDateList = new ArrayList<MyStudentSortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = this.sortItems;
		} else {
			filterDateList.clear();
			for (MyStudentSortModel sortModel : this.sortItems) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		this.myStudentAdapter.updateListView(filterDateList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyStudentSortModel sortModel = (MyStudentSortModel) this.myStudentAdapter.getItem(position);
		sortModel.setIsSelected(!sortModel.isSelected());
		sortModel.getStudentInfoItem().setIsSelected(sortModel.isSelected());
    	myStudentAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得以自身中心旋转的动画
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	// 设置刷新时间
	private void setRefreshTime() {
		// Labels the pull header with the current time in MM-dd HH:mm form.
		this.mPullListView.setLastUpdatedLabel(TimeUtil.longToDate("" + System.currentTimeMillis(), "MM-dd HH:mm"));
	}
	
	private void isNoticeNoData(boolean isNotice) {
		if (isNotice) {
			this.tv_no_data_notice.setVisibility(View.VISIBLE);
		} else {
			this.tv_no_data_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Pull-up loading is turned off only when curPage equals totalPage, e.g. after page 3 of 3 has
	 * loaded.
	 */
	private void judgeLVCanLoadMore() {
		if (this.studentInfo.getCurPage() == this.studentInfo.getTotalPage()) {// 加载到最后一页(curPage == totalPage)
			this.mPullListView.setPullLoadEnabled(false);
		} else {
			this.mPullListView.setPullLoadEnabled(true);
		}
	}

	/**
	 * The waiting dialog is shown here but closed by the list request's callback or by the
	 * overview failure.
	 */
	private void getData(boolean isShowWaitingView) {
		if (isShowWaitingView) {
			showWaiting(getString(R.string.data_loading));
		}
		getStudentDataOverview();
	}

	//////////////// 进度总览/////////////////
	private void getStudentDataOverview() {
		List<Param> params = new ArrayList<Param>();
		getHttp().get(ClientHttpConfig.STUDENT_INFO_OVERVIEW, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(FLAG, "Success!" + responseInfo.result);
				// 重载进度数据并存入SharedPref
				studentInfo.setCurPage(0);// 刷新时当前页置为0
				new DataGet(currentSelTabId, studentInfo).getStudentDataList();// 获取对应tab数据列表
				SharedPreferencesUtil.setMyStudentOverall(context, responseInfo.result, getLoginUser().getUserId());
				parserAndSetOverallData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});
	}

	// 往总量数据实体类中赋值
	private void parserAndSetOverallData(String resultJson) {
		try {
			JSONObject object = new JSONObject(resultJson);
			overall.setOnStudy(object.getInt("con_total"));// 设置学员总人数
			overall.setHaveDone(object.getInt("alltotal"));// 设置完成总人数
			overall.setPhysical(object.getInt("total_0"));// 设置体检总人数
			overall.setSubject_one(object.getInt("total_1"));// 设置科目一总人数
			overall.setSubject_two(object.getInt("total_2"));// 设置科目二总人数
			overall.setSubject_three(object.getInt("total_3"));// 设置科目三总人数
			overall.setSubject_four(object.getInt("total_4"));// 设置科目四总人数
			// 设置总量数据并重置当前tab的搜索信息
			initHeaderDataNum();
			setViewDataNum();
			// Resets the current tab's page and requested flag and stores the present search text.
			setSearchOperationInfo(getSearchText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 加载当前tab的数据
	private void getItemData(boolean isShowWaitingView) {
		if (isShowWaitingView) {
			showWaiting("");
		}
		new DataGet(currentSelTabId, studentInfo).getStudentDataList();
	}

	/**
	 * Captures the tab id and its MyStudentInfo when created, so a late reply updates the tab that
	 * asked for it. The shown list is changed only if that tab is still current.
	 */
	private class DataGet {
		private MyStudentInfo studentInfo;
		private int innerCurTabId;

		public DataGet(int currentSelTabId, MyStudentInfo studentInfo) {
			this.innerCurTabId = currentSelTabId;
			this.studentInfo = studentInfo;
		}

		private void getStudentDataList() {
			List<Param> params = new ArrayList<Param>();
			// For status 1 only complete=yes is sent, with no class or page. Otherwise the next
			// page is sent; curPage 0 requests page 1.
			if (this.studentInfo.getStatus() == 1) {// 已完成的学员
				params.add(new Param("complete", "yes"));
			} else {
				params.add(new Param("class", "" + this.studentInfo.getClassNumId()));
				params.add(new Param("page", "" + (this.studentInfo.getCurPage() + 1)));
			}

			String searchStr = this.studentInfo.getSearchText();
			// An empty search text, or the value jk_null_%, sends no search parameter.
			if (searchStr.length() != 0 && !searchStr.equals("jk_null_%")) {
				params.add(new Param("search", "" + searchStr));
			}
			getHttp().get(ClientHttpConfig.STUDENT_LIST, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d(FLAG, "Success!" + responseInfo.result);
					dismissWaiting();
					lvRefreshComplete();
					showLoadingPb(false);
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						// Only error_no 1 changes any state; any other value just ends the loaders
						// that were already closed above.
						if (object.getInt("error_no") == 1) {

							JSONObject obj_page = object.getJSONObject("data");
							String result_json = obj_page.getString("data");
							List<MyStudentInfoItem> result = MyStudentsParser.parser(result_json);

							List<MyStudentInfoItem> items = DataGet.this.studentInfo.getStudentInfos();

							DataGet.this.studentInfo.setCurPage(obj_page.getInt("page"));
							DataGet.this.studentInfo.setTotalPage(obj_page.getInt("pagetotal"));

							// Page 0 or 1 replaces the stored items, and sortItems while this tab
							// is shown; later pages append. Only tab 0's first page is written to
							// the local cache, and that cache is what initDataSet reads on the next
							// launch.
							if (DataGet.this.studentInfo.getCurPage() == 1 || DataGet.this.studentInfo.getCurPage() == 0) {
								items.clear();
								if (innerCurTabId == currentSelTabId) {
									sortItems.clear();
								}
								setRefreshTime();
								if (innerCurTabId == PHY_ID) {
									// 缓存列表数据(存入SharedPreferences)
									SharedPreferencesUtil.setMyStudentList(context, result_json, getLoginUser().getUserId());
								}

							}
							for (int i = 0; i < result.size(); i++) {
								items.add(result.get(i));
							}
							// The empty notice follows the tab's total stored items, not just the
							// page received.
							if (items.size() > 0) {
								isNoticeNoData(false);
							} else {
								isNoticeNoData(true);
							}
							// 判断当前数据列表项总页数是否已经加载完毕
							judgeLVCanLoadMore();
							// A reply for a tab that is no longer shown only updates that tab's
							// items; they appear when the user switches back through
							// judgeToShowData.
							if (innerCurTabId == currentSelTabId) {
								// Once requested, only the new page is wrapped and merged into
								// sortItems and re-sorted. The first reply after a reset instead
								// marks the tab as requested and rebuilds from all of its items.
								if (DataGet.this.studentInfo.isRequested()) {
									addDataSource(result);
									Collections.sort(sortItems, pinyinComparator);
									myStudentAdapter.notifyDataSetChanged();
								} else {
									DataGet.this.studentInfo.setRequested(true);
									setListData(items, false);
								}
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
					lvRefreshComplete();// 标记为下拉刷新或上拉加载更多结束
				}
			});
		}
	}

	/**
	 * Sends a notice request for one schedule entry of one student and updates the list when it
	 * answers.
	 */
	public void noticeStudentAchieve(StudentPaySchedule schedule, int studentId) {
		new NoticeStudent(schedule, studentId).noticeStudentAchieveSubject();
	}

	private class NoticeStudent {
		private StudentPaySchedule schedule;
		private int studentId;

		public NoticeStudent(StudentPaySchedule schedule, int studentId) {
			this.schedule = schedule;
			this.studentId = studentId;
		}

		/**
		 * Sends the schedule item id and the student id. On any parsed reply the entry's pay
		 * status is set to 3 and the cached list is emptied, whichever toast is shown; a network
		 * failure only shows the failure toast.
		 */
		public void noticeStudentAchieveSubject() {
			showWaiting("");
			List<Param> params = new ArrayList<Param>();
			params.add(new Param("id", "" + this.schedule.getItemId()));
			params.add(new Param("studentid", "" + this.studentId));

			getHttp().get(ClientHttpConfig.STUDENT_NOTICE, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d(FLAG, "Success!" + responseInfo.result);
					dismissWaiting();
					try {
						JSONObject object = new JSONObject(responseInfo.result);

						if (object.getInt("error_no") == 1) {
							COSToast.showNormalToast(context, "操作成功");
						} else {
							COSToast.showNormalToast(context, "操作失败");
						}
						schedule.setPayStatus(3);
						myStudentAdapter.notifyDataSetChanged();
						// 清空本地列表缓存
						SharedPreferencesUtil.setMyStudentList(context, "", getLoginUser().getUserId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					Log.d(FLAG, "Failure!");
					dismissWaiting();
					COSToast.showNormalToast(context, "操作失败");
				}
			});
		}
	}

//	RelativeLayout头部的改变字体大小
	private SpannableString getTextStyleOne(String str, int start, int color) {
		SpannableString msp = new SpannableString(str);

		// 设置加粗
		msp.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 设置普通
		msp.setSpan(new StyleSpan(Typeface.NORMAL), start, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		// 设置字体大小（绝对值,单位：dip）
		msp.setSpan(new AbsoluteSizeSpan(28, true), 0, start,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 设置字体大小（绝对值,单位：dip）
		msp.setSpan(new AbsoluteSizeSpan(16, true), start, str.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		// 设置字体颜色
		msp.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return msp;
	}

//	RelativeLayout头部的改变字体大小
	private SpannableString getTextStyleTwo(String str, int start, int color) {
		SpannableString msp = new SpannableString(str);

		// 设置普通
		msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 设置加粗
		msp.setSpan(new StyleSpan(Typeface.BOLD), start, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		// 设置字体大小（绝对值,单位：dip）
		msp.setSpan(new AbsoluteSizeSpan(15, true), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 设置字体大小（绝对值,单位：dip）
		msp.setSpan(new AbsoluteSizeSpan(22, true), start, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		// 设置字体颜色
		msp.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return msp;
	}

	/**
	 * 搜索框文本变化监听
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
			String searchText = et_search.getText().toString();
			if (searchText.length() == 0) {
				// 搜索框清空时重新获取数据
				setSearchOperationInfo(searchText);
				getItemData(true);
			}
		}
	};
}
