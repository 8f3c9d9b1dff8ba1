/*
 * Shows an agreement text passed in the intent inside a WebView and returns the user's choice to
 * the caller. onCreate binds the views and click listeners, then reads the "agreement" extra and
 * renders it as HTML built by getLicense. Tapping refuse or accept sets RESULT_OK with an "accept"
 * boolean extra and finishes, so the caller reads the decision in its result callback.
 */
package com.daltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltevio.R;

/**
 * 协议详情
 */
public class AgreementReadActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private TextView agreement_refuse, agreement_accept;
    private Intent intent;
    private String agreement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_read);
        initViews();
        initDatas();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.agreement_read_web);
        agreement_refuse = (TextView) findViewById(R.id.agreement_refuse);
        agreement_accept = (TextView) findViewById(R.id.agreement_accept);
        initEvens();
    }

    /**
     * 获取协议
     */
    private void initDatas() {
        agreement = getIntent().getStringExtra("agreement");
        showAgreement();
    }

    private void initEvens() {
        agreement_refuse.setOnClickListener(this);
        agreement_accept.setOnClickListener(this);
    }

    /**
     * Newlines become <br/> tags so line breaks survive HTML rendering, e.g. "a\nb" becomes
     * "a<br/>b". A centred 16px title chosen by the "coachAgreement" extra then precedes the body
     * in grey 14px text. The text must be non-null because replace is called on it.
     */
    private String getLicense(String text) {
        text = text.replace("\n", "<br/>");
        String agreement="";
        if (getIntent().getBooleanExtra("coachAgreement", false))
            agreement = "<p align='center'><font color='black' style=\"font-size:16px\">教练协议</font></p>";
        else {
            agreement = "<p align='center'><font color='black' style=\"font-size:16px\">套餐协议</font></p>";
        }
        agreement = agreement + "<font color='#8a8a88' " + "style=\"font-size:14px\">" + text + "</font>";
        return agreement;
    }

    private void showAgreement() {
        webView.loadDataWithBaseURL(null, getLicense(agreement), "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agreement_refuse:
                // Both buttons return RESULT_OK, so only the "accept" extra tells refuse from
                // accept.
                intent = new Intent(this, StudyPackageConfigureActivity.class);
                intent.putExtra("accept", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.agreement_accept:
                intent = new Intent(this, StudyPackageConfigureActivity.class);
                intent.putExtra("accept", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
