/*
 * Shows the logged-in coach's business card (name, school, years of teaching, training ground, car
 * type and a pager of certificate images) and lets it be shared. onCreate binds the views and then
 * calls initDataSet. initDataSet builds the share content and an empty MyCard whose picture list
 * goes to the pager adapter. It renders any cached JSON for this user at once, or shows a waiting
 * dialog, and then always requests fresh data. A successful response is parsed into the same
 * MyCard, displayed, and written back to the cache.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.BannerPagerAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.MyCard;
import com.daltevio.model.Param;
import com.daltevio.model.ShareContent;
import com.daltevio.parser.MyCardParser;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.ShareDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 功能：我的名片信息
 */
public class MyCardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag used by the request callbacks.
     */
    private final String FLAG = "MyCardActivity";

    /**
     * Set to this in initViews, which must run before initDataSet because the adapter and the
     * cache lookup use it.
     */
    private Context context;
    private TextView title_center, title_right, tv_name, tv_school,
                tv_time, tv_location, tv_car_type;
    private ViewPager vp_certificate;  //证书
    private BannerPagerAdapter adapter;
    private Intent intent;

    /**
     * Created once in initDataSet and then updated field by field in parserData, so the cached
     * render and the network render both write into this object.
     */
    private MyCard myCard;
    private ShareDialogCreator shareDialogCreator;
    /**
     * Title and link are set in initDataSet, the image in parserData and the text in setViewData.
     * The share dialog receives this same object.
     */
    private ShareContent shareContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        // initViews must come first: initDataSet uses context and vp_certificate, which initViews
        // assigns.
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_car_type = (TextView) findViewById(R.id.tv_car_type);
        vp_certificate = (ViewPager) findViewById(R.id.vp_certificate);

        title_center.setText(getResources().getString(R.string.my_business_card));
        title_right.setText(getString(R.string.jk_share));
        initEvent();
    }

    private void initDataSet() {
        shareContent = new ShareContent();
        shareContent.setTitle(getLoginUser().getRealName() + "教练的微名片");
        shareContent.setJumpUrl("http://m.zuikuh5.com/a/176319_451150");
        // Starts with an empty picture list, so the pager shows no pages until cached or network
        // data is parsed.
        myCard = new MyCard(new ArrayList<String>());
        adapter = new BannerPagerAdapter(context, myCard.getPicUrls(), getImageLoader());
        vp_certificate.setAdapter(adapter);
        //加载本地缓存
        String myCardInfo = SharedPreferencesUtil.getMyCard(context, getLoginUser().getUserId());
        // An empty cached string means nothing to show yet. The waiting dialog shown instead is
        // dismissed by either network callback.
        if(!myCardInfo.equals("")){
            parserData(myCardInfo);
        }else{
            showWaiting(getString(R.string.data_loading));
        }
        //加载网络数据
        getMyCardInfo();
    }

    private void initEvent() {
        title_right.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:   //返回
                finish();
                break;
            case R.id.title_right:  //分享
                showShareDialog();
                break;
        }
    }

    //显示分享提示框
    private void showShareDialog() {
        // The dialog is built on the first share tap and reused afterwards. It still reflects
        // later updates because parserData and setViewData modify the shareContent object it was
        // given.
        if (shareDialogCreator == null){
            shareDialogCreator = new ShareDialogCreator(context, shareContent);
        }
        shareDialogCreator.showDialog();
    }

    //解析数据
    private void parserData(String json){
                    // The parsed result is copied into the existing myCard rather than replacing
                    // it, keeping the picture list passed to the adapter.
                    MyCard result = MyCardParser.parser(json);
                    myCard.setUserId(result.getUserId());
                    myCard.setDriveAge(result.getDriveAge());
                    myCard.setCompany(result.getCompany());
                    myCard.setAddress(result.getAddress());
                    myCard.setCarType(result.getCarType());
                    myCard.setName(result.getName());
                    List<String> pics = result.getPicUrls();
                    // The list is cleared before refilling so only the latest data remains. For
                    // example, a cached card with 3 images followed by a response with 2 leaves 2
                    // pages.
                    myCard.getPicUrls().clear();
                    for (int i=0; i<pics.size(); i++){
                        myCard.getPicUrls().add(pics.get(i));
                    }
                    // The first certificate becomes the share image. With no pictures, any earlier
                    // image URL is left as it was.
                    if(pics.size() > 0){
                        shareContent.setImgUrl(pics.get(0));
                    }
                    setViewData(myCard);
    }

    /****
     * 赋值
     */
    private void setViewData(MyCard myCard){
        tv_name.setText("师傅：" + myCard.getName());
        tv_school.setText("驾校：" + myCard.getCompany());
        tv_time.setText("教龄：" + myCard.getDriveAge() + "年");
        tv_location.setText("场地：" + myCard.getAddress());
        tv_car_type.setText("车型：" + myCard.getCarType());
        //填充分享数据
        String content = tv_name.getText().toString() + "\n"
                        + tv_school.getText().toString() + "\n"
                        + tv_time.getText().toString() + "\n"
                        + tv_location.getText().toString() + "\n"
                        + tv_car_type.getText().toString();
        // The share text is the five displayed labels joined by newlines, so it always matches
        // what the screen shows.
        shareContent.setContent(content);
        // Called after the picture list was refilled in parserData so the pager redraws its pages.
        adapter.notifyDataSetChanged();
    }


    private void getMyCardInfo() {
        List<Param> params = new ArrayList<>();
        getHttp().get(ClientHttpConfig.MY_CARD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON.
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int error_no = obj.getInt("error_no");
                    // Only error_no 1 is handled. Any other value leaves the cached display and
                    // cache untouched.
                    if (error_no == 1) {
                        String json = obj.getString("data");
                        parserData(json);
                        // The cache is saved under the user id after a successful parse, so the
                        // next visit can render immediately.
                        SharedPreferencesUtil.setMyCard(MyCardActivity.this, json, getLoginUser().getUserId());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                // On failure the cached card, if any, stays on screen.
                dismissWaiting();
            }
        });
    }
}
