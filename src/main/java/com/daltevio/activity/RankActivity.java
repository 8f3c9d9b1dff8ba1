/*
 * Shows the logged-in coach's ranking: a header with rank number, points, star rating and
 * percentile, four tabs, and a pull-to-refresh list of the selected tab's entries. On start it
 * renders any ranking JSON cached in SharedPreferences for this user, then fetches fresh data from
 * ClientHttpConfig.RANK. A successful response is parsed by RankParser into rankGroup, rendered by
 * setViewData and written back to the cache. Tabs switch the list between the four Rank groups in
 * rankGroup, tracked by currentSelItem, and each switch builds a new RankAdapter.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.RankAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.model.Rank;
import com.daltevio.model.RankGroup;
import com.daltevio.model.RankItem;
import com.daltevio.parser.RankParser;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab identifiers: stored in currentSelItem, used to pick a group from rankGroup and passed to
     * RankAdapter as its data type.
     */
    public static final int TYPE_OVERALL = 0;
    public static final int TYPE_SKILL = 1;
    public static final int TYPE_ATTRIBUTE = 2;
    public static final int TYPE_SPEED = 3;

    private Context context;
    private LayoutInflater inflater;

    private RankGroup rankGroup;

    private Intent intent;

    private ProgressBar pb_data_loading;
    private PullToRefreshListView mPullListView;
    private ListView lv_rank;
    private RankAdapter rankAdapter;
    private TextView tv_no_data_notice;

    /**
     * Selected tab; setViewData reads it to choose which group fills the list, so it must be set
     * before the first render.
     */
    private int currentSelItem = 0;
    private final String FLAG = "RankActivity";

    private View headerView;

    private TextView title_center;

    private TextView tv_rank_num;
    private TextView tv_rank_description;
    private RatingBar rb_points;
    private TextView tv_points;

    private TextView tv_total;
    private TextView tv_skill;
    private TextView tv_attribute;
    private TextView tv_three_speed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initViews();

        initDataSet();
    }

    private void initViews() {
        context = this;
        inflater = getLayoutInflater();

        title_center = (TextView) findViewById(R.id.title_center);
        tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
        pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);
        mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        lv_rank = mPullListView.getRefreshableView();
        lv_rank.setSelector(R.color.rgb_transparent);
        lv_rank.setVerticalScrollBarEnabled(false);
        lv_rank.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        lv_rank.setSelector(R.color.rgb_transparent);
        lv_rank.setDivider(null);

        // Inflated without a parent and added as a non-selectable header, so it scrolls with the
        // list and shifts list positions by one.
        headerView = inflater.inflate(R.layout.item_rank_header, null);
        tv_rank_num = (TextView) headerView.findViewById(R.id.tv_rank_num);
        tv_rank_description = (TextView) headerView.findViewById(R.id.tv_rank_description);
        rb_points = (RatingBar) headerView.findViewById(R.id.rb_points);
        tv_points = (TextView) headerView.findViewById(R.id.tv_points);

        tv_total = (TextView) headerView.findViewById(R.id.tv_total);
        tv_skill = (TextView) headerView.findViewById(R.id.tv_skill);
        tv_attribute = (TextView) headerView.findViewById(R.id.tv_attribute);
        tv_three_speed = (TextView) headerView.findViewById(R.id.tv_three_speed);

        lv_rank.addHeaderView(headerView, null, false);

        title_center.setText(getResources().getString(R.string.rank));

        // The no-data notice starts hidden; setViewData shows it when the selected group has no
        // items.
        isNoticeNoData(false);

        initEvent();
    }

    private void initDataSet() {
        // Selects the overall tab before any data is rendered so setViewData fills the list from
        // the total group.
        headerBtnClick(tv_total);
        currentSelItem = TYPE_OVERALL;

        String json = SharedPreferencesUtil.getRank(context, getLoginUser().getUserId());
        // Cached JSON is shown at once and the network fetch still follows; with no cache an empty
        // list is shown while getData fetches.
        if (json.length() != 0) {
            rankGroup = RankParser.parser(json);

            setViewData();

            showLoadingPb(false);
            getData(true);
        } else {
            setListData(new ArrayList<RankItem>(), false, TYPE_OVERALL);
            getData(true);
        }
    }

    private void initEvent() {
        tv_total.setOnClickListener(this);
        tv_skill.setOnClickListener(this);
        tv_attribute.setOnClickListener(this);
        tv_three_speed.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                showLoadingPb(false);
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * true shows the bar immediately; false fades its alpha from 1 to 0.5 over 300 ms and then
     * removes it with GONE.
     */
    private void showLoadingPb(boolean isShow) {
        if (isShow) {
            pb_data_loading.setVisibility(View.VISIBLE);
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(pb_data_loading, "alpha", 1, 0.5f));
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pb_data_loading.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.setDuration(300).start();
        }
    }

    private void isNoticeNoData(boolean isNoData) {
        if (isNoData) {
            tv_no_data_notice.setVisibility(View.VISIBLE);
        } else {
            tv_no_data_notice.setVisibility(View.GONE);
        }
    }

    /**
     * Ends both pull states; called on success and on failure so the pull header never stays
     * spinning.
     */
    private void lvRefreshComplete() {
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    private void setRefreshTime() {
        // Labels the pull header with the current time in month-day hour:minute form.
        mPullListView.setLastUpdatedLabel(TimeUtil.longToDate("" + System.currentTimeMillis(), "MM-dd HH:mm"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_total:
                click(TYPE_OVERALL, tv_total);
                break;
            case R.id.tv_skill:
                click(TYPE_SKILL, tv_skill);
                break;
            case R.id.tv_attribute:
                click(TYPE_ATTRIBUTE, tv_attribute);
                break;
            case R.id.tv_three_speed:
                click(TYPE_SPEED, tv_three_speed);
                break;
            default:
                break;
        }
    }

    /**
     * Re-tapping the current tab does nothing. Before any data arrives rankGroup is null, so the
     * tab highlight moves but the list stays as it is.
     */
    private void click(int type, View v) {
        if (currentSelItem != type) {
            currentSelItem = type;

            headerBtnClick(v);

            Rank rank = null;

            if (rankGroup != null) {
                switch (type) {
                    case TYPE_OVERALL:
                        rank = rankGroup.getTotalGroup();
                        break;
                    case TYPE_SKILL:
                        rank = rankGroup.getSkillGroup();
                        break;
                    case TYPE_ATTRIBUTE:
                        rank = rankGroup.getAttributeGroup();
                        break;
                    case TYPE_SPEED:
                        rank = rankGroup.getSpeedGroup();
                        break;
                }
                setListDataDelay(rank, currentSelItem);
            }
        }
    }

    private void headerBtnClick(View v) {
        tv_total.setSelected(false);
        tv_skill.setSelected(false);
        tv_attribute.setSelected(false);
        tv_three_speed.setSelected(false);

        v.setSelected(true);
    }

    private void setViewData() {
        int total = rankGroup.getTotalSum();
        int myRank = rankGroup.getMyRank();

        // A total of 0 becomes 1 so the percentile never divides by zero. Example: total 200 and
        // myRank 50 give (150 * 100) / 200 = 75; integer division truncates, so total 3 and myRank
        // 1 give 66.
        if (total == 0) {
            total = 1;
        }

        int percentage = (total - myRank) * 100 / total;

        tv_rank_num.setText(myRank + "");
        tv_points.setText(rankGroup.getMyPoints() + "");
        // Joins area, total and percentage into the description line.
        tv_rank_description.setText(rankGroup.getArea() + "一共" + total + "位教练，你的排名超过" + percentage + "%的同行");

        // Points map to stars in steps of 20, floored: 87 gives 4.35, shown as 4; 100 gives 5.
        rb_points.setRating((float) Math.floor(rankGroup.getMyPoints() / 20.0F));

        Rank rank = null;

        switch (currentSelItem) {
            case TYPE_OVERALL:
                rank = rankGroup.getTotalGroup();
                break;
            case TYPE_SKILL:
                rank = rankGroup.getSkillGroup();
                break;
            case TYPE_ATTRIBUTE:
                rank = rankGroup.getAttributeGroup();
                break;
            case TYPE_SPEED:
                rank = rankGroup.getSpeedGroup();
                break;
        }

        // An empty or null item list shows the no-data notice; only a non-null list marks the
        // group requested and replaces the adapter, which also closes the waiting dialog.
        List<RankItem> items = rank.getItems();
        if (items != null && items.size() > 0) {
            isNoticeNoData(false);
        } else {
            isNoticeNoData(true);
        }

        if (items != null) {
            rank.setRequested(true);
            setListData(items, true, currentSelItem);
        }
    }

    /**
     * A group shown for the first time gets a waiting dialog and a 400 ms pause before its list
     * appears, then is marked requested so later switches fill at once. A null group or null item
     * list leaves the list untouched.
     */
    private void setListDataDelay(final Rank rank, final int dataType) {
        if (rank != null && rank.getItems() != null) {
            if (rank.isRequested()) {
                setListData(rank.getItems(), true, dataType);
            } else {
                showWaiting("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rank.setRequested(true);
                        setListData(rank.getItems(), true, dataType);
                    }
                }, 400);
            }
        }
    }

    /**
     * The waiting dialog is shown for initial loads only; getRankDataList closes it on failure, on
     * an error_no other than 1, or through setViewData on success.
     */
    private void getData(boolean isShowWaitingView) {
        if (isShowWaitingView) {
            showWaiting(getString(R.string.data_loading));
        }

        getRankDataList();
    }

    /**
     * A new RankAdapter is built on each call rather than updating the old one; isDissmissWaiting
     * decides whether the waiting dialog is closed.
     */
    private void setListData(List<RankItem> list, boolean isDissmissWaiting, int dataType) {
        rankAdapter = new RankAdapter(context, list, dataType);
        lv_rank.setAdapter(rankAdapter);

        if (isDissmissWaiting)
            dismissWaiting();
    }

    private void getRankDataList() {
        // The request sends no parameters.
        List<Param> params = new ArrayList<>();

        getHttp().get(ClientHttpConfig.RANK, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                lvRefreshComplete();
                showLoadingPb(false);

                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int error_code = obj.getInt("error_no");

                    // error_no 1 is the success case here: its "data" string is parsed, rendered,
                    // timestamped and cached under the user id so the next start can show it
                    // before the network replies. Any other error_no only closes the waiting
                    // dialog and keeps what is shown.
                    if (error_code == 1) {
                        String json = obj.getString("data");
                        rankGroup = RankParser.parser(json);

                        setViewData();
                        setRefreshTime();

                        SharedPreferencesUtil.setRank(context, json, getLoginUser().getUserId());
                    } else {
                        dismissWaiting();
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged.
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
}
