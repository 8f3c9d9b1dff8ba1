/*
 * Shows one study package: its name, image and price line come from the intent's item, and an HTML
 * description is fetched from the server into a WebView. initViews sets up the WebView before
 * initDataSet draws the item and starts the request, so the loaded content gets those settings.
 * Type 0 is a user package found by pu_id, with a single price and a bottom bar that opens the
 * coach agreement. Any other type is a template found by pm_id, with a price range and a bar that
 * opens StudyPackageConfigureActivity. The response also stores the agreement on the shared item,
 * which the next screens read.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.StudyPackageItem;
import com.daltevio.view.BottomViewScrollAnimBind;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melnykov.fab.ObservableScrollView;
import com.melnykov.fab.ScrollDirectionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyPackageDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv_details;
    private ImageView iv_package;
    private TextView tv_package_name;
    private TextView tv_money_range;
    private TextView tv_detail;
    private TextView title_center;
    private RelativeLayout rl_add;
    private TextView tv_add;
    private ObservableScrollView sv_details;

    private StudyPackageItem studyPackageItem;
    /**
     * Non-zero when opened from StudyPackageConfigureActivity, which passes 1; it hides the bottom
     * bar.
     */
    private int from = 0;
    /**
     * Overwritten from the intent, where a missing extra means 1, the template case.
     */
    private int type = 0;

    private final String FLAG = "StudyPackageActivity";
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_package_details);
        initViews();
        initDataSet();
    }

    private void initViews(){
        context = this;
        title_center = (TextView)findViewById(R.id.title_center);
        wv_details = (WebView)findViewById(R.id.wv_details);
        iv_package = (ImageView)findViewById(R.id.iv_package);
        tv_package_name = (TextView)findViewById(R.id.tv_package_name);
        tv_money_range = (TextView)findViewById(R.id.tv_money_range);
        tv_detail = (TextView)findViewById(R.id.tv_detail);
        sv_details = (ObservableScrollView)findViewById(R.id.sv_details);
        rl_add = (RelativeLayout)findViewById(R.id.rl_add);
        tv_add = (TextView)findViewById(R.id.tv_add);

        title_center.setText("套餐详情");
        setCustomClient();
        initEvent();
    }

    private void initDataSet(){
        studyPackageItem = (StudyPackageItem) getIntent().getSerializableExtra("package");
        from = getIntent().getIntExtra("from",0);
        if (from != 0){
            // INVISIBLE keeps the bar's space in the layout, and an invisible view takes no
            // clicks.
            rl_add.setVisibility(View.INVISIBLE);
        }
        type = getIntent().getIntExtra("type",1);
        switch (type){
            case 0:
                tv_add.setText("教练协议");
                break;
            default:
                tv_add.setText("添加套餐");
                break;
        }
        setViewData();
        getStudyPackageInfoDetail();
    }

    private void initEvent(){
        rl_add.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        BottomViewScrollAnimBind binder =  new BottomViewScrollAnimBind(this,rl_add);
        // Both direction callbacks are empty, so any reaction to scrolling is left to the binder
        // itself.
        binder.attachToScrollView(sv_details, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollUp() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.rl_add:
                // Type 0 opens the coach agreement for result, using the agreement stored by the
                // detail request, or whatever the intent item carried if that request has not
                // returned. Other types open the configure screen in add mode with the same item
                // and close this screen.
                switch (type){
                    case 0:
                        Intent intent = new Intent();
                        intent = new Intent(this, AgreementReadActivity.class);
                        intent.putExtra("agreement",studyPackageItem.getPm_agreement());
                        intent.putExtra("coachAgreement",true);
                        startActivityForResult(intent, StudyPackageConfigureActivity.TURN_TO_AGREEMENT);
                        break;
                    default:
                        // This reuses the intent variable declared under case 0, which stays in
                        // scope across the whole switch block.
                        intent = new Intent(context,StudyPackageConfigureActivity.class);
                        intent.putExtra("package",studyPackageItem);
                        intent.putExtra("type",type);
                        startActivity(intent);
                        finish();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 shows the single package price and others show the bottom~top range; e.g. price "200"
     * gives "￥200/元" with index 3.
     */
    private void setViewData(){
        String moneyInfo = "";
        switch (type){
            case 0:
                moneyInfo = studyPackageItem.getPackageMoney();
                tv_money_range.setText(getTextStyle("￥" + moneyInfo + "/元",moneyInfo.length()));
                break;
            default:
                moneyInfo = studyPackageItem.getMoneyRangeBottom() + "~" + studyPackageItem.getMoneyRangeTop();
                tv_money_range.setText(getTextStyle("￥" + moneyInfo + "/元",moneyInfo.length()));
                break;
        }
        tv_detail.setText(studyPackageItem.getItemDetail());
        tv_package_name.setText(studyPackageItem.getItemName());
        getImageLoader().displayImage(studyPackageItem.getItemUrl(), iv_package, Constants.options);
    }


    /**
     * JavaScript is on for the description. shouldOverrideUrlLoading returns true, so the WebView
     * does not load any navigation the page asks for, and links inside the description stay on
     * this content. The other overrides only call super.
     */
    public void setCustomClient(){
        WebSettings webSettings = wv_details.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        wv_details.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String s)
            {
                super.onPageFinished(webView, s);
            }
            public void onPageStarted(WebView webView, String s, Bitmap bitmap)
            {
                super.onPageStarted(webView, s, bitmap);
            }
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                return true;
            }

            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
            {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
        wv_details.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView webView, int i)
            {
                super.onProgressChanged(webView, i);
            }
        });
    }

    /**
     * Both kinds use the same endpoint; only the id parameter name changes, pu_id for type 0 and
     * pm_id otherwise.
     */
    private void getStudyPackageInfoDetail(){
        showWaiting("");
        RequestParams params = new RequestParams();
        switch (type){
            case 0:
                params.addQueryStringParameter("pu_id", studyPackageItem.getItemId() + "");
                break;
            default:
                params.addQueryStringParameter("pm_id", studyPackageItem.getItemId() + "");
                break;
        }
        getHttp().get(ClientHttpConfig.STUDY_PACKAGE_DETAILS,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // Any other error_no, a JSON error or a network failure leaves the WebView
                    // unloaded and shows no toast.
                    if (obj.getInt("error_no") == 1) {
                        String json = obj.getString("data");
                        JSONObject obj_data = new JSONObject(json);
                        // optString yields "" when the field is absent, while the description uses
                        // getString and throws into the catch below if missing.
                        studyPackageItem.setPm_agreement(obj_data.optString("pm_agreement"));
                        String content = obj_data.getString("pm_description");
                        // The base URL is null, so relative links or images in the description
                        // have nothing to resolve against.
                        wv_details.loadDataWithBaseURL(null, content.replaceAll("\"", "\\\""), "text/html", "utf-8", null);
                    }
                } catch (JSONException e) {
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
     * Same styling as in StudyPackageConfigureActivity: for "￥200/元" with index 3, "￥" is bold
     * 14sp, "200" bold 18sp, "/元" normal 14sp, and the whole string is orange.
     */
    private SpannableString getTextStyle(String text,int index){
        SpannableString msp = new SpannableString(text);
        //价格部分加粗放大，整体橙色
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 1, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), index+1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(18, true), 1, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(14, true), index + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(240,163,10)),0,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
