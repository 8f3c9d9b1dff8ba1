/*
 * Shows a ratings screen: a header with the overall score, a star rating, the comment count and
 * the share of five, four and three-or-lower star ratings, and below it a pull-to-refresh list of
 * rating entries split into four tabs. Each tab keeps its state in a MyPoints entry in dataGroup,
 * keyed by the tab type as a string. onCreate fills the overall tab from a JSON string cached in
 * SharedPreferences, then DataGet requests pages from the server and transmitDataValue merges each
 * page into the entry of the tab that asked. curSelItem decides which results reach the screen,
 * and the reply dialog posts an appeal for one entry and updates it in place.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.MyPointsAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.MyPoints;
import com.daltevio.model.MyPointsItem;
import com.daltevio.model.Param;
import com.daltevio.parser.MyPointsParser;
import com.daltevio.pullrefresh.PullToRefreshBase;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.ReplyDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPointsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab type for three stars or lower; like the other tab types it is also sent as the "type"
	 * request parameter and used as the dataGroup key.
	 */
	public static final int TYPE_OTHER = 2;

	private Intent intent;
	private Context context;
	private LayoutInflater inflater;

	// --view组
	private PullToRefreshListView mPullListView;
	private ListView lv_my_points;
	private ReplyDialogCreator creator;
	private MyPointsAdapter pointsAdapter;
	private View headerView;
	private TextView tv_total, tv_five_star, tv_four_star, tv_three_star_blow;
	// --数据组
	private final int TYPE_OVERALL = 1, TYPE_FOUR_STAR = 3,
			TYPE_FIVE_STAR = 4;
	/**
	 * Starts at 0, which matches no tab, until initDataSet selects TYPE_OVERALL; responses for any
	 * other tab update only their own entry, not the screen.
	 */
	private int curSelItem = 0;
	// 当前申诉的列表位置
	private int replyPosition;
	// 存放数据组
	private Map<String, MyPoints> dataGroup = new HashMap<String, MyPoints>();
	// 添加控件
	private TextView tv_points, tv_comment_num, title_center, tv_no_data_notice;
	private RatingBar rb_points;
	private ProgressBar pb_data_loading;

	private final String FLAG = "MyPointsActivity";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);

		initViews();
		initDataSet();

		// 取消全局通知
		getNotificationManager().cancel(Constants.FLAG_NEW_COMMENT);
	}

	// 初始化控件
	private void initViews() {
		context = this;
		inflater = getLayoutInflater();

		title_center = (TextView) findViewById(R.id.title_center);
		tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
		pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);

		// Listview
		mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);

		lv_my_points = mPullListView.getRefreshableView();
		lv_my_points.setSelector(R.color.rgb_transparent);
		lv_my_points.setDivider(null);
		lv_my_points.setVerticalScrollBarEnabled(false);

		headerView = inflater.inflate(R.layout.item_my_points_header, null);
		tv_total = (TextView) headerView.findViewById(R.id.tv_total);
		tv_five_star = (TextView) headerView.findViewById(R.id.tv_five_star);
		tv_four_star = (TextView) headerView.findViewById(R.id.tv_four_star);
		tv_three_star_blow = (TextView) headerView
				.findViewById(R.id.tv_three_star_blow);

		tv_points = (TextView) headerView.findViewById(R.id.tv_points);
		tv_comment_num = (TextView) headerView
				.findViewById(R.id.tv_comment_num);
		rb_points = (RatingBar) headerView.findViewById(R.id.rb_points);

		lv_my_points.addHeaderView(headerView, null, false);

		// 初始化界面
		title_center.setText(getResources().getString(R.string.my_points));
		isNoticeNoData(false);

		initEvent();
	}

	/**
	 * Seeds all four tabs before any request: the overall tab gets the cached items and the other
	 * three start with empty lists. Then the total button is selected, the header shows the cached
	 * summary, and judgeToShowData with isInit true requests fresh overall data.
	 */
	private void initDataSet() {
		String pointsStr = SharedPreferencesUtil.getPoints(context, getLoginUser()
				.getUserId());

		MyPoints result = MyPointsParser.parser(pointsStr);
		curSelItem = TYPE_OVERALL;

		dataGroup.put(TYPE_OVERALL + "", new MyPoints(0f, 0, result.getItems(),
				0, TYPE_OVERALL, false));
		dataGroup.put(TYPE_FIVE_STAR + "", new MyPoints(0f, 0,
				new ArrayList<MyPointsItem>(), 0, TYPE_OVERALL, false));
		dataGroup.put(TYPE_FOUR_STAR + "", new MyPoints(0f, 0,
				new ArrayList<MyPointsItem>(), 0, TYPE_OVERALL, false));
		dataGroup.put(TYPE_OTHER + "", new MyPoints(0f, 0,
				new ArrayList<MyPointsItem>(), 0, TYPE_OVERALL, false));

		// 设置总体数据的星级占比
		MyPoints myPoints = dataGroup.get(TYPE_OVERALL + "");
		// judgeToShowData reads these shares from the overall entry to show "no data" for an empty
		// star tab without sending a request.
		myPoints.setFiveStar(result.getFiveStar());
		myPoints.setFourStar(result.getFourStar());
		myPoints.setThreeStar(result.getThreeStar());

		headerBtnClick(tv_total);
		setHeaderData(result);
		judgeToShowData(curSelItem, true);
	}

	private void initEvent() {
		// 监听头部按钮点击
		tv_total.setOnClickListener(this);
		tv_five_star.setOnClickListener(this);
		tv_four_star.setOnClickListener(this);
		tv_three_star_blow.setOnClickListener(this);

		// 监听返回
		findViewById(R.id.title_left).setOnClickListener(this);
		// Both directions load data for the tab now shown, without the waiting dialog: pull-down
		// reloads from page 1 and pull-up asks for the page after the current one.
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						MyPoints myPoints = null;
						// Equivalent to looking up curSelItem in dataGroup; a type outside the
						// four leaves myPoints null and no request is sent.
						switch (curSelItem) {
						case TYPE_OVERALL:
							myPoints = dataGroup.get(TYPE_OVERALL + "");
							break;
						case TYPE_OTHER:
							myPoints = dataGroup.get(TYPE_OTHER + "");
							break;
						case TYPE_FOUR_STAR:
							myPoints = dataGroup.get(TYPE_FOUR_STAR + "");
							break;
						case TYPE_FIVE_STAR:
							myPoints = dataGroup.get(TYPE_FIVE_STAR + "");
							break;

						default:
							break;
						}
						if (myPoints != null) {
							// Page 0 makes this request ask for page 1, and transmitDataValue then
							// clears the list before refilling it. The page is put back at once, so
							// a refresh that fails keeps the pages loaded for the next pull-up.
							int curPage = myPoints.getCurPage();
							myPoints.setCurPage(0);
							new DataGet(curSelItem, false).getPointsDataList();
							myPoints.setCurPage(curPage);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Requests page curPage + 1; pull-up is turned off once the current page
						// equals the total page count.
						new DataGet(curSelItem, false).getPointsDataList();
					}
				});
	}

	/**
	 * true shows the bar at once; false fades its alpha from 1.0 to 0.5 over 300 ms and then hides
	 * it with GONE.
	 */
	private void showLoadingPb(boolean isNotice) {
		if (isNotice) {
			pb_data_loading.setVisibility(View.VISIBLE);
		} else {
			AnimatorSet animator = new AnimatorSet();
			animator.playTogether(ObjectAnimator.ofFloat(pb_data_loading,
					"alpha", 1.0f, 0.5f));
			animator.addListener(new Animator.AnimatorListener() {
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
			animator.setDuration(300).start();
		}
	}

	// 下拉刷新完成
	private void lvRefreshComplete() {
		// Both completions are called because the response callbacks do not know which pull
		// direction started the request.
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}

	// 设置列表数据
	private void setListData(List<MyPointsItem> items, int innerType) {
		// The adapter wraps the tab's own item list, so items that transmitDataValue appends to
		// that list later need only notifyDataSetChanged.
		pointsAdapter = new MyPointsAdapter(context, items, innerType);
		lv_my_points.setAdapter(pointsAdapter);
	}

	// 给头部view设置数据
	private void setHeaderData(MyPoints myPoints) {
		// 评论数
		tv_comment_num
				.setText("(" + myPoints.getCommentSum() + "人评论)");
		// 分数评星
		rb_points.setRating((float) Math.floor(myPoints.getPoints() / 20.0f));
		// The rating bar above gets floor(points / 20), so 87 points shows 4 stars, while the text
		// shows the raw points.
		tv_points.setText(myPoints.getPoints() + "");

		// 五星，四星，三星及以下百分比
		DecimalFormat df = new DecimalFormat("###.0");
		// Shares are fractions scaled by 100 and formatted with "###.0", so 0.456 becomes "45.6%"
		// and 0.05 becomes "5.0%". Zero is written as "0.0" directly because "###.0" would format
		// it as ".0". The second argument is the length of the label before the newline, e.g. 2
		// for 五星 and 5 for 三星及以下.
		tv_five_star.setText(getTextStyle("五星\n"
				+ (myPoints.getFiveStar() == 0.0f ? "0.0" : df.format(myPoints
						.getFiveStar() * 100)) + "%", 2));
		tv_four_star.setText(getTextStyle("四星\n"
				+ (myPoints.getFourStar() == 0.0f ? "0.0" : df.format(myPoints
						.getFourStar() * 100)) + "%", 2));
		tv_three_star_blow
				.setText(getTextStyle("三星及以下\n"
						+ (myPoints.getThreeStar() == 0.0f ? "0.0" : df
								.format(myPoints.getThreeStar() * 100))
						+ "%", 5));
	}

	/**
	 * The dialog is built once and reused. On send, the listener looks up replyPosition in the
	 * list of the tab shown at that moment, so the position must index that tab's items. Empty
	 * content only shows a toast and leaves the dialog open.
	 */
	public void showReplyLayout(int position) {
		replyPosition = position;
		if (creator == null) {
			creator = new ReplyDialogCreator(context);
			creator.setOnSendListener(new ReplyDialogCreator.OnSendListener() {
				@Override
				public void onSend(String content) {
					if (content.length() == 0) {
						COSToast.showNormalToast(context, "请输入申诉内容");
						return;
					}

					MyPoints myPoints = dataGroup.get(curSelItem + "");
					List<MyPointsItem> items = myPoints.getItems();
					MyPointsItem item = items.get(replyPosition);
					launchReply(item, content);
				}
			});
		}
		creator.showDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.tv_total:// 全部
			click(TYPE_OVERALL, tv_total);
			break;
		case R.id.tv_five_star:// 五星
			click(TYPE_FIVE_STAR, tv_five_star);
			break;
		case R.id.tv_four_star:// 四星
			click(TYPE_FOUR_STAR, tv_four_star);
			break;
		case R.id.tv_three_star_blow:// 三星及以下
			click(TYPE_OTHER, tv_three_star_blow);
			break;
		}
	}

	/**
	 * curSelItem changes before judgeToShowData, so a response still pending for the tab being
	 * left updates only its dataGroup entry.
	 */
	private void click(int type, View view) {
		// 点击相同按钮不予响应
		if (curSelItem == type) {
			return;
		}

		showLoadingPb(false);
		headerBtnClick(view);
		curSelItem = type;
		judgeToShowData(curSelItem, false);
	}

	/**
	 * Leaves exactly one of the four header buttons in the selected state.
	 */
	private void headerBtnClick(View view) {
		tv_total.setSelected(false);
		tv_five_star.setSelected(false);
		tv_four_star.setSelected(false);
		tv_three_star_blow.setSelected(false);
		view.setSelected(true);
	}

	/**
	 * A tab with items is shown as it is, and only the first call from initDataSet also fetches
	 * fresh data. An empty star tab whose share in the overall entry is zero shows the "no data"
	 * notice without a request. Any other empty tab is fetched once, and isRequested stops repeat
	 * requests on later visits.
	 */
	private void judgeToShowData(int type, boolean isInit) {
		MyPoints myPoints = dataGroup.get(type + "");
		List<MyPointsItem> items = myPoints.getItems();

		setListData(items, type);
		// The pull-up switch is shared by the tabs, so it follows the tab now shown.
		mPullListView.setPullLoadEnabled(myPoints.getCurPage() != myPoints.getTotalPage());

		if (items.size() > 0) {
			isNoticeNoData(false);
			if (isInit) {
				showLoadingPb(false);
				new DataGet(type, true).getPointsDataList();
			}
			return;
		}

		switch (type) {
		case TYPE_FIVE_STAR:
			// 判断是否可以直接显示无数据
			if (dataGroup.get(TYPE_OVERALL + "").getFiveStar() == 0.0f) {
				isNoticeNoData(true);
				return;
			}
			break;
		case TYPE_FOUR_STAR:
			// 判断是否可以直接显示无数据
			if (dataGroup.get(TYPE_OVERALL + "").getFourStar() == 0.0f) {
				isNoticeNoData(true);
				return;
			}
			break;
		case TYPE_OTHER:
			// 判断是否可以直接显示无数据
			if (dataGroup.get(TYPE_OVERALL + "").getThreeStar() == 0.0f) {
				isNoticeNoData(true);
				return;
			}
			break;
		}

		isNoticeNoData(false);
		if (!myPoints.isRequested()) {
			new DataGet(type, true).getPointsDataList();
		}
	}

	// 设置刷新时间
	private void setRefreshTime() {
		// The label shows the current time as "MM-dd HH:mm".
		mPullListView.setLastUpdatedLabel(TimeUtil.longToDate(System
				.currentTimeMillis() + "", "MM-dd HH:mm"));
	}

	// 是否提示没有数据了
	private void isNoticeNoData(boolean isNotice) {
		if (isNotice) {
			tv_no_data_notice.setVisibility(View.VISIBLE);
		} else {
			tv_no_data_notice.setVisibility(View.GONE);
		}
	}

	// 发起申述
	private void launchReply(final MyPointsItem item, final String content) {
		// Sends the text with the entry's item id as aid and its student id as sid. error_no 1
		// counts as success: the dialog is cleared and closed, the content is stored as the
		// entry's evaluation and the list is redrawn. Any other code shows a failure toast, and a
		// response that is not JSON is only printed after the waiting dialog is dismissed.
		showWaiting("");

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("content", content));
		params.add(new Param("aid", item.getItemId() + ""));
		params.add(new Param("sid", item.getStudentId() + ""));

		getHttp().post(ClientHttpConfig.MY_POINTS_REPLY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("tag", "#############"  + " Success!" + responseInfo.result);
						dismissWaiting();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getInt("error_no") == 1) {
								COSToast.showNormalToast(context, "信息发送成功");
								// 置空
								if (creator != null) {
									creator.emptyEditText();
									creator.dismissDialog();
								}
								// 更新列表数据
								item.setEvaluation(content);
								pointsAdapter.notifyDataSetChanged();
							} else {
								COSToast.showNormalToast(context, "信息发送失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String strMsg) {
						error.printStackTrace();
						dismissWaiting();
						COSToast.showNormalToast(context, "信息发送失败");
						Log.d("tag", "#############" + " Failure!");
					}
				});
	}

	// 将获取的数据传递个相应的变量
	private void transmitDataValue(MyPoints myPoints, MyPoints result,
			int innerType) {
		// Summary fields and paging are copied from every parsed page into the tab's entry,
		// whichever tab requested it.
		myPoints.setPoints(result.getPoints());
		myPoints.setFiveStar(result.getFiveStar());
		myPoints.setFourStar(result.getFourStar());
		myPoints.setThreeStar(result.getThreeStar());
		myPoints.setCommentSum(result.getCommentSum());

		myPoints.setCurPage(result.getCurPage());
		myPoints.setTotalPage(result.getTotalPage());
		
		// Pull-up loading stays enabled only while pages remain, e.g. page 3 of 3 disables it. The
		// switch is shared: a tab the user has left gets it from judgeToShowData on return.
		if (innerType == curSelItem) {
			mPullListView.setPullLoadEnabled(result.getCurPage() != result.getTotalPage());
		}

		List<MyPointsItem> myItems = myPoints.getItems();
		List<MyPointsItem> items = result.getItems();

		// 每次刷新清空列表数据
		if (result.getCurPage() == 1 || result.getCurPage() == 0) {
			// Page 1, or 0, means a fresh load such as a pull-down, so the old items are dropped
			// and the refresh time is updated; later pages are appended.
			myItems.clear();
			setRefreshTime();
		}
		for (int i = 0; i < items.size(); i++) {
			MyPointsItem item = items.get(i);
			myItems.add(item);
		}

		// Only the tab shown gets the notice; judgeToShowData sets it on return to another.
		if (innerType == curSelItem) {
			isNoticeNoData(myItems.size() == 0);
		}

		if (innerType == curSelItem) {
			// 将数据设置给头部view
			if (myPoints.getCurPage() == 1) {
				// Page 1 rebuilds the header and the adapter; later pages only notify the adapter,
				// which already holds myItems.
				setHeaderData(myPoints);
				setListData(myItems, innerType);
			} else {
				pointsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * One request for one tab. innerType is fixed at construction, so the response lands in the
	 * entry of the tab that asked even if the user has switched tabs. isShowWaiting decides
	 * whether a blocking waiting dialog is shown.
	 */
	private class DataGet {

		private boolean isShowWaiting;
		private int innerType;

		public DataGet(int innerType, boolean isShowWaiting) {
			super();
			this.innerType = innerType;
			this.isShowWaiting = isShowWaiting;
		}

		// 从服务器获取列表数据
		private void getPointsDataList() {
			if (isShowWaiting) {
				showWaiting(getString(R.string.data_loading));
			}

			// The page sent is curPage + 1, so an entry at page 0 asks for page 1.
			final MyPoints myPoints = dataGroup.get(innerType + "");

			List<Param> params = new ArrayList<Param>();
			params.add(new Param("type", innerType + ""));
			params.add(new Param("page", (myPoints.getCurPage() + 1) + ""));

			getHttp().get(ClientHttpConfig.MY_POINTS, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d(FLAG, "Success!" + responseInfo.result);
							if (isShowWaiting) {
								dismissWaiting();
							}
							// The pull is finished and the bar faded on every success, even when
							// error_no is not 1 and nothing is updated.
							lvRefreshComplete();
							showLoadingPb(false);
							try {
								JSONObject jObject = new JSONObject(responseInfo.result);
								if (jObject.getInt("error_no") == 1) {
									MyPoints result = MyPointsParser
											.parser(jObject.getString("data"));
									MyPoints myPoints = null;
									switch (innerType) {
									case TYPE_OVERALL:
										myPoints = dataGroup.get(TYPE_OVERALL
												+ "");
										// Only page 1 of the overall tab is cached; initDataSet
										// reads it on the next launch.
										if (result.getCurPage() == 1) {
											SharedPreferencesUtil
													.setPoints(
															context,
															jObject.getString("data"),
															getLoginUser()
																	.getUserId());
										}
										break;
									case TYPE_OTHER:
										myPoints = dataGroup.get(TYPE_OTHER
												+ "");
										break;
									case TYPE_FOUR_STAR:
										myPoints = dataGroup
												.get(TYPE_FOUR_STAR + "");
										break;
									case TYPE_FIVE_STAR:
										myPoints = dataGroup
												.get(TYPE_FIVE_STAR + "");
										break;
									default:
										break;
									}
									// Marked before merging so judgeToShowData will not request
									// this tab again when it is shown while empty.
									myPoints.setRequested(true);
									transmitDataValue(myPoints, result,
											innerType);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Only the dialog and pull state are reset; the entry keeps its data
							// and its requested flag, so an empty tab that was never marked is
							// fetched again on the next visit.
							error.printStackTrace();
							Log.d(FLAG, "Failure!");
							if (isShowWaiting) {
								dismissWaiting();
							}
							lvRefreshComplete();
						}
					});
		}
	}

	/**
	 * The first highlightEndIndex characters get 15 dp text and the rest 13 dp, all in white; for
	 * "五星\n45.6%" with 2, the label is larger than the percentage.
	 */
	private SpannableString getTextStyle(String text, int highlightEndIndex) {
		SpannableString msp = new SpannableString(text);
		msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(15, true), 0, highlightEndIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(13, true), highlightEndIndex,
				text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 0,
				text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
}
