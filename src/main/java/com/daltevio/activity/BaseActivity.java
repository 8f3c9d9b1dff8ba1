/*
 * Shared base class that the app's screens extend. It holds common services and a waiting dialog.
 * onCreate hides the title bar, sets the window background, fetches the shared ClientHttp and
 * DbHandle instances and registers the activity with MHActivityManagerUtil, and finish unregisters
 * it. Each onResume re-syncs the server time offset and forwards resume and pause to JPush.
 * Subclasses call showWaiting or showWaitingUnCancelable before requests and dismissWaiting in
 * callbacks, and only one dialog is referenced at a time.
 */
package com.daltevio.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.daltevio.R;
import com.daltevio.application.InitApplication;
import com.daltevio.db.DbHandle;
import com.daltevio.http.ClientHttp;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.User;
import com.daltevio.util.Adjustment;
import com.daltevio.util.CommonUtil;
import com.daltevio.util.MHActivityManagerUtil;
import com.daltevio.util.NetUtil;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.CustomLoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity{
    protected MHActivityManagerUtil mActivityManger = MHActivityManagerUtil.getInstance();
    /**
     * Set when Android restores this activity from saved state; doWithException reads and clears
     * it.
     */
    private boolean isExceptionOccurred = false;
    private Context context;
    private DbHandle dbHandle = null;
    private ClientHttp http = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Adjustment adjustment = null;
    protected CustomLoadingDialog customLoadingDialog;
    private User user;
    private InputMethodManager imm;
    private NotificationManager notificationManager;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isExceptionOccurred = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before super.onCreate and any setContentView, because
        // Android refuses window features once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.activity_background);
        context = this;
        http = ClientHttp.getInstance(this);
        dbHandle = DbHandle.getInstance(this);
        mActivityManger.addActivity(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
        getServerTime();
        JPushInterface.onResume(context);
	}

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(context);
    }

    @Override
    public void finish() {
        // The dialog is dismissed before finishing so it isn't left on a closing window, and the
        // activity then leaves the manager's list.
        dismissWaiting();
        mActivityManger.removeActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        dismissWaiting();
        super.onDestroy();
    }
    
    private void doWithException(){
    	// On a restored start, it relaunches SplashActivity with CLEAR_TOP and NEW_TASK, clears
    	// the flag so this happens once, and closes this activity.
    	if(isExceptionOccurred){
    		dismissWaiting();
    		Intent intent = new Intent(this,SplashActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		isExceptionOccurred = false;
    		finish();
    	}
    }

    public void dismissKeyBoard(View view){
        if(null!=getImm()){
            getImm().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    public ClientHttp getHttp() {
		return http;
	}
    
    public DbHandle getDbHandle() {
		return dbHandle;
	}
    
    public ImageLoader getImageLoader() {
		return imageLoader;
	}
    
    public Adjustment getAdjustment() {
    	// Built once from the screen's height, width and scaled density, then reused on later
    	// calls.
    	if(adjustment == null){
    		DisplayMetrics dm = CommonUtil.getDisplayMetrics(this);
    		adjustment = new Adjustment(dm.heightPixels, dm.widthPixels, dm.scaledDensity);
    	}
		return adjustment;
	}
    
    public void showWaiting(String tip){
    	// Any dialog still showing is dismissed first so only one is referenced and later
    	// dismissed; a null or empty tip becomes an empty string.
    	dismissWaiting();
    	customLoadingDialog = new CustomLoadingDialog(this, TextUtils.isEmpty(tip) ? "" : tip);
    	customLoadingDialog.setCancelable(true);
    	customLoadingDialog.show();
    }

    public void showWaitingUnCancelable(String tip){
    	dismissWaiting();
    	customLoadingDialog = new CustomLoadingDialog(this, TextUtils.isEmpty(tip) ? "" : tip);
    	customLoadingDialog.setCancelable(false);
    	customLoadingDialog.show();
    }

    public void dismissWaiting(){
    	if(customLoadingDialog != null){
    		customLoadingDialog.dismiss();
    		customLoadingDialog = null;
    	}
    }

    public User getLoginUser() {
        // Re-reads the login user from the application on every call instead of returning the
        // cached field, so callers see the current login.
        user = InitApplication.getInstance().getLoginUser();
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public InputMethodManager getImm() {
        if(null==imm){
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    public void setImm(InputMethodManager imm) {
        this.imm = imm;
    }

    public NotificationManager getNotificationManager() {
        if(null==notificationManager){
            notificationManager=(NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
        }
        return notificationManager;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /**
     * get server time
     */
    private void getServerTime() {
        // Runs on every resume, so the offset is refreshed whenever any subclass returns to the
        // foreground.
        getHttp().post(ClientHttpConfig.GET_SERVER_TIME, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("getServerTime", "Success!" + responseInfo.result + " " + System.currentTimeMillis() / 1000);
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // Stores server time minus local time, both in seconds: server 1000 with local
                    // 990 stores 10. Failures and malformed responses leave the stored difference
                    // unchanged.
                    long serverTime = obj.getLong("time");
                    SharedPreferencesUtil.setTimeDifference(context, serverTime - System.currentTimeMillis() / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                e.printStackTrace();
                Log.d("getServerTime", "Failure!");
            }
        });
    }

    private boolean checkNetWork() {
        // Returns false and shows a toast when NetUtil reports no network.
        if (!NetUtil.checkNetWork(context)) {
            COSToast.showNormalToast(context, "无可用网络");
            return false;
        } else {
            return true;
        }
    }
}
