/*
 * Shows a group SMS screen with an ad banner on top and a button that moves on to choosing
 * recipients. The banner is sized in initViews, given an empty list in initDataSet, then refilled
 * when getAdsPic's ad request returns; the send button hands over to the recipient selection
 * screen.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.BannerItem;
import com.daltevio.util.DipPixelUtil;
import com.daltevio.view.BannerView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：群发短信
 */
public class SendMessageNoticeActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView title_center;

    private Intent intent;
    private BannerView bannerView;
    private List<BannerItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message_notice);
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        bannerView = (BannerView) findViewById(R.id.bannerView);
        // 180 dp is converted to pixels once and applied both to the banner's layout params and to
        // the banner itself.
        int height = DipPixelUtil.dip2px(context, 180);
        ViewGroup.LayoutParams parentParams = bannerView.getLayoutParams();
        parentParams.height = height;
        bannerView.setLayoutParams(parentParams);
        bannerView.setBannerViewHeight(height);
        title_center.setText("群发短信");
        initEvent();
    }

    private void initDataSet() {
        items = new ArrayList<>();
        // The banner gets an empty list before the request returns; getAdsPic later clears and
        // refills this same list object.
        bannerView.notifyBannerData(items);
        getAdsPic();
    }

    private void initEvent() {
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_send_message).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViewData();
    }

    /**
     * 获取广告图片
     */
    private void getAdsPic() {
        showWaiting("");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "12");
        getHttp().get(ClientHttpConfig.GET_MIAN_ADS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // Only error_no 1 fills the banner; "data" is read as a string and parsed
                    // again as an array, each entry giving ad_url, ad_target and ad_name, and the
                    // banner is refreshed once after the loop. A parse error is only printed.
                    if (obj.getInt("error_no") == 1) {
                        JSONObject obj_data;
                        JSONArray array_data = new JSONArray(obj.getString("data"));
                        items.clear();
                        for (int i = 0; i < array_data.length(); i++) {
                            obj_data = array_data.getJSONObject(i);
                            items.add(new BannerItem(obj_data.getString("ad_url"), obj_data.getString("ad_target"), obj_data.getString("ad_name")));
                        }
                        bannerView.notifyBannerData(items);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only the waiting indicator is hidden, so the banner keeps whatever
                // list it had.
                e.printStackTrace();
                dismissWaiting();
            }
        });
    }

    private void setViewData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the recipient selection screen and finishes this one, so going back from there
            // skips this screen.
            case R.id.tv_send_message:
                intent = new Intent(context, OtherSendMsgGroupSelActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
