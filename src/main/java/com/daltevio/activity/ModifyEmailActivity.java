/*
 * Lets the user change the account email. The typed address must be non-empty and pass
 * CommonUtil.checkEmail before it is posted to the server. On success, the address returned by the
 * server is put on the logged-in user, the stored user record is replaced, and the screen closes.
 * Every failure, whether a network error, an error_no other than 1 or bad JSON, shows the same
 * failure toast and leaves the screen open.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.util.CommonUtil;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改邮箱
 */
public class ModifyEmailActivity extends BaseActivity implements View.OnClickListener {

    private final String FLAG = "ModifyEmailActivity";
    private Context context;
    private Intent intent;
    private TextView title_center;

    private EditText et_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email);

        initViews();
        initDataSet();
    }

    /**
     * 组件初始化
     */
    private void initViews() {
        // Kept so that the request callbacks can show toasts.
        context = this;

        title_center = (TextView) findViewById(R.id.title_center);
        et_email = (EditText) findViewById(R.id.et_email);

        title_center.setText(getResources().getString(R.string.modify_email));

        initEvent();
    }

    /**
     * 数据init
     */
    private void initDataSet() {
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        findViewById(R.id.title_left).setOnClickListener(this);
        // tv_ensure submits the form and title_left closes the screen without saving.
        findViewById(R.id.tv_ensure).setOnClickListener(this);
    }

    /**
     *  点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ensure:
                judgeToModify();
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * 检测邮箱是否合格
     */
    private void judgeToModify(){
        String str_email = et_email.getText().toString();
        // An empty field gets its own prompt; any other text that fails checkEmail gets the format
        // prompt.
        if (str_email.length() == 0) {
            COSToast.showNormalToast(context, "请输入邮箱");
        } else if (CommonUtil.checkEmail(str_email)) {
            // The keyboard is hidden before the request starts, while the waiting dialog is
            // showing.
            dismissKeyBoard(et_email);
            modifyEmail(str_email);
        } else {
            COSToast.showNormalToast(context, "请输入正确邮箱格式");
        }
    }

    /**
     * 修改邮件地址
     * @param email 新邮箱
     */
    private void modifyEmail(final String email){
        showWaiting("");
        List<Param> params = new ArrayList<Param>();
        // The address is sent as typed, with no trimming.
        params.add(new Param("email",email));
        getHttp().post(ClientHttpConfig.MODIFY_EMAIL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int error_no = obj.getInt("error_no");
                    // Only error_no 1 counts as success; any other value shows the failure toast
                    // and keeps the screen open.
                    if (error_no == 1) {
                        COSToast.showNormalToast(context, "修改邮箱成功");
                        //更新
                        JSONObject obj_data = obj.getJSONObject("data");
                        // The email is taken from the response's data object, not from the text
                        // field.
                        String mail = obj_data.getString("email");
                        getLoginUser().setEmail(mail);
                        //数据库更新
                        getDbHandle().deleteUser();
                        getDbHandle().saveUser(getLoginUser());
                        finish();
                    } else {
                        COSToast.showNormalToast(context, "修改邮箱失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is reported as a failed change.
                    COSToast.showNormalToast(context, "修改邮箱失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
                // dismissWaiting runs before the toast so that the dialog does not stay open on a
                // network failure.
                COSToast.showNormalToast(context, "修改邮箱失败");
            }
        });
    }
}
