/*
 * Shows the splash layout full screen for three seconds, then sends the user on. After the delay
 * it restores the status bar and reads the app's versionName_versionCode. If that differs from the
 * stored version it opens WelcomeActivity with it; otherwise it goes to login or the main screen,
 * or first shows a service-terms popup when the stored show flag is false. The popup's accept
 * button stores the checkbox state as that flag and continues the same routing, and its cancel
 * button exits the app.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.util.CommonUtil;
import com.daltevio.util.SharedPreferencesUtil;

public class SplashActivity extends BaseActivity {

    //splash界面停留时间
    private final int SPLASH_DISPLAY_TIME = 3000;

    // 程序版本信息
    private String appVersionInfo;

    private Intent mainIntent;

    private Context context;

    private WebView webView;
    private CheckBox popu_check;
    private TextView popu_cancel, popu_accept, te_show;
    private PopupWindow popupWindow;
    private View serviceView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        te_show = (TextView) findViewById(R.id.te_show);

        // Inflated up front so initPopup can later find the popup's views in it.
        serviceView = getLayoutInflater().inflate(R.layout.popu_service, null);


        context = this;

        // The Handler is created on the main thread, so the delayed routing also runs there and
        // may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showStatusBar();
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo mInfo = pm.getPackageInfo(getPackageName(), 0);
                    // If the package lookup fails, appVersionInfo stays null, so a non-null stored
                    // version will not equal it and the welcome path is taken.
                    appVersionInfo = mInfo.versionName + "_" + mInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (SharedPreferencesUtil.getAppVersionInfo(context).equals(
                        appVersionInfo)) {
                    // A true flag skips the terms popup; a false one keeps the splash open until
                    // the user accepts or cancels.
                    if(SharedPreferencesUtil.getSelectShow(context)) {
                        if (getLoginUser() == null) {
                            // 非引导页
                            mainIntent = new Intent(context, LoginActivity.class);
                            startActivity(mainIntent);
                        } else {
                            mainIntent = new Intent(context, MasterActivity.class);
                            startActivity(mainIntent);
                        }
                        // Finishing removes the splash from the back stack, so back from the next
                        // screen does not return here.
                        finish();
                    }else{
                        showServicePopup();
                    }
                } else {
                    // 引导页
                    mainIntent = new Intent(context, WelcomeActivity.class);
                    mainIntent.putExtra("appVersionInfo", appVersionInfo);
                    startActivity(mainIntent);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_TIME);
    }

    private void initPopup() {
        webView = (WebView) serviceView.findViewById(R.id.popu_web);
        popu_check = (CheckBox) serviceView.findViewById(R.id.popu_check);
        popu_cancel = (TextView) serviceView.findViewById(R.id.popu_cancel);
        popu_accept = (TextView) serviceView.findViewById(R.id.popu_accept);
        webView.loadUrl(" file:///android_asset/service.html ");// 加载url
        // The popup takes te_show's width and ten times its height; this runs only after the
        // three-second delay, once te_show has been laid out.
        popupWindow = new PopupWindow(serviceView, te_show.getWidth(), te_show.getHeight() * 10);
        popu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.appExit();
            }
        });
        popu_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores whether the box was ticked; an unticked box means the popup shows again
                // on the next launch with the same version.
                SharedPreferencesUtil.setSelectShow(context,popu_check.isChecked());
                if (getLoginUser() == null) {
                    // 非引导页
                    mainIntent = new Intent(context, LoginActivity.class);
                    startActivity(mainIntent);
                } else {
                    mainIntent = new Intent(context, MasterActivity.class);
                    startActivity(mainIntent);
                }
                finish();
            }
        });
    }

    private void showServicePopup() {
        // Toggles: a popup already showing is dismissed; otherwise a new one is built and anchored
        // below te_show.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            initPopup();
            popupWindow.showAsDropDown(te_show);
        }
    }

    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen flag set in onCreate; the two layout flags added beside it
        // stay set.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    // 在SPLASH界面禁用返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 不做任何响应
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // The first back press skips super.onKeyDown, so the activity's default back handling
            // does not begin; repeated presses still go through super.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
