/*
 * Shows the logged-in user's nickname, email, phone and signature, and opens a separate edit
 * screen for each of them plus a change-password screen. The fields are reread from getLoginUser
 * in onResume, so values edited in those screens appear on return. Logout goes through a
 * confirmation dialog. It tells the server, removes the stored user, waits 2.5 seconds behind an
 * uncancelable dialog, unbinds JPush, clears the tracked activities and opens LoginActivity.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.daltevio.R;
import com.daltevio.application.InitApplication;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.util.MHActivityManagerUtil;
import com.daltevio.view.LogoutDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IndividualCenterActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView title_center;
    private Intent intent;
    private TextView tv_nick_name_value;
    private TextView tv_email_value;
    private TextView tv_phone_value;
    private TextView tv_signature_value;
    private LogoutDialogCreator logoutDialogCreator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_center);
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        tv_nick_name_value = (TextView) findViewById(R.id.tv_nick_name_value);
        tv_email_value = (TextView) findViewById(R.id.tv_email_value);
        tv_phone_value = (TextView) findViewById(R.id.tv_phone_value);
        tv_signature_value = (TextView) findViewById(R.id.tv_signature_value);

        title_center.setText(getResources().getString(R.string.individual_center));
        initEvent();
    }

    private void initDataSet() {

    }

    private void initEvent() {
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        findViewById(R.id.rl_three).setOnClickListener(this);
        findViewById(R.id.rl_four).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.rl_sign).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViewData();
    }

    /**
     * Each field calls getLoginUser again, so a user must be logged in whenever this screen
     * resumes.
     */
    private void setViewData() {
        tv_nick_name_value.setText(getLoginUser().getUserName());
        tv_email_value.setText(getLoginUser().getEmail());
        tv_phone_value.setText(getLoginUser().getPhone());
        tv_signature_value.setText(getLoginUser().getSignature());
    }

    @Override
    public void onClick(View v) {
        // Each row opens its screen with a plain startActivity and expects no result; this screen
        // stays underneath, and onResume redraws its fields on return.
        switch (v.getId()) {
            case R.id.rl_two:
                // 修改密码
                intent = new Intent(context, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_one:
                // 修改昵称
                intent = new Intent(context, ModifyNickNameActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_three:
                // 修改邮箱
                intent = new Intent(context, ModifyEmailActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_four:
                // 修改手机
                intent = new Intent(context, ModifyPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_sign:
                intent = new Intent(context, ModifyUserSignActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_logout:
                // 退出登录
                showLogoutDialog();
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * 注销确认框
     */
    private void showLogoutDialog() {
        // The dialog and its listener are built on first use and reused on later taps.
        if (logoutDialogCreator == null) {
            logoutDialogCreator = new LogoutDialogCreator(context, "注销登录", "确定退出当前账号吗？");
            logoutDialogCreator.setOnEnsureListener(new LogoutDialogCreator.OnEnsureListener() {
                @Override
                public void ensure() {
                    // The server logout request is sent before the stored user and the
                    // application's login user are cleared. Its response is ignored, so local
                    // logout goes ahead whatever the server answers.
                    logout();
                    logoutDialogCreator.dismissDialog();
                    getDbHandle().deleteUser();
                    InitApplication.getInstance().setLoginUser(null);

                    // The uncancelable dialog blocks input for the 2500 ms delay before
                    // navigation.
                    showWaitingUnCancelable("正在注销登录");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaiting();
                            unBindJPushAliasAndTags();
                            // Clears the activities tracked by MHActivityManagerUtil, then starts
                            // LoginActivity from this context.
                            MHActivityManagerUtil.getInstance().clearActivities();
                            intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }
                    }, 2500);
                }
            });
        }
        logoutDialogCreator.showDialog();
    }

    /**
     * 解绑极光服务
     */
    private void unBindJPushAliasAndTags() {
        // Sets the alias to Constants.JPUSH_ALIAS_PREFIX alone and the tags to the user and coach
        // constants; the callback only logs the result code and message.
        String alias = Constants.JPUSH_ALIAS_PREFIX;
        Set<String> tags = new HashSet<String>();
        tags.add(Constants.JPUSH_TAG_USER);
        tags.add(Constants.JPUSH_TAG_COACH);
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.i("JPush", "JPush status: " + i + " " + s);
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Sends no parameters; a failure is only printed and a success does nothing.
        List<Param> params = new ArrayList<Param>();
        getHttp().post(ClientHttpConfig.LOGOUT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {

            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
            }
        });
    }
}
