/*
 * Shows the terms of service in a WebView loaded from a page bundled in the app's assets, under a
 * title bar whose left button closes the screen.
 */
package com.daltevio.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltevio.R;

/**
 * 用户协议：显示启动时同意过的服务条款（assets/service.html）
 */
public class ServiceInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_center;
    private WebView wv_service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);

        title_center = (TextView) findViewById(R.id.title_center);
        wv_service = (WebView) findViewById(R.id.wv_service);
        title_center.setText(getResources().getString(R.string.service_info));
        findViewById(R.id.title_left).setOnClickListener(this);

        wv_service.loadUrl("file:///android_asset/service.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
}
