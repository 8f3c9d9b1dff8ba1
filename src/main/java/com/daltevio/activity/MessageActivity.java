/*
 * Shows the signed-in user's messages. The list is first filled from the local database and then
 * replaced or extended by pages fetched from the server: pull-down reloads from page one and
 * pull-up appends the next page. One Message object holds the current page, the page total and the
 * item list the adapter shows, and each handler changes that list and then notifies the adapter.
 * Tapping an unread item reports it read and toggles its expanded state. A long press slides in a
 * bar for select-all, invert and delete; a delete removes the selected items, and any date titles
 * left without messages, from both the list and the database.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.MessageAdapter;
import com.daltevio.animation.ExpandAnimation;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Message;
import com.daltevio.model.MessageItem;
import com.daltevio.model.Param;
import com.daltevio.parser.MessageParser;
import com.daltevio.pullrefresh.PullToRefreshBase;
import com.daltevio.pullrefresh.PullToRefreshListView;
import com.daltevio.util.DipPixelUtil;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Log tag used by every request callback in this activity.
     */
    private final String FLAG = "MessageActivity";
    private Context context;
    private Intent intent;

    //common
    private TextView title_center;
    private TextView tv_delete;
    private TextView tv_no_data_notice;
    private RelativeLayout rl_inverse;
    private RelativeLayout check_all;
    /**
     * Negative pixel offset equal to 52 dp, set in initDataSet; the edit bar slides between this
     * offset above its resting place and 0.
     */
    private int topTrans = 0;

    //table
    private PullToRefreshListView mPullListView;
    private ListView lv_message;
    private ProgressBar pb_data_loading;
    private MessageAdapter messageAdapter;
    /**
     * Holds the current page, the page total and the item list that messageAdapter displays. It is
     * created in initDataSet, after initViews has registered the listeners that read it.
     */
    private Message message;
    /**
     * Set to true only when the show animation in onItemLongClick ends, and to false when the hide
     * animation in back ends. It therefore lags tv_delete's visibility, which the show animation
     * sets as soon as it starts.
     */
    private boolean isDeleteViewShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        // initViews must run first: initDataSet sets the adapter on lv_message and reads context,
        // and both are assigned in initViews.
        initViews();
        initDataSet();

        //取消通知消息
        getNotificationManager().cancel(Constants.FLAG_NEW_MESSAGE);
    }
    /**
     * 初始化界面
     */
    private void initViews() {
        // Kept so the request callbacks below can show toasts and build views with it.
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_no_data_notice = (TextView) findViewById(R.id.tv_no_data_notice);
        pb_data_loading = (ProgressBar) findViewById(R.id.pb_data_loading);
        mPullListView = (PullToRefreshListView) findViewById(R.id.mPullListView);
        // Pull-up loading starts off; getMessageDataList turns it on once a response shows that
        // more pages exist.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        //lv_message
        lv_message = mPullListView.getRefreshableView();
        // A transparent selector hides the pressed highlight on rows.
        lv_message.setSelector(R.color.rgb_transparent);
        lv_message.setVerticalScrollBarEnabled(false);
        lv_message.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        rl_inverse = (RelativeLayout) findViewById(R.id.rl_inverse);
        check_all = (RelativeLayout) findViewById(R.id.check_all);

        title_center.setText(getResources().getString(R.string.message_center));

        //初始隐藏无数据提示
        isNoticeNoData(false);

        // Called last because it attaches listeners to the views found above.
        initEvent();
    }

    /**
     * 数据初始化
     */
    private void initDataSet() {
        //编辑栏显示和隐藏动画移动的距离
        topTrans = DipPixelUtil.dip2px(context, 52) * -1;

        // Cached messages for the current user are shown right away, before any network response
        // arrives.
        List<MessageItem> messageItems = getDbHandle().findMessage(getLoginUser().getUserId());
        message = new Message(0, 1, messageItems);
        messageAdapter = new MessageAdapter(context, message.getItems(), getAdjustment());
        // The adapter gets message's item list, so every later change to that list shows up after
        // notifyDataSetChanged.
        lv_message.setAdapter(messageAdapter);
        // When there is cached data, the progress bar is faded out. In both branches getData(true)
        // still opens the waiting dialog and requests the next page.
        if (messageItems.size() > 0) {
            //数据库已有数据时隐藏加载进度，网络数据将替代数据库数据
            showLoadingPb(false);
            getData(true);
        } else {
            getData(true);
        }

    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        tv_delete.setOnClickListener(this);
        rl_inverse.setOnClickListener(this);
        check_all.setOnClickListener(this);
        lv_message.setOnItemClickListener(this);
        lv_message.setOnItemLongClickListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the page to 0 makes getData request page 1. The success handler then
                // clears the list and replaces the stored rows instead of appending.
                message.setCurPage(0);
                showLoadingPb(false);
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the page after the current one, e.g. page 3 when getCurPage()
                // is 2.
                getData(false);
            }

        });
    }


    /**
     * 通用菊花
     *
     * @param bool 是否显示
     */
    private void showLoadingPb(boolean bool) {
        // true shows the bar at once. false fades it from full to half alpha over 300 ms, and only
        // then sets it to GONE.
        if (bool)
            pb_data_loading.setVisibility(View.VISIBLE);
        else {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(pb_data_loading, "alpha", 1, 0.5f)
            );
            animatorSet.addListener(new Animator.AnimatorListener() {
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
            animatorSet.setDuration(300).start();
        }
    }

    /**
     * lv_pull完成刷新
     */
    private void lvRefreshComplete() {
        // Both completion calls are made, so the list leaves its refreshing state whichever pull
        // direction started the request.
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    /**
     * 设置刷新时间
     */
    private void setRefreshTime() {
        // Stamps the pull header with the current time as "MM-dd HH:mm"; it is called only when a
        // first page is loaded.
        String label = TimeUtil.longToDate(System.currentTimeMillis() + "", "MM-dd HH:mm");
        mPullListView.setLastUpdatedLabel(label);
    }

    /**
     *  获取列表数据,请求数据
     */
    private void getData(boolean isShowWaitingView) {
        // The waiting dialog is shown only for the initial load; pull gestures show their own
        // header or footer indicator.
        if (isShowWaitingView)
            showWaiting("");
        // The page asked for is always one past the stored current page.
        getMessageDataList(message.getCurPage() + 1);
    }

    /**
     * 返回事件:按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back(), so while the edit bar is shown the first press closes
        // the bar and only a later press finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按下返回键
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     *  点击事件.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                judgeToDelete();
                break;
            case R.id.rl_inverse:
                inverse();
                break;
            case R.id.check_all:
                checkAll();
                break;
            case R.id.title_left:
                back();
                break;
        }
    }

    /**
     * 返回
     */
    private void back(){
        // tv_delete being visible is the sign that the edit bar is open.
        if (tv_delete.getVisibility() == View.VISIBLE) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Fades the three bar views out and slides the two top controls up by topTrans, all at
            // once over 300 ms.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(rl_inverse, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(check_all, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(rl_inverse, "translationY", 0, topTrans),
                    ObjectAnimator.ofFloat(check_all, "translationY", 0, topTrans),
                    ObjectAnimator.ofFloat(tv_delete, "alpha", 1, 0)
            );
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Pull-up loading comes back only if pages remain, e.g. current page 2 of
                    // total 3. At 3 of 3 it stays off.
                    if (message.getCurPage() < message.getTotalPage())
                        mPullListView.setPullLoadEnabled(true);
                    mPullListView.setPullRefreshEnabled(true);
                    rl_inverse.setVisibility(View.GONE);
                    check_all.setVisibility(View.GONE);
                    tv_delete.setVisibility(View.GONE);
                    // Every selection is cleared so that the next time the bar opens, no item
                    // starts out checked.
                    List<MessageItem> chk_itemEntity_list = message.getItems();
                    for (int i = 0; i < chk_itemEntity_list.size(); i++) {
                        chk_itemEntity_list.get(i).setMsg_select(false);
                    }
                    // Reset only after the views are hidden, so isDeleteViewShow() stays true
                    // while the bar animates out.
                    isDeleteViewShow = false;
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            animatorSet.setDuration(300).start();
        } else {
            finish();
        }
    }

    /**
     * 列表项点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local shadows the field message; everything in this method acts on the clicked item
        // only.
        MessageItem message = (MessageItem) messageAdapter.getItem(position);
        // Status 0 is handled as unread.
        if (message.getMsg_status() == 0) {//未读
            // The read report is sent without waiting for its result. The local status becomes 1
            // at once, so the row shows as read even if the request fails.
            modifyEmailStatus(message.getMessageId());
            message.setMsg_status(1);
            messageAdapter.notifyDataSetChanged();
        }
        // The opened flag is toggled on the item before the row's content view gets a 400 ms
        // ExpandAnimation.
        message.setOpened(!message.isOpened());
        View rl_content = view.findViewById(R.id.rl_content);
        ExpandAnimation expandAni = new ExpandAnimation(rl_content, 400);
        rl_content.startAnimation(expandAni);
    }

    /**
     * 列表项长按
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press while the bar is already shown does nothing beyond consuming the event.
        if (tv_delete.getVisibility() != View.VISIBLE) {
            AnimatorSet animatorSet = new AnimatorSet();
            // The two top controls slide down from topTrans to 0, and all three views fade in from
            // 0.25 to full alpha over 300 ms.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(rl_inverse, "alpha", 0.25f, 1),
                    ObjectAnimator.ofFloat(check_all, "alpha", 0.25f, 1),
                    ObjectAnimator.ofFloat(rl_inverse, "translationY", topTrans, 0),
                    ObjectAnimator.ofFloat(check_all, "translationY", topTrans, 0),
                    ObjectAnimator.ofFloat(tv_delete, "alpha", 0.25f, 1)
            );
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    // Visibility is set when the animation starts, so the views are seen while
                    // they slide and fade in.
                    rl_inverse.setVisibility(View.VISIBLE);
                    check_all.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // isDeleteViewShow becomes true and pull-up loading is turned off only after
                    // the animation ends.
                    isDeleteViewShow = true;
                    messageAdapter.notifyDataSetChanged();
                    mPullListView.setPullLoadEnabled(false);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            animatorSet.setDuration(300).start();
        }
        // Returning true consumes the long press, so onItemClick is not also called for it.
        return true;
    }

    /**
     * 删除栏是否显示
     */
    public boolean isDeleteViewShow() {
        return isDeleteViewShow;
    }

    /**
     * 统计选中数目
     */
    public void viewSelectedNum() {
        // Counts the items whose selection flag is set by walking the whole list.
        int selectedCount = 0;
        List<MessageItem> chk_itemEntity_list = message.getItems();
        for (int i = 0; i < chk_itemEntity_list.size(); i++) {
            if (chk_itemEntity_list.get(i).isMsg_select()) {
                selectedCount++;
            }
        }
    }

    /**
     * 全选
     */
    private void checkAll() {
        // Marks every item in the list as selected, date title items included.
        List<MessageItem> chk_itemEntity_list = message.getItems();
        for (int i = 0; i < chk_itemEntity_list.size(); i++) {
            chk_itemEntity_list.get(i).setMsg_select(true);
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 反选
     */
    private void inverse() {
        // Flips each item's selection flag, so selected items become unselected and the rest
        // become selected.
        List<MessageItem> chk_itemEntity_list = message.getItems();
        for (int i = 0; i < chk_itemEntity_list.size(); i++) {
            MessageItem checkModel = chk_itemEntity_list.get(i);
            checkModel.setMsg_select(!checkModel.isMsg_select());
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 确认删除
     */
    private void judgeToDelete() {
        // Builds a comma-separated id list of the selected items. For example, selected items with
        // ids 4 and 9 give "4,9", and the comma is added only before the second and later ids.
        String ids = "";
        List<MessageItem> chk_itemEntity_list = message.getItems();
        for (int i = 0; i < chk_itemEntity_list.size(); i++) {
            if (chk_itemEntity_list.get(i).isMsg_select()) {
                if (!ids.equals("")) {
                    ids += ",";
                }
                ids += chk_itemEntity_list.get(i).getMessageId();
            }
        }
        // If nothing is selected, the list is empty, so a toast asks the user to select and no
        // request is sent.
        if (ids.equals("")) {
            COSToast.showNormalToast(context, "请选择");
        } else {
            deleteMessage(ids);
        }
    }

    /**
     * 根据条件是否显示提示无消息
     */
    private void isNoticeNoData(boolean bool) {
        if (bool) {
            tv_no_data_notice.setVisibility(View.VISIBLE);
        } else {
            tv_no_data_notice.setVisibility(View.GONE);
        }
    }

    /**
     * 获取消息数据
     *
     * @param page 页码
     */
    private void getMessageDataList(final int page) {
        // The single "page" parameter is sent as a decimal string.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("page", "" + page));
        getHttp().get(ClientHttpConfig.MESSAGE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                // The indicators are stopped before parsing, so they end even when error_no is not
                // 1 or the JSON is invalid.
                dismissWaiting();
                lvRefreshComplete();
                showLoadingPb(false);
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int error_no = obj.getInt("error_no");
                    // Any error_no other than 1 leaves the list, the database and the views
                    // unchanged.
                    if (error_no == 1) {// 1 成功
                        JSONObject obj_data = obj.getJSONObject("data");
                        message.setCurPage(obj_data.getInt("page"));
                        message.setTotalPage(obj_data.getInt("pagetotal"));
                        // Pull-up stays on only while the server's page differs from its page
                        // total and the edit bar is not open. For example, page 1 of 1 turns it
                        // off.
                        if (message.getCurPage() != message.getTotalPage() && !isDeleteViewShow()) {
                            mPullListView.setPullLoadEnabled(true);
                        } else {
                            mPullListView.setPullLoadEnabled(false);
                        }
                        //当前月份
                        String dateMonth = TimeUtil.longToDate(System.currentTimeMillis() + "", "MM");

                        //1 解析网络数据
                        List<MessageItem> messages = MessageParser.parser(obj_data.getString("result"),
                                getLoginUser().getUserId());

                        // The items already displayed; new ones are appended to this list.
                        List<MessageItem> lv_messages = message.getItems();//老数据
                        //2 更新数据库
                        if (message.getCurPage() == 1 || message.getCurPage() == 0) {
                            // For page 0 or 1, the displayed list is emptied and the user's stored
                            // messages are replaced with this page. Later pages are only appended
                            // in memory, not saved.
                            message.getItems().clear();
                            setRefreshTime();
                            //根据当前用户ID删除该用户所有消息记录
                            getDbHandle().deleteAllMessageByUserId(getLoginUser().getUserId());
                            getDbHandle().saveMessageAll(messages);
                        }

                        //3 更新显示内容
                        //新数据首个标题与已有末项同月时跳过该标题
                        int begin = 0;
                        // begin becomes 1 when the first fetched item has the same month as the
                        // last displayed item, so that its heading is not shown twice. Both lists
                        // must be non-empty for the check to run.
                        if (lv_messages.size() != 0 && messages.size() > 0) {
                            // Characters 0-3 of the last old item's date are read as the year and
                            // characters 5-6 as the month.
                            String year_old = lv_messages.get(lv_messages.size() - 1)
                                    .getMsg_date().substring(0, 4);
                            String month_old = lv_messages.get(lv_messages.size() - 1)
                                    .getMsg_date().substring(5, 7);
                            String msg_date_new = messages.get(0).getMsg_date();
                            // A first item dated "<year>年<month>月..." is split on 年 and then on 月
                            // to get its year and month, and both must match the old ones.
                            if (msg_date_new.contains("年")) {
                                String[] s_new = msg_date_new.split("年");

                                String year_new = s_new[0];
                                String month_new = s_new[1].split("月")[0];
                                if (year_new.equals(year_old) && month_new.equals(month_old)) {
                                    begin = 1;
                                }
                            } else {
                                // A date without 年 is compared by month only. The text before 月 is
                                // taken, and "本月" gives "本", which is replaced by the current
                                // two-digit month from dateMonth. For example, if the old item's
                                // month is "03" and the new text is "03月", then begin is 1.
                                String month_new = msg_date_new.split("月")[0];
                                //本月
                                if (month_new.equals("本")) {
                                    month_new = dateMonth;
                                }
                                if (month_new.equals(month_old)) {
                                    begin = 1;
                                }
                            }
                        }
                        // Appends the fetched items starting at begin, which skips the first item
                        // when it repeats the last month.
                        for (int i = begin; i < messages.size(); i++) {
                            lv_messages.add(messages.get(i));
                        }

                        //4 更新视图
                        if (lv_messages.size() > 0) {
                            isNoticeNoData(false);
                        } else {
                            isNoticeNoData(true);
                        }
                        // The adapter is notified only on the success path; a parse error leaves
                        // the view as it was.
                        messageAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed; the list and the database keep whatever state
                    // they had reached.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure only the indicators stop, and the cached or previously
                // loaded items stay on screen.
                error.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
                lvRefreshComplete();
                showLoadingPb(false);
            }
        });
    }

    /**
     * 删除消息
     * @param idlist 以逗号分隔的消息ID
     */
    private void deleteMessage(final String idlist) {
        // The waiting dialog stays up until one of the two callbacks dismisses it.
        showWaiting("");
        List<Param> params = new ArrayList<Param>();
        // idlist is sent as one "id" parameter holding all the selected ids separated by commas.
        params.add(new Param("id", idlist));
        getHttp().post(ClientHttpConfig.MESSAGE_DELETE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int error_no = obj.getInt("error_no");
                    if (error_no == 1) {
                        COSToast.showNormalToast(context, "消息删除成功");
                        //1 删除数据
                        Iterator<MessageItem> chk_it = message.getItems().iterator();
                        MessageItem messageModel;
                        // The iterator's remove is used so that items can be dropped while walking
                        // the list. Each selected item is also deleted from the database by its
                        // message id.
                        while (chk_it.hasNext()) {
                            messageModel = chk_it.next();
                            if (messageModel.isMsg_select()) {
                                chk_it.remove();
                                getDbHandle().deleteMessageByMessageId(messageModel.getMessageId(), getLoginUser().getUserId());
                            }
                        }

                        //2 标记无数据日期
                        List<MessageItem> chk_itemEntity_list = message.getItems();
                        MessageItem chk_temp;
                        // A TYPE_TITLE item is flagged empty when it is the last item or is directly
                        // followed by another TYPE_TITLE item. For example, in [title, title, msg,
                        // title] the first and last are flagged.
                        for (int i = 0; i < chk_itemEntity_list.size(); i++) {
                            // Each title's empty flag is reset first, so a title that still has
                            // messages after it is not left flagged from an earlier delete.
                            chk_temp = chk_itemEntity_list.get(i);
                            if (chk_temp.getMsg_type() == MessageItem.TYPE_TITLE)
                                chk_temp.setIsEmptyTitle(false);
                            if (i == chk_itemEntity_list.size() - 1) {
                                if (chk_temp.getMsg_type() == MessageItem.TYPE_TITLE)
                                    chk_temp.setIsEmptyTitle(true);
                            } else {
                                if (chk_temp.getMsg_type() == MessageItem.TYPE_TITLE
                                        && chk_itemEntity_list.get(i + 1).getMsg_type() == MessageItem.TYPE_TITLE)
                                    chk_temp.setIsEmptyTitle(true);
                            }
                        }

                        //3 删除无数据日期
                        chk_it = message.getItems().iterator();
                        // A second pass removes the flagged titles, after the first pass has
                        // finished reading their neighbours.
                        while (chk_it.hasNext()) {
                            messageModel = chk_it.next();
                            if (messageModel.isEmptyTitle() && messageModel.getMsg_type() == MessageItem.TYPE_TITLE) {
                                chk_it.remove();
                                // Titles are deleted from the database by getId, whereas messages
                                // above are deleted by getMessageId.
                                getDbHandle().deleteMessageById(messageModel.getId(), getLoginUser().getUserId());
                            }
                        }

                        //4 更新视图
                        if (message.getItems().size() > 0) {
                            isNoticeNoData(false);
                        } else {
                            isNoticeNoData(true);
                        }
                        // Closes the edit bar through back(). When its animation ends, the
                        // remaining selections are cleared and the adapter is notified.
                        if (tv_delete.getVisibility() == View.VISIBLE) {
                            back();
                        }

                    } else {
                        // The server answered with an error_no other than 1, so nothing is removed
                        // locally.
                        COSToast.showNormalToast(context, "消息删除失败");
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
                // On a network failure the selection and the list stay as they were, so the user
                // can try again.
                COSToast.showNormalToast(context, "消息删除失败");
            }
        });
    }

    /**
     * 标记消息为已读
     *
     * @param id 消息ID
     */
    private void modifyEmailStatus(final int id) {
        // Sends the message id as the single "id" parameter to the read endpoint.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("id", "" + id));
        getHttp().post(ClientHttpConfig.MESSAGE_READ, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // error_no is read only so that a malformed response ends in the catch. Its
                    // value changes no local state, since the item was already marked read in
                    // onItemClick.
                    obj.getInt("error_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
            }
        });
    }

}
