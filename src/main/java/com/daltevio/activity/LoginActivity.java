/*
 * Shows the login form, prefilled with the account saved in shared preferences, and posts the
 * account with the result of MD5Util.getMD5String on the password to the login endpoint. A
 * successful reply with a parsable user replaces the stored user in the local database, registers
 * the JPush alias and tags, and opens MasterActivity. Server error codes -2 and -3 open dialogs
 * leading to registration or to InputPhoneActivity for password recovery. Clear icons beside each
 * field are visible only while that field has text, and the back key exits the whole app instead
 * of returning to an earlier screen.
 */
package com.daltevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.daltevio.R;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.User;
import com.daltevio.parser.UserParser;
import com.daltevio.util.CommonUtil;
import com.daltevio.util.MD5Util;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private Intent intent;

    private TextView title_left,title_center,title_right;
    private EditText et_account,et_password;
    private ImageView iv_account_clear,iv_password_clear;

    private final String TAG = "LoginActivity";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initDataSet();
    }

    private void initViews(){
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);
        title_left = (TextView) findViewById(R.id.title_left);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_account_clear = (ImageView) findViewById(R.id.iv_account_clear);
        iv_password_clear = (ImageView) findViewById(R.id.iv_password_clear);
        // Removes any drawables from the left title view, which gets no click listener here, so it
        // offers no back action on this screen.
        title_left.setCompoundDrawables(null,null,null,null);
        title_center.setText(getString(R.string.login_app));
        initEvent();
    }

    private void initDataSet(){
        setAccountNum();
    }

    private void setAccountNum(){
        // Setting the text fires the account watcher, so a prefilled account also shows its clear
        // icon. This runs from both initDataSet and onResume, so returning from another screen
        // refills the field with the saved account, replacing whatever was typed.
        et_account.setText(SharedPreferencesUtil.getAccount(this));
    }

    private void initEvent(){
        title_right.setOnClickListener(this);
        findViewById(R.id.tv_find_password).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        iv_account_clear.setOnClickListener(this);
        iv_password_clear.setOnClickListener(this);


        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it.
                if (et_account.getText().toString().length() > 0){
                    iv_account_clear.setVisibility(ImageView.VISIBLE);
                }else {
                    iv_account_clear.setVisibility(ImageView.INVISIBLE);
                }

            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (et_password.getText().toString().length() > 0){
                    iv_password_clear.setVisibility(ImageView.VISIBLE);
                }else {
                    iv_password_clear.setVisibility(ImageView.INVISIBLE);
                }

            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();
        setAccountNum();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.iv_account_clear:
                // Clearing the text fires the field's watcher, which hides this icon again.
                et_account.setText("");
                break;

            case R.id.iv_password_clear:
                et_password.setText("");
                break;

            case R.id.tv_login:
                judgeToLogin();
                // The keyboard is dismissed after judgeToLogin has either shown a toast or started
                // the request.
                dismissKeyBoard(et_account);
                break;

            case R.id.tv_find_password:
                intent = new Intent(context, InputPhoneActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_register:
                intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void judgeToLogin(){

        String account = et_account.getText().toString();
        String password = et_password.getText().toString();

        // The empty account is checked first, so with both fields empty only the account toast
        // shows. The typed password is passed on only through MD5Util.getMD5String.
        if(account.equals("")){
            COSToast.showNormalToast(this,"请输入账号");
        }else if(password.equals("")){
            COSToast.showNormalToast(this,"请输入密码");
        }else {
            login(account, MD5Util.getMD5String(password));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back press calls CommonUtil.appExit and returns false without calling super, so
        // the default back handling never runs here; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtil.appExit();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    private void bindJPushAliasAndTags() {
        // The alias is the constant prefix plus the user id from getLoginUser(); this method is
        // called only after the new user has been saved in login's success path. Both tag
        // constants are always added, and the callback only logs the result, so a failed
        // registration does not affect login.
        String alias = Constants.JPUSH_ALIAS_PREFIX + getLoginUser().getUserId();
        Set<String> tags = new HashSet<String>();
        tags.add(Constants.JPUSH_TAG_USER);
        tags.add(Constants.JPUSH_TAG_COACH);
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        Log.i("JPush", "JPush status: " + i + " " + s);
                    }
                });
    }

    private void login(final String account ,final String password){

        // Shows the waiting indicator with an empty message; both callbacks dismiss it before
        // handling the reply.
        showWaiting("");

        RequestParams params = new RequestParams();
        params.addBodyParameter("account",account);
        params.addBodyParameter("password",password);

        getHttp().post(ClientHttpConfig.LOGIN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(TAG,"Success!"+stringResponseInfo.result);

                dismissWaiting();

                try {

                    JSONObject obj = new JSONObject(stringResponseInfo.result);

                    if(obj.getInt("error_no") == 1){

                        // The account is saved before the user is parsed, so it is remembered even
                        // when parsing yields null and the user-not-found toast shows.
                        SharedPreferencesUtil.setAccount(context,account);
                        User user = UserParser.parser(obj.getString("data"));
                        if (user == null) {
                            COSToast.showNormalToast(context, "用户不存在");
                        } else {
                            user.setAccount(account);
                            // Clears the user table first, so the saved user replaces any earlier
                            // one; finish() then removes the login screen so back from
                            // MasterActivity does not return here.
                            getDbHandle().deleteUserTable();
                            getDbHandle().saveUser(user);
                            bindJPushAliasAndTags();
                            intent = new Intent(context, MasterActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }else if(obj.getInt("error_no") == -2){

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(obj.getString("msg"));
                        builder.setTitle("温馨提示");

                        builder.setPositiveButton("立即注册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // This screen stays open beneath RegisterActivity, and onResume
                                // refills the saved account when the user comes back.
                                intent = new Intent(context,RegisterActivity.class);
                                startActivity(intent);
                            }
                        });

                        builder.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();
                    }else if(obj.getInt("error_no") == -3){

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(obj.getString("msg"));
                        builder.setTitle("温馨提示");

                        builder.setPositiveButton("找回密码", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                intent = new Intent(context,InputPhoneActivity.class);
                                startActivity(intent);
                            }
                        });

                        builder.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();

                    }else {
                        COSToast.showNormalToast(context,obj.getString("msg"));
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                    COSToast.showNormalToast(context,"登录失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
                COSToast.showNormalToast(context,"登录失败");
                Log.d(TAG,"Failure!");

            }
        });


    }
}
