/*
 * Lets the logged-in user change their nickname. A tap on the confirm button checks that the text
 * field is not empty, hides the keyboard and posts the name to the server through the base
 * activity's HTTP client. A waiting indicator is shown for the request and dismissed in both
 * callbacks. When the response's error_no is 1, the name the server returns is written to the
 * login user, the stored user is replaced with it, and the screen closes. Any other outcome shows
 * a failure toast and keeps the screen open.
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
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener {
    private final String FLAG = "ModifyNickNameActivity";
    private Context context;
    private Intent intent;
    private TextView title_center;
    private TextView tv_ensure;
    private EditText et_nick_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
        
        title_center.setText(getResources().getString(R.string.modify_nick_name));

        // Click handlers are attached only after the views are looked up, so the confirm and back
        // buttons work as soon as onCreate returns.
        initEvent();
    }

    private void initDataSet() {

    }

    private void initEvent(){
        findViewById(R.id.tv_ensure).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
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

    private void judgeToModify(){
        String nickName = et_nick_name.getText().toString();
        // Only emptiness is checked, so a name made only of spaces passes this test and is sent
        // unchanged.
        if(nickName.length() > 0){
            dismissKeyBoard(et_nick_name);
            modifyNickName(nickName);
        }else {
            COSToast.showNormalToast(context, "请输入昵称");
        }
    }

    private void modifyNickName(String nickName){
        showWaiting("");
        List<Param> params = new ArrayList<>();
        params.add(new Param("username",nickName));
        // The reply arrives asynchronously, so each callback path calls dismissWaiting itself
        // before showing its toast.
        getHttp().post(ClientHttpConfig.MODIFY_NICK_NAME, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int errorNo = obj.getInt("error_no");
                    if(errorNo == 1){
                        COSToast.showNormalToast(context, "修改昵称成功");

                        // The saved name comes from the response's data.username rather than the
                        // typed text, so the value the server accepted is what gets kept; a
                        // missing key throws JSONException and falls into the failure toast below.
                        String newNickName = obj.getJSONObject("data").getString("username");
                        getLoginUser().setUserName(newNickName);
                        // The stored user is deleted and then saved again from the updated login
                        // user, so the stored copy carries the new name.
                        getDbHandle().deleteUser();
                        getDbHandle().saveUser(getLoginUser());

                        finish();
                        
                    }else{
                        COSToast.showNormalToast(context, "修改昵称失败");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    COSToast.showNormalToast(context, "修改昵称失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
                COSToast.showNormalToast(context, "修改昵称失败");
            }
        });
    }

    
}
