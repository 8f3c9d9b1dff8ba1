/*
 * Lets the user change their password by entering the current password and a new one twice. One
 * TextWatcher on both new-password fields keeps the isOk flag and the check icon in step with
 * whether the two entries match and are 6 to 18 characters long. A tap on the confirm button
 * validates the lengths and that flag, then posts the old and new passwords to the server through
 * the base activity's HTTP client. A waiting indicator stays up until a callback runs. A response
 * with error_no 1 closes the screen, while an HTTP failure or any other error number shows a
 * failure toast.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
    private final String FLAG = "ModifyPasswordActivity";
    private Context context;
    private Intent intent;
    private TextView title_center;
    private EditText et_cur_password;
    private EditText et_password;
    private EditText et_password_ensure;
    private ImageView iv_check;

    /**
     * Set only by the watcher below; judgeToModify reads it as the combined match-and-length check
     * for the new password.
     */
    private boolean isOk = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initViews();
        initDataSet();
    }

    private void initViews(){
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        et_cur_password = (EditText) findViewById(R.id.et_cur_password);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_ensure = (EditText) findViewById(R.id.et_password_ensure);
        iv_check = (ImageView) findViewById(R.id.iv_check);

        title_center.setText(getResources().getString(R.string.change_password));

        initEvent();
    }

    private void initDataSet(){

    }

    private void initEvent(){
        // The same watcher listens to both fields, so an edit in either one re-runs the comparison
        // against the other.
        et_password.addTextChangedListener(watcher);
        et_password_ensure.addTextChangedListener(watcher);

        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_ensure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ensure :
                judgeToModify();
                break;
            case R.id.title_left :
                finish();
                break;
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = et_password.getText().toString();
            String password_conform = et_password_ensure.getText().toString();
            // For example, "abcdef" in both fields is equal with length 6, so the icon shows;
            // "abcde" in both fails the length test, and "abcdef" against "abcdeg" fails equality,
            // so either case hides it.
            if(password.equals(password_conform) && (password.length() >= 6 && password.length() <= 18)){
                isOk = true;
                iv_check.setVisibility(View.VISIBLE);
            }else {
                isOk = false;
                iv_check.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Checks run in a fixed order: current password length, then new password length, then the
     * match flag. Only the first rule that fails is reported as a toast.
     */
    private void judgeToModify(){
        String oldPsw = et_cur_password.getText().toString();
        // The new password is read from the confirmation field; when isOk is true both fields hold
        // the same text, so the value sent equals the first entry.
        String newPsw = et_password_ensure.getText().toString();
        // The bounds are 6 to 18 characters inclusive, the same range the watcher applies to the
        // new password.
        if(oldPsw.length() >= 6 && oldPsw.length() <= 18){
            if(newPsw.length() >= 6 && newPsw.length() <= 18){
                if(isOk){
                    dismissKeyBoard(et_password_ensure);
                    modifyPassword(oldPsw, newPsw);
                }else {
                    COSToast.showNormalToast(context, "新密码输入不一致");
                }
            }else {
                COSToast.showNormalToast(context, "密码为6-18位字符");
            }
        }else {
            COSToast.showNormalToast(context, "当前密码位数不正确");
        }
    }

    private void modifyPassword(String oldPSw, String newPsw){
        showWaiting("");
        List<Param> params = new ArrayList<>();
        params.add(new Param("oldpass",oldPSw));
        params.add(new Param("newpass",newPsw));
        getHttp().post(ClientHttpConfig.MODIFY_PASSWORD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int errorNo = obj.getInt("error_no");
                    // Only error_no 1 counts as success and closes the screen; any other number
                    // leaves the form filled in for another attempt.
                    if(errorNo == 1){
                        COSToast.showNormalToast(context, "修改密码成功");
                        finish();
                    }else{
                        COSToast.showNormalToast(context, "修改密码失败");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a transport failure the indicator is dismissed and a failure toast is shown,
                // and the form stays open so the user can retry.
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
                COSToast.showNormalToast(context, "修改密码失败");
            }
        });
    }

}
