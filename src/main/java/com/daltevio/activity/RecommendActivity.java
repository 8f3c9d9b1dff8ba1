/*
 * Shows the screen for recommending friends: a list of recommended users, with a header holding a
 * share grid, a balance line and a withdraw link. onCreate builds the views first, then the data.
 * Any JSON cached for the logged-in user is drawn at once; with no cache a waiting dialog shows
 * instead. A server request then always follows, and when its error_no is 1 the reply is cached
 * and parsed through the same parserAndSetViewData path. WithdrawActivity gets the balance and
 * returns an updated one through onActivityResult.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.RecommendAdapter;
import com.daltevio.adapter.ShareGVAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.listener.ShareViewItemClickListener;
import com.daltevio.model.Param;
import com.daltevio.model.RecommendItem;
import com.daltevio.model.RecommendItemChild;
import com.daltevio.model.ShareContent;
import com.daltevio.model.ShareItem;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.RecommendDetailDialogCreator;
import com.daltevio.widget.MeasureGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private LayoutInflater inflater;

    private TextView title_center;
    private TextView tv_balance_detail;
    private TextView tv_withdrawals;
    private TextView tv_notice;

    private ListView lv_recommend;
    private View headerView;
    private MeasureGridView gv_share;
    private RecommendDetailDialogCreator creator;
    //adapter
    private RecommendAdapter adapter;
    /**
     * Backs the list adapter; parserAndSetViewData clears and refills this same instance, so the
     * adapter never needs a new list.
     */
    private List<RecommendItem> items;

    private ShareContent shareContent;
    private List<ShareItem> shareItems;
    private ShareGVAdapter shareGVAdapter;


    private Intent intent;
    private final int REQUEST_WITHDRAW = 0;
    /**
     * Holds the last balance from the parsed JSON or from the withdraw screen, and is sent to
     * WithdrawActivity as the "balance" extra.
     */
    private double balance = 0;

    private final String FLAG = "RecommendActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without an Intent leaves the balance and its text unchanged.
        if(data != null){
            switch (requestCode){
                case REQUEST_WITHDRAW:
                    // A missing extra falls back to the current balance; with an extra of 12.5,
                    // 100 * 12.5 is 1250.0 and dividing by 100 gives 12.5 again.
                    balance = 100 * data.getDoubleExtra("balance",balance) / 100;
                    setBalanceValue(balance);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        context = this;
        // Views must exist before initDataSet, which sets adapters on gv_share and lv_recommend
        // and may write tv_balance_detail.
        initViews();
        initDataSet();
    }

    private void initViews() {
        inflater = getLayoutInflater();

        title_center = (TextView) findViewById(R.id.title_center);

        lv_recommend = (ListView) findViewById(R.id.lv_recommend);
        // The header carries the share grid, balance text and withdraw link, so those views are
        // found through headerView, not the activity.
        headerView = inflater.inflate(R.layout.item_recommend_lv_header,null);

        tv_notice = (TextView) headerView.findViewById(R.id.tv_notice);


        gv_share = (MeasureGridView) headerView.findViewById(R.id.gv_share);
        // Five columns, matching the five share items and the count of 5 given to ShareGVAdapter.
        gv_share.setNumColumns(5);

        tv_balance_detail = (TextView) headerView.findViewById(R.id.tv_balance_detail);
        tv_withdrawals = (TextView) headerView.findViewById(R.id.tv_withdrawals);


        // Passing false makes the header unselectable, so clicks on it don't reach onItemClick. It
        // also takes list position 0 and shifts every data row by one. It is added before
        // initDataSet calls setAdapter, as older ListView versions require.
        lv_recommend.addHeaderView(headerView,null,false);

        title_center.setText(getString(R.string.recommend_friend));
        initEvent();
    }

    private void initDataSet() {
        //分享数据初始化
        shareItems = new ArrayList<>();
        // Each item joins a Constants key with an icon, a background selector and a text color;
        // list order is the grid order.
        shareItems.add(new ShareItem(Constants.QQ,R.drawable.icon_share_qq, R.drawable.selector_item_master,R.color.rgb_51_51_51));
        shareItems.add(new ShareItem(Constants.Wechat,R.drawable.icon_share_wehcat, R.drawable.selector_item_share_wchat,R.color.rgb_255_255_255));
        shareItems.add(new ShareItem(Constants.SINA,R.drawable.icon_share_sina, R.drawable.selector_item_master,R.color.rgb_51_51_51));
        shareItems.add(new ShareItem(Constants.MESSAGE,R.drawable.icon_share_message, R.drawable.selector_item_share_msg,R.color.rgb_255_255_255));
        shareItems.add(new ShareItem(Constants.FRIENDS,R.drawable.icon_share_moments, R.drawable.selector_item_master,R.color.rgb_51_51_51));

        shareContent = new ShareContent();
        shareContent.setTitle("驾考招生哪家强");
        // Share text and image come from the logged-in user's real name and avatar.
        shareContent.setContent("我是易驾通教练"
                + getLoginUser().getRealName() + "，快来加入易驾通，海量生源等着你！");
        shareContent.setImgUrl(getLoginUser().getUserAvatar());
        //gv数据初始化
        shareGVAdapter = new ShareGVAdapter(context, shareContent, shareItems, 5);
        gv_share.setAdapter(shareGVAdapter);
        gv_share.setOnItemClickListener(new ShareViewItemClickListener(context, shareGVAdapter));


        items = new ArrayList<>();
        adapter = new RecommendAdapter(context,items);
        lv_recommend.setAdapter(adapter);

        String json = SharedPreferencesUtil.getUserRecommendInfo(context,getLoginUser().getUserId());
        // An empty cache shows a waiting dialog; otherwise cached data is drawn right away. Either
        // way the request below refreshes it.
        if(json.length() == 0){
            showWaiting("");
        }else {
            parserAndSetViewData(json);
        }

        getUserRecommendInfo();
    }

    private void initEvent() {
        lv_recommend.setOnItemClickListener(this);
        tv_withdrawals.setOnClickListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_withdrawals:
                intent = new Intent(context,WithdrawActivity.class);
                intent.putExtra("balance",balance);
                startActivityForResult(intent,REQUEST_WITHDRAW);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 undoes the header offset; the header cannot be clicked, so position is at
        // least 1 here.
        RecommendItem item = items.get(position - 1);
        // Items whose Details were empty or "null" have an empty child list, so a toast shows
        // instead of the dialog.
        if(item.getItemChildList().size() == 0){
            COSToast.showNormalToast(context,"暂无奖励数据");
        }else {
            showDetailsDialog(item);
        }
    }


    private void showDetailsDialog(RecommendItem item) {
        // The dialog creator is built once, on first use, then reused; setViewData swaps in each
        // clicked item.
        if(creator == null){
            creator = new RecommendDetailDialogCreator(context);
        }
        creator.setViewData(item);
        creator.showDialog();
    }

    private void getUserRecommendInfo(){
        // The request sends no parameters.
        List<Param> params = new ArrayList<>();
        getHttp().get(ClientHttpConfig.RECOMMEND_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG,"Success!" + stringResponseInfo.result);
                // Dismissed in both callbacks, whether or not initDataSet showed the dialog.
                dismissWaiting();
                JSONObject obj;
                try {
                    obj = new JSONObject(stringResponseInfo.result);
                    int errorNo = obj.getInt("error_no");
                    // The raw reply is cached under the user id before parsing, so the next launch
                    // can draw it at once. Any other error_no shows the server's msg. A JSON error
                    // only prints a stack trace and leaves the current views as they are.
                    if(errorNo == 1){
                        SharedPreferencesUtil.setUserRecommendInfo(context,stringResponseInfo.result,getLoginUser().getUserId());
                        parserAndSetViewData(stringResponseInfo.result);
                    }else {
                        COSToast.showNormalToast(context,obj.getString("msg"));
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

    private void parserAndSetViewData(String json){

        JSONObject obj;
        try {
            obj = new JSONObject(json);
            // allmoney is read as an int, so the balance is whole: 37 gives 3700 / 100 = 37.
            balance = (obj.getInt("allmoney") * 100) / 100;
            JSONArray array = obj.getJSONArray("data");
            // Cleared first so that parsing the cache and then the server reply does not double
            // the rows.
            items.clear();
            for (int i = 0; i < array.length(); i++){
                RecommendItem item = new RecommendItem();
                JSONObject obj_data = array.getJSONObject(i);
                item.setItemId(obj_data.getInt("id"));
                item.setGetMoney(obj_data.getInt("PlanMoney"));
                item.setItemStatus(obj_data.getInt("sign"));
                item.setPhoneNo(obj_data.getString("phone"));
                item.setUserName(obj_data.getString("username"));
                // createtime is in seconds; times 1000 gives milliseconds, passed as a string,
                // e.g. 1500000000 becomes "1500000000000".
                item.setItemTime(TimeUtil.longToDate("" + obj_data.getLong("createtime")* 1000,"yyyy-MM-dd"));
                // The fraction becomes a whole percentage by truncation: 0.35 gives 35.
                item.setPercent((int)(100 * obj_data.getDouble("percent")));

                List<RecommendItemChild> itemChildList = new ArrayList<>();
                // Attached before filling, so every item has a non-null child list even when
                // Details has nothing.
                item.setItemChildList(itemChildList);
                String details = obj_data.getString("Details");
                // Details is itself JSON text holding an array and is parsed apart; an empty
                // string or the text "null" means no children.
                if(details.length() > 0 && !details.equals("null")){

                    JSONArray arrayChild = new JSONArray(details);
                    for(int j = 0; j < arrayChild.length(); j++){
                        JSONObject object = arrayChild.getJSONObject(j);
                        RecommendItemChild child = new RecommendItemChild();
                        child.setPercent((int)(object.getDouble("percent") * 100));
                        child.setPrice(object.getInt("price"));
                        child.setResult(object.getInt("result"));
                        itemChildList.add(child);
                    }
                }
                items.add(item);
            }

            // Notified once after the whole loop, not per row.
            adapter.notifyDataSetChanged();
            setBalanceValue(balance);
            // The withdraw link shows only for a positive balance; INVISIBLE keeps its space in
            // the layout.
            if(balance > 0){
                tv_withdrawals.setVisibility(View.VISIBLE);
            }else {
                tv_withdrawals.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            setBalanceValue(balance);
        }
    }

    private void setBalanceValue(double balance){
        // "您已获得" is 4 characters, so the number starts at index 4. Its text length + 5 ends the
        // span after the "元" that follows it. For 37.0, "37.0" has length 4, giving the span 4 to
        // 9 over "37.0元".
        tv_balance_detail.setText(getTextStyle2("您已获得"+ balance + "元余额",4,(""+balance).length() + 5));
    }


    /**
     * Splits text at index1 and index2: dark gray at 23dip up to index1, green from index1 to
     * index2, and dark gray at the default size after that.
     */
    private SpannableString getTextStyleOne(String text ,int index1 , int index2){
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.NORMAL),0,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(23,true),0,index1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0x33, 0x33, 0x33)),0,index1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0x55, 0xa9, 0x47)),index1,index2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0x33, 0x33, 0x33)),index2,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * All text is 18dip and black except the range from index to index2, which is blue. setSpan
     * throws if an index falls outside 0 to the text length or if index2 is less than index.
     */
    private SpannableString getTextStyle2(String text ,int index ,int index2 ) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.NORMAL),0,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(18,true),0,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x00, 0x00)),0,index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0x41, 0x93, 0xd9)),index,index2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x00, 0x00)),index2,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;

    }
}
