/*
 * Shows one web page, given by the "html" intent extra, in a WebView with a loading/failure
 * overlay and a thin progress bar. onCreate binds views, configures WebSettings and installs the
 * clients. A background thread then sends a HEAD request to the URL and posts the status code to a
 * main-thread Handler, which loads either the page or a bundled 404 asset. While pages load, the
 * WebViewClient sets isError and the overlay, and the WebChromeClient reads isError on each
 * progress tick to keep the overlay in step. Pages steer the activity through js-call, js-jump and
 * js-set URLs intercepted in shouldOverrideUrlLoading.
 */
package com.daltevio.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.biz.Constants;

import java.io.IOException;
import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PublicWebActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_center;
    private WebView wv_public_web;

    private RelativeLayout rl_web_loading;
    private ImageView iv_loading_status;
    private TextView tv_loading_status;
    private ProgressBar pb_wv_loading;

    /**
     * Set by either error callback and cleared on every onPageStarted; onProgressChanged reads it
     * to pick the failure or loading overlay.
     */
    private boolean isError = false;
    private boolean isDoWithError = true;
    /**
     * True until the first onPageStarted, so the loading overlay is raised only for the first page
     * and not for later navigations.
     */
    private boolean isInit = true;

    private String mUrl;

    private Context context;
    private final int REQUEST_LOGIN = 0x00;

    private final String FLAG = "PublicWebActivity";

    /**
     * Reloads the page when a result arrives for REQUEST_LOGIN; a null data intent returns early,
     * so a result without data never reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_LOGIN:
                wv_public_web.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_web);

        findViews();
        initDataSet();
    }

    private void findViews() {
        context = this;

        title_center = (TextView) findViewById(R.id.title_center);
        wv_public_web = (WebView) findViewById(R.id.wv_public_web);
        wv_public_web.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rl_web_loading = (RelativeLayout) findViewById(R.id.rl_web_loading);
        iv_loading_status = (ImageView) findViewById(R.id.iv_loading_status);
        tv_loading_status = (TextView) findViewById(R.id.tv_loading_status);
        pb_wv_loading = (ProgressBar) findViewById(R.id.pb_wv_loading);

        title_center.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.title_left).setOnClickListener(this);
    }

    private void initDataSet() {
        // mUrl is read once here and reused by the http check, the HEAD request and the Handler,
        // so it must be set before any of them run.
        mUrl = getIntent().getStringExtra("html");

        WebSettings webSettings = wv_public_web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);

        if (getMethodIsExit(webSettings.getClass(), "setAllowFileAccessFromFileURLs") &&
                getMethodIsExit(webSettings.getClass(), "setAllowUniversalAccessFromFileURLs")) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Matches both http and https; only remote pages get default cache mode, DOM storage,
        // database and app cache, all stored under Constants.CACHE_PATH.
        if (mUrl.startsWith("http")) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCacheEnabled(true);

            String cacheDirPath = Constants.CACHE_PATH;
            webSettings.setDatabasePath(cacheDirPath);
            webSettings.setAppCachePath(cacheDirPath);
        }

        wv_public_web.setVisibility(View.VISIBLE);
        wv_public_web.requestFocus();

        // Clients are installed before the load is triggered so the first onPageStarted already
        // reaches the custom client.
        setCustomClient();
        // The HEAD request runs off the main thread because Android rejects network I/O on it;
        // only the status code goes back through handler, which touches the WebView on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(getRespStatus(addUserIdParams(mUrl)));
            }
        }).start();
    }

    private void setCustomClient() {
        wv_public_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(FLAG, " onPageFinished --> url: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // addUserIdParams returns its argument unchanged, so realUrl equals url.
                String realUrl = addUserIdParams(url);
                super.onPageStarted(view, realUrl, favicon);
                Log.d(FLAG, " onPageStarted --> url: " + url);
                isError = false;
                // Injects a page-global JavaScript variable userid holding the logged-in user's
                // id, or "0" when getLoginUser returns null; js-set repeats the same injection on
                // demand.
                view.loadUrl("javascript:var userid='" + (getLoginUser() == null ? "0" : ("" + getLoginUser().getUserId())) + "'");

                if (isInit) {
                    setOnLoadingView();
                    showLoadingNotice();

                    isInit = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(FLAG, " shouldOverrideUrlLoading --> url: " + url);

                if (url.startsWith("js-call")) {
                    String paramsString = "js-call://";

                    if (url.length() <= paramsString.length()) {
                        return false;
                    }

                    String js_call = url.substring(paramsString.length(), url.length());
                    String[] arr = js_call.split("&");
                    String[] actionDetail = arr[0].split("=");
                    Log.d(FLAG, " shouldOverrideUrlLoading --> actionDetail: " + actionDetail[1]);
                    // Mirrors the hardware back key in onKeyDown; with no history it does nothing
                    // but still consumes the URL.
                    if (actionDetail[1].equals("back")) {
                        if (wv_public_web.canGoBack()) {
                            wv_public_web.goBack();

                            if (wv_public_web.getVisibility() != View.VISIBLE) {
                                wv_public_web.setVisibility(View.VISIBLE);
                            }
                        }

                        return true;
                    } else if (actionDetail[1].equals("close")) {
                        finish();

                        return true;
                    } else if (actionDetail[1].equals("login")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        finish();

                        return true;
                    } else if (actionDetail[1].equals("smsto")) {
                        String[] actionDetailsmsto = arr[1].split("=");
                        if (actionDetailsmsto[0].equals("phone")) {
                            Uri smsToUri = Uri.parse("smsto:" + actionDetailsmsto[1]);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            startActivity(intent);
                        } else {
                            return false;
                        }
                    } else if (actionDetail[1].equals("callto")) {
                        String[] actionDetailcallto = arr[1].split("=");
                        if (actionDetailcallto[0].equals("phone")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + actionDetailcallto[1]));
                            startActivity(intent);
                        } else {
                            return false;
                        }
                    }
                } else if (url.startsWith("js-jump")) { //js跳转(打开网页)
                    String paramsString = "js-jump://";
                    if (url.length() <= paramsString.length()) {
                        return false;
                    }

                    String js_jump = url.substring(paramsString.length(), url.length());
                    js_jump = js_jump.replace("http//", "http://");
                    js_jump = js_jump.replace("https//", "https://");

                    if (!js_jump.contains("http://") && !js_jump.contains("https://")) {
                        js_jump = "http://" + js_jump;
                    }

                    Log.d(FLAG, " shouldOverrideUrlLoading --> target: " + url);

                    Intent intent = new Intent(PublicWebActivity.this, PublicWebActivity.class);
                    intent.putExtra("html", js_jump);
                    startActivity(intent);

                    return true;
                } else if (url.startsWith("js-set")) {
                    String settingString = "js-set://";
                    if (url.length() <= settingString.length()) {
                        return false;
                    }

                    view.loadUrl("javascript:var userid='" + (getLoginUser() == null ? "0" : ("" + getLoginUser().getUserId())) + "'");

                    return true;
                } else {
                    String realUrl = addUserIdParams(url);
                    super.shouldOverrideUrlLoading(view, realUrl);
                    view.loadUrl(realUrl);

                    return true;
                }
                // Reached after smsto or callto start their intent and for unrecognised js-call
                // actions; both consume the URL.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // The base implementation cancels the load on a certificate error; the WebView is
                // then hidden and the failure overlay shown.
                super.onReceivedSslError(view, handler, error);

                Log.d(FLAG, " onReceivedSslError" + error.getPrimaryError());

                isError = true;

                // Hiding the WebView leaves the overlay alone on screen; the back key and the
                // js-call back action make it visible again.
                wv_public_web.setVisibility(View.INVISIBLE);
                setOnFailureView();
                showLoadingNotice();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.d(FLAG, "errorCode: " + errorCode);

                isError = true;

                wv_public_web.setVisibility(View.INVISIBLE);
                setOnFailureView();
                showLoadingNotice();
            }
        });

        // Runs on every progress tick: an error keeps the failure overlay up, otherwise the
        // overlay is removed once progress passes 60, e.g. at 61.
        wv_public_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (isError) {
                    setOnFailureView();
                    showLoadingNotice();
                } else {
                    if (newProgress > 60) {
                        setOnLoadingView();
                        hideLoadingNotice();
                    }
                }

                // At 100 the thin bar hides; any lower value shows it again if hidden and sets its
                // level, so a new navigation brings it back.
                if (newProgress == 100) {
                    pb_wv_loading.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == pb_wv_loading.getVisibility()) {
                        pb_wv_loading.setVisibility(View.VISIBLE);
                    }

                    pb_wv_loading.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Returns the URL unchanged; every page start, HEAD check and intercepted load passes through
     * it.
     */
    private String addUserIdParams(String url) {
        return url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Goes back in WebView history first and only lets the activity handle back when
                // there is none, which closes the screen.
                if (wv_public_web.canGoBack()) {
                    wv_public_web.goBack();

                    if (wv_public_web.getVisibility() != View.VISIBLE) {
                        wv_public_web.setVisibility(View.VISIBLE);
                    }

                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches by name only, among methods declared directly on the given class; inherited methods
     * are not seen, and any overload with that name counts as found.
     */
    public boolean getMethodIsExit(Class clazz, String method) {
        boolean bResult = false;
        Method[] methods = clazz.getDeclaredMethods();

        for (Method m : methods) {
            if (method.equals(m.getName())) {
                bResult = true;
                break;
            }
        }

        return bResult;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
        }
    }

    private void showLoadingNotice() {
        rl_web_loading.setVisibility(View.VISIBLE);
    }

    private void hideLoadingNotice() {
        rl_web_loading.setVisibility(View.GONE);
    }

    private void setOnLoadingView() {
        iv_loading_status.setImageResource(R.drawable.icon_web_loading);
        tv_loading_status.setText("页面正在加载");
    }

    private void setOnFailureView() {
        iv_loading_status.setImageResource(R.drawable.icon_web_loading_failure);
        tv_loading_status.setText("页面加载失败");
    }

    /**
     * Returns the HTTP status code of a HEAD request, or -1 when the request throws IOException;
     * -1, like any code other than 404, leads the Handler to load mUrl.
     */
    private int getRespStatus(String url) {
        int status = -1;

        try {
            HttpHead head = new HttpHead(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse resp = client.execute(head);

            status = resp.getStatusLine().getStatusCode();
        } catch (IOException e) {
        }

        return status;
    }

    /**
     * Created in a field initialiser on the main thread, so the no-arg Handler delivers to the
     * main looper. Message.what carries the status: 404 loads the bundled asset page, anything
     * else loads mUrl.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 404) {
                wv_public_web.loadUrl("file:///android_asset/404.html");
            } else {
                wv_public_web.loadUrl(mUrl);
            }
        }
    };
}
