/*
 * Notification settings screen with three switches (do not disturb, sound, vibration) whose states
 * are stored per logged-in user through SharedPreferencesUtil. Listeners are attached in initViews
 * before initDataSet loads the saved states, and each change is written straight back through
 * recordStatus. Turning on do not disturb disables the sound and vibration switches without
 * changing their stored values, and turning vibration on makes the device vibrate once as
 * feedback.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.biz.Constants;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.widget.CheckSwitchButton;

public class NoticeSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private TextView title_center ,title_left;
    private CheckSwitchButton cb_do_not_disturb, cb_voice_notice, cb_vibration_notice;
    private Intent intent;
    private final String FLAG = "NoticeSettingActivity";
    /**
     * Starts true and is cleared on the first vibration-switch callback, so only that first
     * callback skips the feedback vibration.
     */
    private boolean isInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_setting);
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        title_left = (TextView) findViewById(R.id.title_left);
        cb_do_not_disturb = (CheckSwitchButton) findViewById(R.id.cb_do_not_disturb);
        cb_voice_notice = (CheckSwitchButton) findViewById(R.id.cb_voice_notice);
        cb_vibration_notice = (CheckSwitchButton) findViewById(R.id.cb_vibration_notice);
        title_center.setText(getResources().getString(R.string.notice_setting));
        initEvent();
    }

    private void initDataSet() {
        // Each switch is restored with the current user's id and its item constant, the same key
        // pair that recordStatus writes.
        cb_do_not_disturb.setChecked(SharedPreferencesUtil.getNoticeSetting(context, getLoginUser().getUserId(), Constants.ITEM_DO_NOT_DISTURB));
        cb_voice_notice.setChecked(SharedPreferencesUtil.getNoticeSetting(context, getLoginUser().getUserId(), Constants.ITEM_VOICE_NOTICE));
        cb_vibration_notice.setChecked(SharedPreferencesUtil.getNoticeSetting(context, getLoginUser().getUserId(), Constants.ITEM_VIBRATION_NOTICE));
    }

    private void initEvent() {
        cb_do_not_disturb.setOnCheckedChangeListener(this);
        cb_voice_notice.setOnCheckedChangeListener(this);
        cb_vibration_notice.setOnCheckedChangeListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_do_not_disturb:
                // Disabling only blocks further taps on the other two switches; their checked
                // states and stored values stay as they were.
                if (isChecked) {
                    cb_voice_notice.setEnabled(false);
                    cb_vibration_notice.setEnabled(false);
                } else {
                    cb_voice_notice.setEnabled(true);
                    cb_vibration_notice.setEnabled(true);
                }
                recordStatus(Constants.ITEM_DO_NOT_DISTURB, cb_do_not_disturb.isChecked());//记录状态
                break;
            case R.id.cb_voice_notice:
                recordStatus(Constants.ITEM_VOICE_NOTICE, cb_voice_notice.isChecked());
                break;
            case R.id.cb_vibration_notice:
                // Vibrates for 500 ms only when the switch ends up on and this is not the first
                // vibration callback.
                if (cb_vibration_notice.isChecked() && !isInit) {
                    Vibrator vib = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
                    vib.vibrate(500);
                }
                isInit = false;
                recordStatus(Constants.ITEM_VIBRATION_NOTICE, cb_vibration_notice.isChecked());
                break;
        }

    }

    /**
     * @explain 记录某个开关的状态
     */
    private void recordStatus(int cbNum, boolean isCheck) {
        // Saves one switch state keyed by the logged-in user's id and the item constant, so each
        // account keeps its own settings.
        SharedPreferencesUtil.setNoticeSetting(context, getLoginUser().getUserId(), cbNum, isCheck);

    }
}
