/*
 * Shows a coach's student list split into six status tabs (physical exam, subjects one to four,
 * done), with each tab's count in its label, a pinyin-sorted list with a letter side bar, local
 * name filtering and paged loading from the server. On start it shows the physical tab's cached
 * first page and the cached counts from SharedPreferences, then requests fresh counts; that reply
 * in turn requests the selected tab's list and replaces the cached counts. Each tab's rows, page
 * numbers and search text live in a MyStudentInfo held in subjectData, keyed by the tab label, and
 * studentInfo points at the shown tab's entry. DataGet requests one page for a fixed tab; its
 * reply updates that tab's entry but changes sortItems, the list the adapter shows, only when that
 * tab is still selected.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.MyStudentOtherAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.MyStudentInfo;
import com.daltevio.model.MyStudentInfoItem;
import com.daltevio.model.MyStudentInfoOverall;
import com.daltevio.model.MyStudentSortModel;
import com.daltevio.model.Param;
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

public class MyStudentOtherActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{


    /**
     * Set to this in initViews; used for intents, adapters and preference access.
     */
    private Context context;
    private LayoutInflater inflater;
    private View headerView;
    private Intent intent;
    public static final int FG_CHANGE_SUBJECT = 0;
    private ListView lv_my_student;
    /**
     * Server totals per status, created with all zeros and refilled by parserAndSetOverallData;
     * used both for the tab labels and to skip requests for empty tabs in judgeToShowData.
     */
    private MyStudentInfoOverall overall;
    /**
     * The selected tab's entry in subjectData; paging and search changes made through it are seen
     * through the map as well.
     */
    private MyStudentInfo studentInfo;
    private TextView title_right,title_center,tv_no_data_notice,
            tv_done,tv_physical,tv_subject_one,tv_subject_two,tv_subject_three,
            tv_subject_four;
    private EditText et_search;
    private ProgressBar pb_data_loading;
    private PullToRefreshListView mPullListView;





    /**
     * These labels serve three roles: keys of subjectData, values of currentSelTab, and display
     * text. Their lengths split each tab label into its name part and its count part in
     * setSubjectView.
     */
    private final String DONE = "完成";
    private final String PHYSICAL = "体检";
    private final String SUBJECT_ONE = "科目一";
    private final String SUBJECT_TWO = "科目二";
    private final String SUBJECT_THREE = "科目三";
    private final String SUBJECT_FOUR = "科目四";
    private String currentSelTab = "";
    /**
     * The ids 0 to 5 double as indexes into the color array from getColorArray, which follows the
     * order physical, one, two, three, four, done used in setSubjectView.
     */
    private final int PHY_ID = 0;
    private final int SUB_ONE = 1;
    private final int SUB_TWO = 2;
    private final int SUB_THREE = 3;
    private final int SUB_FOUR = 4;
    private final int SUB_DONE = 5;
    /**
     * Paired with currentSelTab: onClick sets this id, and click then sets the matching label.
     */
    private int currentSelTabId = PHY_ID;
    private final String FLAG = "MyStudentOtherActivity";
    /**
     * One entry per tab, all built in initDataSet; entries are only mutated afterwards, never
     * replaced.
     */
    private Map<String , MyStudentInfo> subjectData;



    //中文汉字的提取方式
    private CharacterParser characterParser;


    //拼音比较器
    private PinyinComparator pinyinComparator;
    //真实数据，数据源
    private List<MyStudentSortModel> sortItems;
    /**
     * Replaced each time setListData runs; filterData and the side bar use whichever adapter is
     * current, and initDataSet creates the first one.
     */
    private MyStudentOtherAdapter myStudentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run first because it binds the views and listeners that initDataSet's
        // list and label updates write to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_studet_other);
        //初始化
        initViews();
        //初始化数据
        initDataSet();
        //取消通知栏数据
        getNotificationManager().cancel(Constants.FLAG_NEW_STUDENT);
    }

    //初始化
    private void initViews() {
        context = this;
        inflater = getLayoutInflater();

        title_right = (TextView) findViewById(R.id.title_right);
        title_center = (TextView) findViewById(R.id.title_center);
        tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
        pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);
        mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);

        //加载更多
        mPullListView.setPullLoadEnabled(true);//上拉加载
        mPullListView.setScrollLoadEnabled(false);//滚动到底部不自动加载
        // Only pull-up paging is active here; judgeLVCanLoadMore later turns it off once the last
        // page is reached.
        mPullListView.setPullRefreshEnabled(false);

        // The inner ListView receives all adapter, selection and click calls, not the pull
        // wrapper.
        lv_my_student = mPullListView.getRefreshableView();
        //设置条目点击选择器，将其设置为透明
        lv_my_student.setSelector(R.color.rgb_transparent);
        lv_my_student.setDivider(getResources().getDrawable(R.drawable.shape_divider));
        lv_my_student.setDividerHeight(1);
        lv_my_student.setVerticalScrollBarEnabled(false);
        lv_my_student.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        //实例化右侧字母导航条和字母提示框
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        //为导航栏设置显示字母提示的TextView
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
        // Keeps the empty-list notice hidden until a tab turns out to have no students.
        isNoticeNoData(false);

        initEvent();
    }

    //初始化数据
    private void initDataSet() {

        //初始化数据
        List<MyStudentInfoItem> items = MyStudentsParser.parser(SharedPreferencesUtil.getMyStudentList(context,getLoginUser().getUserId()));

        //大的状态信息初始化
        overall = new MyStudentInfoOverall(
                0,
                0,
                0,
                0,
                0,
                0,
                0
        );

        //不同状态详情初始化
        subjectData = new HashMap<>();
        // Only the physical tab starts with the cached first-page rows. The other tabs start
        // empty, so their first visit goes through the request path in judgeToShowData.
        subjectData.put(PHYSICAL , new MyStudentInfo(
                0,
                //首次加载直接使用缓存的第一页数据
                items,
                0,
                1,
                false,
                PHY_ID,
                0
        ));
        subjectData.put(SUBJECT_ONE , new MyStudentInfo(
                0,
                new ArrayList<MyStudentInfoItem>(),
                0,
                1,
                false,
                SUB_ONE,
                0
        ));
        subjectData.put(SUBJECT_TWO , new MyStudentInfo(
                0,
                new ArrayList<MyStudentInfoItem>(),
                0,
                1,
                false,
                SUB_TWO,
                0
        ));
        subjectData.put(SUBJECT_THREE , new MyStudentInfo(
                0,
                new ArrayList<MyStudentInfoItem>(),
                0,
                1,
                false,
                SUB_THREE,
                0
        ));
        subjectData.put(SUBJECT_FOUR , new MyStudentInfo(
                0,
                new ArrayList<MyStudentInfoItem>(),
                0,
                1,
                false,
                SUB_FOUR,
                0
        ));
        // Unlike the other entries, this one passes 1 as its last argument. getStudentDataList
        // sends complete=yes in place of class and page for an entry whose getStatus() is 1.
        subjectData.put(DONE , new MyStudentInfo(
                0,
                new ArrayList<MyStudentInfoItem>(),
                0,
                1,
                false,
                SUB_FOUR,
                1
        ));


        // currentSelTab, currentSelTabId and studentInfo must all name the same tab; physical is
        // the starting tab, matching the cached rows above.
        currentSelTab = PHYSICAL;
        currentSelTabId = PHY_ID;
        studentInfo = subjectData.get(PHYSICAL);

        //ListView条目显示的数据
        sortItems  = new ArrayList<>();

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        //实例化自定义的拼音比较器
        pinyinComparator = new PinyinComparator();
        //初始设置第一页的数据进界面
        setListData(studentInfo.getStudentInfos() , true);
        //获取头数据
        parserAndSetOverallData(SharedPreferencesUtil.getMyStudentOverall(context,getLoginUser().getUserId()));
        // Cached counts are shown first. getData(true) then shows a waiting dialog and fetches
        // fresh counts, and that reply requests the current tab's list.
        getData(true);

    }

    //设置监听
    private void initEvent() {
        //右上的添加学员
        title_right.setOnClickListener(this);
        //搜索框文字变化
        et_search.addTextChangedListener(watcher);

        // All six tab labels share onClick, which maps each view id to a tab id and a label.
        tv_done.setOnClickListener(this);
        tv_physical.setOnClickListener(this);
        tv_subject_one.setOnClickListener(this);
        tv_subject_two.setOnClickListener(this);
        tv_subject_three.setOnClickListener(this);
        tv_subject_four.setOnClickListener(this);
        lv_my_student.setOnItemClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_send_message).setOnClickListener(this);


        // Both pull directions finish in lvRefreshComplete, which closes whichever pull state is
        // open.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refetches the counts without the waiting dialog; the counts reply resets curPage
                // to 0, so the list reloads from page 1.
                getData(false);//加载第一页
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests page curPage + 1 of the current tab; when studentInfo.isRequested() is
                // true, the reply appends that page to the shown list.
                new DataGet(currentSelTabId , studentInfo).getStudentDataList();
            }
        });

        //为搜索框添加文字变化监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框中的文本改变时，过滤item
                filterData(s.toString());

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //为右侧字母栏设置事件监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter is asked for the first row with the touched letter; -1 is treated as
                // no match and leaves the list where it is.
                int position = myStudentAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_my_student.setSelection(position);
                }
            }
        });
    }

    //显示列表view中的pb
    private void showLoadingPb(boolean show){
        // Showing is immediate. Hiding fades alpha from 1 to 0.5 over 300 ms and sets GONE only in
        // onAnimationEnd, so the bar stays visible during the fade.
        if(show) {
            pb_data_loading.setVisibility(View.VISIBLE);
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(pb_data_loading , "alpha" , 1f , 0.5f)
            );
            set.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) { }
                @Override public void onAnimationEnd(Animator animation) {
                    pb_data_loading.setVisibility(View.GONE);
                }
                @Override public void onAnimationCancel(Animator animation) { }
                @Override public void onAnimationRepeat(Animator animation) { }
            });
            set.setDuration(300L).start();
        }
    }

    //lv刷新
    private void lvRefreshComplete(){
        // Both completions are called because DataGet's callbacks do not know which gesture
        // started the load.
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    //初始化头部的数据
    private void initHeaderDataNum(){
        //头部标题数据
        subjectData.get(DONE).setPersonSum(overall.getHaveDone());

        // Copies the overall totals into each tab's person count; the done tab takes haveDone,
        // which is filled from "alltotal".
        initSubjectDataNum();
    }

    //更新不同头部的数据
    private void initSubjectDataNum(){
        // The mapping runs total_0 to physical through total_4 to subject four, via the setters in
        // parserAndSetOverallData.
        subjectData.get(PHYSICAL).setPersonSum(overall.getPhysical());
        subjectData.get(SUBJECT_ONE).setPersonSum(overall.getSubject_one());
        subjectData.get(SUBJECT_TWO).setPersonSum(overall.getSubject_two());
        subjectData.get(SUBJECT_THREE).setPersonSum(overall.getSubject_three());
        subjectData.get(SUBJECT_FOUR).setPersonSum(overall.getSubject_four());
    }

    //原始化界面数据
    private void originalSubjectDataNum(){
        subjectData.get(PHYSICAL).setPersonSum(0);
        subjectData.get(SUBJECT_ONE).setPersonSum(0);
        subjectData.get(SUBJECT_TWO).setPersonSum(0);
        subjectData.get(SUBJECT_THREE).setPersonSum(0);
        subjectData.get(SUBJECT_FOUR).setPersonSum(0);
    }

    //设置界面显示的student数据
    private void setViewDataNum(){
        // Redraws all six labels with the current counts and highlight, then re-enables the
        // physical and subject tabs.
        setSubjectView(currentSelTabId);
        unLockSubjectItems();
    }

    //更新选中的界面数据效果
    private void setSubjectView(int selPosition){
        // For example, with currentSelTabId = SUB_TWO (2), color[2] is blue rgb(38,100,200) and
        // the other five are rgb(85,85,85). Each label is built as the name, a line break, then
        // the count.
        int[] color = getColorArray(6 , selPosition , Color.rgb(85 , 85 , 85));
        tv_physical.setText(getTextStyleTwo(PHYSICAL + "\n" + subjectData.get(PHYSICAL).getPersonSum() , PHYSICAL.length(),  color[0]));
        tv_subject_one.setText(getTextStyleTwo(SUBJECT_ONE + "\n" + subjectData.get(SUBJECT_ONE).getPersonSum(), SUBJECT_ONE.length(),color[1]));
        tv_subject_two.setText(getTextStyleTwo(SUBJECT_TWO + "\n" + subjectData.get(SUBJECT_TWO).getPersonSum(), SUBJECT_TWO.length(),color[2]));
        tv_subject_three.setText(getTextStyleTwo(SUBJECT_THREE + "\n" + subjectData.get(SUBJECT_THREE).getPersonSum(), SUBJECT_THREE.length(),color[3]));
        tv_subject_four .setText(getTextStyleTwo(SUBJECT_FOUR + "\n" + subjectData.get(SUBJECT_FOUR).getPersonSum() , SUBJECT_FOUR.length(), color[4]));
        tv_done.setText(getTextStyleTwo(DONE + "\n" + subjectData.get(DONE).getPersonSum() , DONE.length(), color[5]));
    }

    /**
     * A negative selPosition turns every entry grey, rgb(153,153,153). Otherwise only index
     * selPosition gets the highlight and the rest get defaultColor; an out-of-range value such as
     * 6 leaves all six at defaultColor.
     */
    private int[] getColorArray(int size , int selPosition , int defaultColor) {
        int[] color = new int[size];
        for(int i = 0; i < color.length; i++) {
            if(selPosition < 0)
                color[i] = Color.rgb(153, 153, 153);
            else if(i == selPosition)
                color[i] = Color.rgb(38, 100, 200);
            else
                color[i] = defaultColor;
        }
        return color;
    }

    //锁定条目
    private void lockSubjectItems(){
        tv_physical.setEnabled(false);
        tv_subject_one.setEnabled(false);
        tv_subject_two.setEnabled(false);
        tv_subject_three.setEnabled(false);
        tv_subject_four.setEnabled(false);
    }

    //解锁条目
    private void unLockSubjectItems(){
        tv_physical.setEnabled(true);
        tv_subject_one.setEnabled(true);
        tv_subject_two.setEnabled(true);
        tv_subject_three.setEnabled(true);
        tv_subject_four.setEnabled(true);
    }

    /**
     * The keyboard is hidden on every click before the click is handled.
     */
    @Override
    public void onClick(View v) {
        //处理关闭键盘
        dismissKeyBoard(et_search);

        switch (v.getId()){
            case R.id.tv_send_message:
                intent = new Intent(context , SendMessageNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.title_left:
                //返回
                finish();
                break;
            case R.id.title_right:
                //添加学员
                intent = new Intent(context , MyStudentAddActivity.class);
                startActivity(intent);
                break;
            // Each tab case sets the numeric id first, because click() passes currentSelTabId to
            // setSubjectView for the highlight.
            case R.id.tv_physical:
                currentSelTabId = PHY_ID;
                click(PHYSICAL);
                break;
            case R.id.tv_subject_two:
                currentSelTabId = SUB_TWO;
                click(SUBJECT_TWO);
                break;
            case R.id.tv_subject_three:
                currentSelTabId = SUB_THREE;
                click(SUBJECT_THREE);
                break;
            case R.id.tv_done:
                currentSelTabId = SUB_DONE;
                click(DONE);
                break;
            case R.id.tv_subject_one:
                currentSelTabId = SUB_ONE;
                click(SUBJECT_ONE);
                break;
            case R.id.tv_subject_four:
                currentSelTabId = SUB_FOUR;
                click(SUBJECT_FOUR);
                break;
            // An empty search only shows a toast. Otherwise the current tab's paging is reset to
            // 0, so the request below asks for page 1 with the search text.
            case R.id.iv_search:
                String searchText = getSearchText();
                if(searchText.length() == 0)
                    COSToast.showNormalToast(context , "请输入搜索内容");
                else{
                    setSearchOperationInfo(searchText);
                    getItemData(true);
                }
                break;
        }
    }

    private void click(String type) {
        // Clicking the tab that is already shown does nothing, so no request is repeated and the
        // list is not cleared.
        if (!currentSelTab.equals(type)) {
            setSubjectView(currentSelTabId);
            Log.d("tag", type);
            studentInfo = subjectData.get(type);
            currentSelTab = type;
            judgeToShowData(currentSelTab);
        }
    }

    private String getSearchText(){
        return et_search.getText().toString();
    }

    /**
     * Resets the tab so its next getStudentDataList asks for page 1. It also clears requested, so
     * the reply replaces the list through setListData instead of appending to it.
     */
    private void setSearchOperationInfo(String searchText){
        studentInfo.setCurPage(0);
        studentInfo.setRequested(false);
        studentInfo.setSearchText( searchText );
    }

    //根据当前的标签加载对应的数据
    private void judgeToShowData(String currentSelTab){
        // Page state is checked first so that pull-up matches the newly selected tab; for example,
        // curPage 3 of totalPage 3 disables it.
        judgeLVCanLoadMore();

        //先清空列表中原先的数据
        setListData(new ArrayList<MyStudentInfoItem>() , true);
        List<MyStudentInfoItem> items = studentInfo.getStudentInfos();
        // When the tab has rows stored, they are reused as they are, unless the search box text
        // differs from the search the tab was loaded with. In that case the tab's paging is reset
        // and page 1 is fetched.
        if(items.size() > 0){
            isNoticeNoData(false);
            String searchText = getSearchText();
            if( !studentInfo.getSearchText().equals(searchText) && !studentInfo.equals("jk_null_%")){
                setSearchOperationInfo(searchText);
                getItemData(true);
            }
            else
                setListData(items , true);
        }else{
            // With no rows stored, a server total of zero shows the empty notice and returns
            // without a request; for example, total_3 = 0 makes the subject-three tab skip its
            // fetch.
            switch (currentSelTab){
                case DONE:
                    if(overall.getHaveDone() == 0) { isNoticeNoData(true); return; }
                    break;
                case PHYSICAL:
                    if(overall.getPhysical() == 0) { isNoticeNoData(true); return; }
                    break;
                case SUBJECT_ONE:
                    if(overall.getSubject_one() == 0) { isNoticeNoData(true); return; }
                    break;
                case SUBJECT_TWO:
                    if(overall.getSubject_two() == 0) { isNoticeNoData(true); return; }
                    break;
                case SUBJECT_THREE:
                    if(overall.getSubject_three() == 0) { isNoticeNoData(true); return; }
                    break;
                case SUBJECT_FOUR:
                    if(overall.getSubject_four() == 0) { isNoticeNoData(true); return; }
                    break;
            }

            // Otherwise the tab fetches page curPage + 1; its search info is reset only when the
            // box text differs from the stored search.
            isNoticeNoData(false);
            String searchText = getSearchText();
            if( !studentInfo.getSearchText().equals(searchText) && !studentInfo.equals("jk_null_%"))
                setSearchOperationInfo(searchText);
            getItemData(true);
        }
    }

    //设置数据
    private void setListData(List<MyStudentInfoItem> items , boolean isNotify){
        // isNotify true replaces the contents of sortItems, while false appends to them. Either
        // way the whole list is re-sorted and handed to a new adapter.
        if(isNotify)
            sortItems.clear();

        addDataSource(items);
        Collections.sort(sortItems ,pinyinComparator );

        //对数据源排好序进行设置显示
        myStudentAdapter = new MyStudentOtherAdapter(context , getAdjustment() , sortItems , mHandler);
        lv_my_student.setAdapter(myStudentAdapter);
    }

    //添加数据源
    private void addDataSource(List<MyStudentInfoItem> items){
        for(MyStudentInfoItem item : items){
            MyStudentSortModel sortModel = new MyStudentSortModel();
            sortModel.setName(item.getName());
            // The sort letter is the first character of the name's getSelling result, in upper
            // case. Anything outside A-Z, such as a digit, files the row under "#", which the side
            // bar lookup then uses.
            String sortString = characterParser.getSelling(item.getName()).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            sortItems .add(sortModel);
        }
    }

    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<MyStudentSortModel> filledData(String[] date) {
        List<MyStudentSortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < date.length; i++) {
            MyStudentSortModel sortModel = new MyStudentSortModel();
            sortModel.setName(date[i]);
            //汉字转换成拼音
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

    //根据输入的内容进行过滤数据并更新listview
    private void filterData(String filterStr) {
        // An empty filter passes sortItems itself, so the sort below reorders the live list in
        // place. Otherwise a new list keeps rows whose name contains the text or whose getSelling
        // string starts with it; for example, "zh" keeps a row whose getSelling result begins with
        // "zh".
        List<MyStudentSortModel> filterDateList = new ArrayList<>();
        //如果过滤的为空，显示原来的数据源；否则进行过滤
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sortItems;
        } else {
            filterDateList.clear();
            for (MyStudentSortModel sortModel : sortItems) {
                String name = sortModel.getName();
                //indexOf()函数如果包含返回不小于0的索引，startsWith()是否以该字符开头
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Only the adapter's view of the data changes here; the contents of sortItems stay as
        // loaded, so clearing the box shows every row again.
        myStudentAdapter.updateListView(filterDateList);
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every row opens the same student detail screen.
        intent = new Intent(context , MyStudentInfoActivity.class);
        startActivity(intent);
    }

    //旋转动画的效果函数
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis){
        // The pivot is the view's center (0.5 of its own width and height), and setFillAfter keeps
        // the final angle once the animation ends.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        rotate.setFillAfter(true);
        return rotate;
    }

    //设置刷新最后刷新的时间
    private void setRefreshTime(){
        // Labels the pull header with the current time, formatted as "MM-dd HH:mm" by TimeUtil.
        mPullListView.setLastUpdatedLabel(TimeUtil.longToDate("" + System.currentTimeMillis() , "MM-dd HH:mm"));
    }

    //显示是否有无数据的显示
    private void isNoticeNoData(boolean isNotice){
        if(isNotice)
            tv_no_data_notice.setVisibility(View.VISIBLE);
        else
            tv_no_data_notice.setVisibility(View.GONE);
    }

    //判断列表是否需要加载更多
    private void judgeLVCanLoadMore(){
        // Pull-up stays on until curPage equals totalPage, which come from the last reply's "page"
        // and "pagetotal". For example, page 2 of 5 keeps it on, while page 5 of 5 turns it off.
        if(studentInfo.getCurPage() == studentInfo.getTotalPage())
            mPullListView.setPullLoadEnabled(false);
        else
            mPullListView.setPullLoadEnabled(true);
    }

    //数据获取
    private void getData(boolean isShowWaitingView){
        // This dialog is dismissed by the list reply, or by the failure callback of the counts
        // request.
        if(isShowWaitingView)
            showWaiting(getString(R.string.data_loading));
        getStudentDataOverview();
    }

    //获取学员管理头布局相关数据的获取
    private void getStudentDataOverview(){
        List<Param> params = new ArrayList<>();
        // The counts request sends an empty parameter list.
        getHttp().get(ClientHttpConfig.STUDENT_INFO_OVERVIEW, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d("MyStudentOtherActivity", "Success!" + stringResponseInfo.result);
                //设置获取到的标签的overall数据
                studentInfo.setCurPage(0);

                //获取当前标签的数据,curTabId作为参数，防止tab显示错误
                new DataGet(currentSelTabId , studentInfo).getStudentDataList();
                //缓存最原始的JSON数据
                SharedPreferencesUtil.setMyStudentOverall(context , stringResponseInfo.result , getLoginUser().getUserId());

                //解析统计数据
                parserAndSetOverallData(stringResponseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.d("MyStudentOtherActivity", "Failure!");
                // On failure only the dialog closes; the cached counts and the list stay as they
                // were.
                dismissWaiting();
            }
        });
    }

    //解析数据
    private void parserAndSetOverallData(String json){
        try {
            // getInt throws JSONException on a missing or non-numeric key, which is caught below.
            // Because the setters run in order, a failure partway keeps the earlier totals and
            // skips the label refresh.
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

            // Records the current search box text on the shown tab and resets its paging, so the
            // tab's next request uses that text.
            setSearchOperationInfo(getSearchText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //发送信息，并设置界面数据,初始化，刷新时调用
    private void getItemData(boolean isShowWaitingView){
        if(isShowWaitingView)
            showWaiting("");

        // The request is bound to the tab selected at this moment.
        new DataGet(currentSelTabId , studentInfo).getStudentDataList();

    }

    //具体的数据获取
    private class DataGet {
        /**
         * Both fields are fixed at construction. The inner studentInfo shadows the activity's
         * field, so each reply writes to the entry of the tab that made the request, even after a
         * tab switch.
         */
        private int innerCurTabId;
        private MyStudentInfo studentInfo;

        public  DataGet(int innerCurTabId , MyStudentInfo studentInfo){
            this.innerCurTabId = innerCurTabId;
            this.studentInfo = studentInfo;
        }

        //获取学员管理相关数据
        private void getStudentDataList(){
            List<Param> params = new ArrayList<>();
            // The done tab asks with complete=yes and no page parameter. Other tabs send their
            // class id and the next page; for example, curPage 0 sends page=1.
            if(studentInfo.getStatus() == 1)
                params.add(new Param("complete" , "yes"));
            else {
                params.add(new Param("class" , "" + studentInfo.getClassNumId()));
                params.add(new Param("page" , "" + (studentInfo.getCurPage() + 1)));
            }
            //添加搜索的字段
            String searchStr = studentInfo.getSearchText();
            // No search parameter is sent when the text is empty or equals "jk_null_%".
            if(searchStr.length() != 0 && !searchStr.equals("jk_null_%"))
                params.add(new Param("search" , "" + searchStr));

            getHttp().get(ClientHttpConfig.STUDENT_LIST, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                    Log.d("MyStudentOtherActivity", "Success!" + stringResponseInfo.result);
                    dismissWaiting();
                    lvRefreshComplete();
                    showLoadingPb(false);
                    try {
                        JSONObject obj = new JSONObject(stringResponseInfo.result);
                        // Only error_no 1 is handled; any other value leaves the tab and the shown
                        // list unchanged. The rows sit under data.data as a string that
                        // MyStudentsParser turns into items.
                        if(obj.getInt("error_no") == 1){
                            JSONObject obj_page = obj.getJSONObject("data");
                            String result_json = obj_page.getString("data");
                            //封装好对象
                            List<MyStudentInfoItem> result = MyStudentsParser.parser(result_json);
                            List<MyStudentInfoItem> items = studentInfo.getStudentInfos();

                            // The server's page and pagetotal replace the tab's local paging.
                            studentInfo.setCurPage(obj_page.getInt("page"));
                            studentInfo.setTotalPage(obj_page.getInt("pagetotal"));

                            //对下拉刷新的数据进行特殊的处理
                            if(studentInfo.getCurPage() == 1 || studentInfo.getCurPage() == 0) {
                                items.clear();
                                // sortItems backs the shown list: only the shown tab's reply clears it.
                                if(innerCurTabId == currentSelTabId)
                                    sortItems.clear();
                                setRefreshTime();
                                //缓存数据
                                if(innerCurTabId == PHY_ID)
                                    SharedPreferencesUtil.setMyStudentList(context , result_json , getLoginUser().getUserId());
                            }
                            // Rows go into the tab's own list whether or not the tab is shown, so
                            // that judgeToShowData can reuse them on a later switch.
                            for(int i = 0; i < result.size(); i++) {
                                items.add(result.get(i));
                            }
                            //判断是否有更多数据
                            judgeLVCanLoadMore();

                            //过滤不需要显示的数据
                            if(innerCurTabId == currentSelTabId){
                                //判断是否有数据
                                if(items.size() > 0)
                                    isNoticeNoData(false);
                                else
                                    isNoticeNoData(true);
                                //不是第一次请求数据，将拿到的数据与原来的数据组合
                                if(  studentInfo.isRequested()) {
                                    addDataSource(result);
                                    Collections.sort(sortItems , pinyinComparator);
                                    //对适配器的数据源进行刷新
                                    myStudentAdapter.notifyDataSetChanged();
                                }
                                else{//是第一次请求数据，将拿到的数据直接赋值
                                    studentInfo.setRequested(true);
                                    setListData(items , false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    // On failure the tab's paging and rows stay as they were, so the next pull-up
                    // asks for the same page again.
                    e.printStackTrace();
                    Log.d("MyStudentOtherActivity", "Failure!");
                    dismissWaiting();
                    lvRefreshComplete();
                }
            });
        }
    }

    //输入框监听，text改变的监听
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // Only an emptied search box triggers a fetch: the tab's search text is cleared, its
            // paging is reset and page 1 is requested. Non-empty text is filtered locally by the
            // other watcher.
            String searchText = et_search.getText().toString();
            if(searchText.length() == 0){
                setSearchOperationInfo(searchText);
                getItemData(true);
            }
        }
    };

    //结果变更数据类型处理
    private SpannableString getTextStyleOne(String text , int index , int color){
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.BOLD) , 0 , index ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.NORMAL) , index , text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(28 , true) , 0 , index ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(16 , true) , index , text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(color) , 0 , text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * For example, "科目一\n12" with index 3 gives the three-character name in normal 15sp and the
     * remaining "\n12" in bold 22sp, all in one color.
     */
    private SpannableString getTextStyleTwo(String text , int index , int color){
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.NORMAL) , 0 , index ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD) , index , text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(15 , true) , 0 , index ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(22 , true) , index , text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(color) , 0 , text.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    //右侧滑动字母栏
    private SideBar sideBar;
    private TextView dialog;

    //处理适配器发来的消息
    public static final int FG_CLALL_PHONE = 0;
    /**
     * Handed to every adapter built in setListData; handleMessage only reads msg.what.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

}
