/*
 * Shows a paged, searchable student list split by status (STUDY or DONE) and, under STUDY, by five
 * subject tabs, with per-category counts drawn in a list header. Each category's rows, page
 * position and search text live in its own MyStudentInfo in subjectData, and studentInfo points at
 * the one on screen. Tab and status clicks swap that pointer, then either show its cached rows or
 * request them. Start-up seeds the PHYSICAL tab and the header counts from SharedPreferences, then
 * fetches the overview, whose success callback issues the first list request through DataGet.
 * DataGet replies fill the data set they were issued for, but redraw the list only when that tab
 * and status are still selected.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.MyStudentAdapter;
import com.daltevio.animation.ExpandAnimation;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.MyStudentInfo;
import com.daltevio.model.MyStudentInfoItem;
import com.daltevio.model.MyStudentInfoOverall;
import com.daltevio.model.Param;
import com.daltevio.model.StudentPaySchedule;
import com.daltevio.parser.MyStudentsParser;
import com.daltevio.pullrefresh.PullToRefreshBase;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStudentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to this activity in initViews; callbacks use it for toasts, adapters and per-user
     * preferences.
     */
    private Context context;
    private LayoutInflater inflater;
    private Intent intent;

    private TextView title_center;
    private TextView tv_no_data_notice;
    private ProgressBar pb_data_loading;
    private PullToRefreshListView mPullListView;
    private ListView lv_my_student;
    private MyStudentAdapter myStudentAdapter;
    private View headerView;
    private TextView tv_study;
    private TextView tv_done;
    private TextView tv_physical;
    private TextView tv_subject_one;
    private TextView tv_subject_two;
    private TextView tv_subject_three;
    private TextView tv_subject_four;

    private EditText et_search;
    private ImageView iv_search;

    /**
     * These labels are both the keys into subjectData and the text drawn on the header tabs, so
     * changing one changes both.
     */
    private final String STUDY = "正在学习";
    private final String DONE = "已领证";
    private final String PHYSICAL = "体检";
    private final String SUBJECT_ONE = "科目一";
    private final String SUBJECT_TWO = "科目二";
    private final String SUBJECT_THREE = "科目三";
    private final String SUBJECT_FOUR = "科目四";
    /**
     * Holds the subjectData key of the chosen subject tab; DONE leaves it untouched, so returning
     * to STUDY restores that tab.
     */
    private String currentSelTab = "";

    /**
     * Subject ids follow header order, so each is both the index getColorArray highlights and the
     * innerCurTabId a DataGet records.
     */
    private final int PHY_ID = 0;
    private final int SUB_ONE = 1;
    private final int SUB_TWO = 2;
    private final int SUB_THREE = 3;
    private final int SUB_FOUR = 4;
    private int currentSelTabId = PHY_ID;

    /**
     * Status ids are compared with MyStudentInfo.getStatus() in DataGet, so each entry's status
     * must use these same numbers.
     */
    private final int STATUS_ONE = 0;
    private final int STATUS_TWO = 1;
    private int currentSelStatusId = STATUS_ONE;

    /**
     * 三类状态对应的总数据(正在学习、已领证、科目。。。)、当前页，总页数
     * 0、1、2、3、4
     */
    private Map<String, MyStudentInfo> subjectData;
    /**
     * The subjectData entry now on screen; tab and status clicks reassign it, and search, paging
     * and judgeLVCanLoadMore act on whichever entry it points at.
     */
    private MyStudentInfo studentInfo;
    /**
     * Totals from the overview reply; initHeaderDataNum copies them into subjectData, and
     * judgeToShowData uses them to skip requests for empty tabs.
     */
    private MyStudentInfoOverall overall;

    private final String FLAG = "MyStudentActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_student);

        // Views must exist before initDataSet, which installs an adapter and draws the header from
        // them.
        initViews();
        initDataSet();

        // Dismisses the notification posted under Constants.FLAG_NEW_STUDENT once this screen
        // opens.
        getNotificationManager().cancel(Constants.FLAG_NEW_STUDENT);
    }

    private void initViews() {
        context = this;

        inflater = getLayoutInflater();

        title_center = (TextView) findViewById(R.id.title_center);
        tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
        pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);
        mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
        // Pull-down reloads the overview and pull-up loads the next page; load-on-scroll is off,
        // so more rows arrive only by pulling.
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        lv_my_student = mPullListView.getRefreshableView();
        lv_my_student.setSelector(R.color.rgb_transparent);
        lv_my_student.setDivider(null);
        lv_my_student.setVerticalScrollBarEnabled(false);

        // The header holds the status and subject tabs and the search box; as a list header it
        // takes position 0, which is why onItemClick subtracts one.
        headerView = inflater.inflate(R.layout.item_my_student_header, null);
        tv_study = (TextView) headerView.findViewById(R.id.tv_study);
        tv_done = (TextView) headerView.findViewById(R.id.tv_done);
        tv_physical = (TextView) headerView.findViewById(R.id.tv_physical);
        tv_subject_one = (TextView) headerView.findViewById(R.id.tv_subject_one);
        tv_subject_two = (TextView) headerView.findViewById(R.id.tv_subject_two);
        tv_subject_three = (TextView) headerView.findViewById(R.id.tv_subject_three);
        tv_subject_four = (TextView) headerView.findViewById(R.id.tv_subject_four);
        et_search = (EditText) headerView.findViewById(R.id.et_search);
        iv_search = (ImageView) headerView.findViewById(R.id.iv_search);
        lv_my_student.addHeaderView(headerView, null, false);


        title_center.setText(getResources().getString(R.string.my_students));

        // Hidden until a reply or a tab check finds nothing to show.
        isNoticeNoData(false);

        // Listeners are wired last, after every view they touch has been found.
        initEvent();
    }

    private void initDataSet() {
        // Rows cached by an earlier physical-tab fetch seed that tab, so the list has content
        // before the network replies.
        List<MyStudentInfoItem> items = MyStudentsParser.parser(SharedPreferencesUtil.getMyStudentList(context, getLoginUser().getUserId()));

        // Counts start at zero and are overwritten first by the cached overview, then by the
        // fetched one.
        overall = new MyStudentInfoOverall(0, 0, 0, 0, 0, 0, 0);

        subjectData = new HashMap<>();
        // Each category gets its own MyStudentInfo, so rows, page position and search text are
        // kept per tab and survive switching away and back.
        subjectData.put(STUDY, new MyStudentInfo(
                0
        ));
        subjectData.put(DONE, new MyStudentInfo(
                0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, 4, 1
        ));
        subjectData.put(PHYSICAL, new MyStudentInfo(
                0, items, 0, 1, false, 0, 0
        ));
        subjectData.put(SUBJECT_ONE, new MyStudentInfo(
                0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, 1, 0
        ));
        subjectData.put(SUBJECT_TWO, new MyStudentInfo(
                0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, 2, 0
        ));
        subjectData.put(SUBJECT_THREE, new MyStudentInfo(
                0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, 3, 0
        ));
        subjectData.put(SUBJECT_FOUR, new MyStudentInfo(
                0, new ArrayList<MyStudentInfoItem>(), 0, 1, false, 4, 0
        ));

        // Start on PHYSICAL under STUDY, matching the rows seeded above.
        currentSelTab = PHYSICAL;
        currentSelTabId = PHY_ID;
        currentSelStatusId = STATUS_ONE;

        studentInfo = subjectData.get(PHYSICAL);
        setListData(studentInfo.getStudentInfos());

        // Draws the header from the cached overview; a malformed or incomplete cache raises
        // JSONException, which is caught, leaving the counts at zero or partly set.
        parserAndSetOverallData(SharedPreferencesUtil.getMyStudentOverall(context, getLoginUser().getUserId()));

        // Fetches the overview with the waiting dialog; its success callback then requests the
        // list for the selected tab.
        getData(true);
    }



    private void initEvent() {
        // The watcher only acts when the box is emptied; a non-empty search runs from the search
        // icon.
        et_search.addTextChangedListener(watcher);
        tv_study.setOnClickListener(this);
        tv_done.setOnClickListener(this);
        tv_physical.setOnClickListener(this);
        tv_subject_one.setOnClickListener(this);
        tv_subject_two.setOnClickListener(this);
        tv_subject_three.setOnClickListener(this);
        tv_subject_four.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        lv_my_student.setOnItemClickListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refreshes the overview without the waiting dialog, which in turn reloads page
                // one of the current tab.
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after studentInfo's current one; the reply appends it and
                // clears the pull state.
                new DataGet(currentSelTabId, studentInfo).getStudentDataList();
            }
        });
    }

    /**
     * Showing is immediate; hiding fades alpha from 1 to 0.5 over 300 ms and sets the bar GONE
     * only when the fade ends.
     */
    private void showLoadingPb(boolean show) {
        if (show) {
            pb_data_loading.setVisibility(View.VISIBLE);
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(pb_data_loading, "alpha", 1, 0.5f)
            );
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

    /**
     * Both ends are reset because one callback serves pull-down, pull-up and plain requests alike.
     */
    private void lvRefreshComplete() {
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    /**
     * Status counts always come from overall; subject counts take the overall totals under STUDY
     * and are zeroed under DONE.
     */
    private void initHeaderDataNum() {
        subjectData.get(STUDY).setPersonSum(overall.getOnStudy());
        subjectData.get(DONE).setPersonSum(overall.getHaveDone());

        if (currentSelStatusId == STATUS_ONE) {
            initSubjectDataNum();
        } else {
            originalSubjectDataNum();
        }
    }

    private void initSubjectDataNum() {
        subjectData.get(PHYSICAL).setPersonSum(overall.getPhysical());
        subjectData.get(SUBJECT_ONE).setPersonSum(overall.getSubject_one());
        subjectData.get(SUBJECT_TWO).setPersonSum(overall.getSubject_two());
        subjectData.get(SUBJECT_THREE).setPersonSum(overall.getSubject_three());
        subjectData.get(SUBJECT_FOUR).setPersonSum(overall.getSubject_four());
    }

    private void originalSubjectDataNum() {
        subjectData.get(PHYSICAL).setPersonSum(0);
        subjectData.get(SUBJECT_ONE).setPersonSum(0);
        subjectData.get(SUBJECT_TWO).setPersonSum(0);
        subjectData.get(SUBJECT_THREE).setPersonSum(0);
        subjectData.get(SUBJECT_FOUR).setPersonSum(0);
    }

    /**
     * Must run after initHeaderDataNum so redrawn tabs show fresh counts; under DONE the subject
     * row is greyed with position -1 and disabled.
     */
    private void setViewDataNum() {
        setStudyStatusView(currentSelStatusId);
        if (currentSelStatusId == STATUS_ONE) {
            setSubjectView(currentSelTabId);
            unLockSubjectItems();
        } else {
            setSubjectView(-1);
            lockSubjectItems();
        }
    }

    /**
     * Example: a personSum of 12 builds "12人\n" plus the label with index 3, so "12人" is bold at
     * 28 sp and the newline and label are normal at 16 sp.
     */
    private void setStudyStatusView(int selPosition) {
        int[] color = getColorArray(2, selPosition, Color.rgb(153, 153, 153));
        tv_study.setText(getTextStyleOne(subjectData.get(STUDY).getPersonSum() + "人\n" + STUDY,
                (subjectData.get(STUDY).getPersonSum() + "").length() + 1, color[0]));
        tv_done.setText(getTextStyleOne(subjectData.get(DONE).getPersonSum() + "人\n" + DONE,
                (subjectData.get(DONE).getPersonSum() + "").length() + 1, color[1]));
    }

    /**
     * Each subject tab draws its label over its count; index is the label length, so the label is
     * 16 sp normal and the newline plus count 28 sp bold.
     */
    private void setSubjectView(int selPosition) {
        int[] color = getColorArray(5, selPosition, Color.rgb(85, 85, 85));
        tv_physical.setText(getTextStyleTwo(PHYSICAL + "\n" + subjectData.get(PHYSICAL).getPersonSum(), PHYSICAL.length(), color[0]));
        tv_subject_one.setText(getTextStyleTwo(SUBJECT_ONE + "\n" + subjectData.get(SUBJECT_ONE).getPersonSum(), SUBJECT_ONE.length(), color[1]));
        tv_subject_two.setText(getTextStyleTwo(SUBJECT_TWO + "\n" + subjectData.get(SUBJECT_TWO).getPersonSum(), SUBJECT_TWO.length(), color[2]));
        tv_subject_three.setText(getTextStyleTwo(SUBJECT_THREE + "\n" + subjectData.get(SUBJECT_THREE).getPersonSum(), SUBJECT_THREE.length(), color[3]));
        tv_subject_four.setText(getTextStyleTwo(SUBJECT_FOUR + "\n" + subjectData.get(SUBJECT_FOUR).getPersonSum(), SUBJECT_FOUR.length(), color[4]));
    }

    /**
     * Example: size 5, selPosition 2, default (85,85,85) gives default, default, blue, default,
     * default; any negative selPosition gives five greys of (153,153,153).
     */
    private int[] getColorArray(int size, int selPosition, int defaultColor) {
        int[] color = new int[size];
        for (int i = 0; i < color.length; i++) {
            if (selPosition < 0) {//无选中项时全部置灰
                color[i] = Color.rgb(153, 153, 153);
            } else if (i == selPosition) {
                color[i] = Color.rgb(38, 100, 200);
            } else {
                color[i] = defaultColor;
            }
        }
        return color;
    }

    /**
     * Disabled views deliver no clicks, so the subject tab cannot change while DONE is shown.
     */
    private void lockSubjectItems() {
        tv_physical.setEnabled(false);
        tv_subject_one.setEnabled(false);
        tv_subject_two.setEnabled(false);
        tv_subject_three.setEnabled(false);
        tv_subject_four.setEnabled(false);
    }

    private void unLockSubjectItems() {
        tv_physical.setEnabled(true);
        tv_subject_one.setEnabled(true);
        tv_subject_two.setEnabled(true);
        tv_subject_three.setEnabled(true);
        tv_subject_four.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard on every header or title click before handling it.
        dismissKeyBoard(et_search);

        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_study:
                // Re-tapping the selected status does nothing; switching back restores the set of
                // the subject tab last chosen.
                if (currentSelStatusId != STATUS_ONE) {
                    currentSelStatusId = STATUS_ONE;

                    initHeaderDataNum();
                    setViewDataNum();

                    studentInfo = subjectData.get(currentSelTab);
                    judgeToShowData(currentSelTab);
                }
                break;
            case R.id.tv_done:
                if (currentSelStatusId != STATUS_TWO) {
                    currentSelStatusId = STATUS_TWO;

                    initHeaderDataNum();
                    setViewDataNum();


                    // DONE has a single data set whatever subject tab was last chosen.
                    studentInfo = subjectData.get(DONE);

                    judgeToShowData(DONE);
                }
                break;
            case R.id.tv_physical:
                // The id is set before click() because click() highlights by currentSelTabId.
                currentSelTabId = PHY_ID;
                click(PHYSICAL);
                break;
            case R.id.tv_subject_one:
                currentSelTabId = SUB_ONE;
                click(SUBJECT_ONE);
                break;
            case R.id.tv_subject_two:
                currentSelTabId = SUB_TWO;
                click(SUBJECT_TWO);
                break;
            case R.id.tv_subject_three:
                currentSelTabId = SUB_THREE;
                click(SUBJECT_THREE);
                break;
            case R.id.tv_subject_four:
                currentSelTabId = SUB_FOUR;
                click(SUBJECT_FOUR);
                break;
            // An empty query only shows a toast; otherwise the current set is reset to page zero
            // with the new query and page one is fetched with the waiting dialog.
            case R.id.iv_search:
                String searchText = getSearchText();
                if (searchText.length() == 0) {
                    COSToast.showNormalToast(context, "请输入搜索内容");
                } else {
                    setSearchOperationInfo(searchText);
                    getItemData(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the tab changes: redraws the highlight, points studentInfo at that tab's set,
     * records the key, then shows or fetches its rows.
     */
    private void click(String type) {
        if (!currentSelTab.equals(type)) {
            setSubjectView(currentSelTabId);
            Log.d("tag", type);
            studentInfo = subjectData.get(type);

            currentSelTab = type;

            judgeToShowData(currentSelTab);
        }
    }

    private String getSearchText() {
        return et_search.getText().toString();
    }

    /**
     * curPage 0 makes the next DataGet ask for page 1, and clearing requested makes its reply
     * install a fresh adapter instead of notifying the old one.
     */
    private void setSearchOperationInfo(String searchText) {
        studentInfo.setCurPage(0);
        studentInfo.setRequested(false);
        studentInfo.setSearchText(searchText);
    }

    private void judgeToShowData(String currentSelTab) {
        // Pull-up state is set for the newly selected set before anything is shown.
        judgeLVCanLoadMore();

        // Blanks the list at once so the previous tab's rows are not shown while this one loads or
        // decides.
        setListData(new ArrayList<MyStudentInfoItem>());

        List<MyStudentInfoItem> items = studentInfo.getStudentInfos();
        if (items.size() > 0) {
            isNoticeNoData(false);
            String searchText = getSearchText();
            // Cached rows are shown directly when they were loaded under the current search text;
            // a changed query resets the set and refetches page one.
            if (studentInfo.getSearchText().equals(searchText) || studentInfo.equals("jk_null_%")) {
                setListData(items);
            } else {
                setSearchOperationInfo(searchText);
                getItemData(true);
            }
        } else {//小于1条数据，判断真正可操作数是否为0
            // With no cached rows, a zero overview total for the tab shows the notice and returns
            // without any request.
            switch (currentSelTab) {
                case STUDY:
                    if (overall.getPhysical() == 0) {
                        isNoticeNoData(true);
                        return;
                    }
                    break;
                case DONE:
                    if (overall.getHaveDone() == 0) {
                        isNoticeNoData(true);
                        return;
                    }
                    break;
                case PHYSICAL:
                    if (overall.getPhysical() == 0) {
                        isNoticeNoData(true);
                        return;
                    }
                    break;
                case SUBJECT_ONE:
                    if (overall.getSubject_one() == 0) {
                        isNoticeNoData(true);
                        return;
                    }
                    break;
                case SUBJECT_TWO:
                    if (overall.getSubject_two() == 0) {
                        isNoticeNoData(true);
                        return;
                    }
                    break;
                case SUBJECT_THREE:
                    if (overall.getSubject_three() == 0) {
                        isNoticeNoData(true);
                        return;
                    }
                    break;
                case SUBJECT_FOUR:
                    if (overall.getSubject_four() == 0) {
                        isNoticeNoData(true);
                        return;
                    }
                    break;
                default:
                    break;
            }
            // A nonzero total means the server has rows, so page one is requested; the query is
            // reset only when it differs, otherwise the set's existing page position is used.
            isNoticeNoData(false);
            String searchText = getSearchText();
            if (!(studentInfo.getSearchText().equals(searchText) || studentInfo.equals("jk_null_%"))) {
                setSearchOperationInfo(searchText);
            }
            getItemData(true);
        }
    }

    /**
     * Each call builds a new adapter over the given list, so later edits to that same list appear
     * through notifyDataSetChanged on myStudentAdapter.
     */
    private void setListData(List<MyStudentInfoItem> items) {
        myStudentAdapter = new MyStudentAdapter(
                context, getAdjustment(), items
        );
        lv_my_student.setAdapter(myStudentAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        long curTime = System.currentTimeMillis();
        // position counts the header as 0, hence the minus one into the adapter.
        MyStudentInfoItem item = (MyStudentInfoItem) myStudentAdapter.getItem(position - 1);
        // Taps on a row within 500 ms of its last accepted tap are ignored; e.g. accepted at 1000
        // ms, a tap at 1300 ms gives 300 and is dropped, one at 1600 ms gives 600 and runs.
        if (curTime - item.getClickTime() >= 500) {
            item.setClickTime(curTime);

            View rl_content = view.findViewById(R.id.ll_container);
            ExpandAnimation expandAni = new ExpandAnimation(rl_content, 300);
            rl_content.startAnimation(expandAni);

            ImageView iv_status = (ImageView) view.findViewById(R.id.iv_status);

            // The open flag flips before choosing the arrow turn: opening rotates 0 to 135
            // degrees, closing -135 back to 0, both over the same 300 ms as the expand.
            item.setOpened(!item.isOpened());
            if (item.isOpened()) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(iv_status, "rotation", 0, 135)
                );
                set.setDuration(300).start();
            } else {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(iv_status, "rotation", -135, 0)
                );
                set.setDuration(300).start();
            }
            // Lets the adapter redraw rows from the updated open flag.
            myStudentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rotates around the view's own centre for the given duration; fillAfter keeps the final angle
     * once it ends.
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(durationMillis);
        rotate.setFillAfter(true);

        return rotate;
    }

    /**
     * 更新上次刷新时间
     */
    private void setRefreshTime() {
        // Stamps the pull header with the current time in "MM-dd HH:mm" form; DataGet calls it
        // only when a first page arrives.
        mPullListView.setLastUpdatedLabel(TimeUtil.longToDate("" + System.currentTimeMillis(), "MM-dd HH:mm"));
    }

    /**
     * 无数据状态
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

    /**
     * Reads the activity's studentInfo, the set on screen: pull-up turns off when its current page
     * equals its total, e.g. page 3 of 3, and on otherwise.
     */
    private void judgeLVCanLoadMore() {
        if (studentInfo.getCurPage() == studentInfo.getTotalPage()) {
            mPullListView.setPullLoadEnabled(false);
        } else {
            mPullListView.setPullLoadEnabled(true);
        }
    }

    /**
     * 获取总览数据
     *
     * @param isShowWaitingView
     */
    private void getData(boolean isShowWaitingView) {
        if (isShowWaitingView) {
            showWaiting(getString(R.string.data_loading));
        }

        getStudentDataOverview();
    }

    /**
     * The overview request sends no parameters; the waiting dialog it may follow is dismissed by
     * the list reply or by onFailure here.
     */
    private void getStudentDataOverview() {
        List<Param> params = new ArrayList<>();

        getHttp().get(
                ClientHttpConfig.STUDENT_INFO_OVERVIEW,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        Log.d(FLAG, "Success!" + stringResponseInfo.result);

                        // Page 0 makes the DataGet below ask for page 1; its request is built
                        // right away, before the overview is parsed.
                        studentInfo.setCurPage(0);

                        // 获取详细数据
                        new DataGet(currentSelTabId, studentInfo).getStudentDataList();

                        // The raw reply is cached per user and read back by initDataSet on the
                        // next launch.
                        SharedPreferencesUtil.setMyStudentOverall(context, stringResponseInfo.result, getLoginUser().getUserId());

                        // Parsing also resets the current set's requested flag and paging, so when
                        // the list reply is handled it installs a new adapter for page one.
                        parserAndSetOverallData(stringResponseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.d(FLAG, "Failure!");

                        // Cleared here because no list request follows a failed overview.
                        dismissWaiting();
                        lvRefreshComplete();
                    }
                }
        );
    }

    /**
     * Maps con_total to onStudy, alltotal to haveDone and total_0 to total_4 to physical and
     * subjects one to four. A missing key or bad JSON throws after the earlier setters ran, so
     * those counts change but the header is not redrawn.
     */
    private void parserAndSetOverallData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            overall.setOnStudy(obj.getInt("con_total"));
            overall.setHaveDone(obj.getInt("alltotal"));
            overall.setPhysical(obj.getInt("total_0"));
            overall.setSubject_one(obj.getInt("total_1"));
            overall.setSubject_two(obj.getInt("total_2"));
            overall.setSubject_three(obj.getInt("total_3"));
            overall.setSubject_four(obj.getInt("total_4"));

            initHeaderDataNum();
            setViewDataNum();

            // Syncs the current set's search text with the box and resets its paging.
            setSearchOperationInfo(getSearchText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据
     *
     * @param isShowWaitingView
     */
    private void getItemData(boolean isShowWaitingView) {
        // The dialog shows an empty message; DataGet's callbacks dismiss it on success and
        // failure.
        if (isShowWaitingView) {
            showWaiting("");
        }

        new DataGet(currentSelTabId, studentInfo).getStudentDataList();
    }

    /**
     * 通知学员已通过科目，并改变状态
     *
     * @param schedule
     * @param studentId
     */
    public void noticeStudentAchieve(StudentPaySchedule schedule, int studentId) {
        // Wraps the schedule row and student id in a NoticeStudent and sends the request at once.
        new NoticeStudent(schedule, studentId).noticeStudentAchieveSubject();
    }

    /**
     * Keeps one notice's schedule and student id so its callback can update that same schedule
     * object.
     */
    private class NoticeStudent {
        private StudentPaySchedule schedule;
        private int studentId;

        public NoticeStudent(StudentPaySchedule schedule, int studentId) {
            this.schedule = schedule;
            this.studentId = studentId;
        }

        public void noticeStudentAchieveSubject() {
            showWaiting("");

            List<Param> params = new ArrayList<>();
            // The schedule's item id goes as id and the student id as studentid.
            params.add(new Param("id", schedule.getItemId() + ""));
            params.add(new Param("studentid", studentId + ""));

            getHttp().get(
                    ClientHttpConfig.STUDENT_NOTICE,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            Log.d(FLAG, "Success!" + stringResponseInfo.result);

                            dismissWaiting();

                            // Once the server accepts, the schedule is marked with pay status 3 and
                            // the cached physical list is cleared, so the next launch does not
                            // seed from stale rows.
                            try {
                                JSONObject obj = new JSONObject(stringResponseInfo.result);
                                // An error_no of 1 is success; any other value shows the failure
                                // toast and returns, leaving the schedule and cache unchanged.
                                if (obj.getInt("error_no") == 1) {
                                    COSToast.showNormalToast(context, "操作成功");
                                } else {
                                    COSToast.showNormalToast(context, "操作失败");
                                    return;
                                }

                                schedule.setPayStatus(3);
                                myStudentAdapter.notifyDataSetChanged();
                                SharedPreferencesUtil.setMyStudentList(context, "", getLoginUser().getUserId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            Log.d(FLAG, "Failure!");

                            dismissWaiting();

                            COSToast.showNormalToast(context, "操作失败");
                        }
                    }
            );
        }
    }


    /**
     * Captures the tab id and data set at creation, so a reply updates the set it was issued for
     * even if the user has since switched tab or status.
     */
    private class DataGet {
        /**
         * 用来获取当前你所在拉哪个科目等，与实时的单击时间无关
         */
        private int innerCurTabId;
        /**
         * Shadows the activity's studentInfo inside this class; judgeLVCanLoadMore, an activity
         * method, still reads the activity's field.
         */
        private MyStudentInfo studentInfo;

        public DataGet(int innerCurTabId, MyStudentInfo studentInfo) {
            this.innerCurTabId = innerCurTabId;
            this.studentInfo = studentInfo;
        }

        private void getStudentDataList() {
            List<Param> params = new ArrayList<>();

            // Finished students are requested with complete=yes and no class or page; other sets
            // send their class id and the next page, e.g. curPage 2 asks for page 3.
            if (studentInfo.getStatus() == STATUS_TWO) {//已领证
                params.add(new Param("complete", "yes"));
            } else {
                params.add(new Param("class", studentInfo.getClassNumId() + ""));
                params.add(new Param("page", (studentInfo.getCurPage() + 1) + ""));
            }

            String searchStr = studentInfo.getSearchText();
            // Empty text and the "jk_null_%" value send no search parameter.
            if (searchStr.length() != 0 && !searchStr.equals("jk_null_%")) {
                params.add(new Param("search", searchStr + ""));
            }

            getHttp().get(
                    ClientHttpConfig.STUDENT_LIST,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            Log.d(FLAG, "Success!" + stringResponseInfo.result);

                            // Dialog, pull state and loading bar are cleared before parsing, so
                            // they clear even when error_no is not 1 or parsing fails.
                            dismissWaiting();
                            lvRefreshComplete();
                            showLoadingPb(false);

                            try {
                                JSONObject obj = new JSONObject(stringResponseInfo.result);
                                if (obj.getInt("error_no") == 1) {
                                    // The reply nests a data object holding page, pagetotal and a
                                    // data string of row JSON, which MyStudentsParser turns into
                                    // items.
                                    JSONObject obj_page = obj.getJSONObject("data");
                                    String result_json = obj_page.getString("data");

                                    List<MyStudentInfoItem> result = MyStudentsParser.parser(result_json);
                                    List<MyStudentInfoItem> items = studentInfo.getStudentInfos();

                                    // The server's page numbers replace the local ones, so the
                                    // next pull-up asks for page + 1.
                                    studentInfo.setCurPage(obj_page.getInt("page"));
                                    studentInfo.setTotalPage(obj_page.getInt("pagetotal"));

                                    // 第一页数据：清空旧数据，体检数据额外缓存
                                    if (studentInfo.getCurPage() == 1 || studentInfo.getCurPage() == 0) {
                                        // A first page, reported as 1 or 0, replaces old rows
                                        // instead of appending; only PHYSICAL under STUDY caches
                                        // its first page per user, for seeding on the next launch.
                                        items.clear();
                                        setRefreshTime();

                                        if (innerCurTabId == PHY_ID && studentInfo.getStatus() == STATUS_ONE) {
                                            SharedPreferencesUtil.setMyStudentList(context, result_json, getLoginUser().getUserId());
                                        }
                                    }

                                    // Later pages append to the same list the on-screen adapter
                                    // may hold.
                                    for (int i = 0; i < result.size(); i++) {
                                        items.add(result.get(i));
                                    }

                                    // Pull-up follows the set on screen, which may differ from
                                    // this reply's set.
                                    judgeLVCanLoadMore();

                                    // Replies for a tab or status that is no longer selected
                                    // update their own data set but leave the visible list and
                                    // its no-data notice untouched.
                                    if (innerCurTabId == currentSelTabId && studentInfo.getStatus() == currentSelStatusId) {
                                        // The notice shows only when the still-selected set is
                                        // empty after this reply.
                                        if (items.size() > 0) {
                                            isNoticeNoData(false);
                                        } else {
                                            isNoticeNoData(true);
                                        }
                                        // A set already shown refreshes its adapter in place; the
                                        // first reply after a reset installs a new adapter over
                                        // items and marks the set requested.
                                        if (studentInfo.isRequested()) {
                                            myStudentAdapter.notifyDataSetChanged();
                                        } else {
                                            studentInfo.setRequested(true);
                                            setListData(items);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Rows stay as they were, and the loading bar is not hidden on this
                            // path.
                            e.printStackTrace();
                            Log.d(FLAG, "Failure!");

                            dismissWaiting();
                            lvRefreshComplete();
                        }
                    }
            );
        }
    }

    /**
     * Bolds the first index characters at 28 sp and draws the rest normal at 16 sp, all in one
     * colour.
     */
    private SpannableString getTextStyleOne(String text, int index, int color) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(28, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(16, true), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * The reverse of getTextStyleOne: the first index characters are normal at 16 sp, the rest
     * bold at 28 sp.
     */
    private SpannableString getTextStyleTwo(String text, int index, int color) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(16, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(28, true), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * Clearing the box resets the current set's query and paging and refetches page one with the
     * waiting dialog; edits that leave text do nothing.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String searchText = et_search.getText().toString();
            if (searchText.length() == 0) {
                setSearchOperationInfo(searchText);
                getItemData(true);
            }
        }
    };
}
