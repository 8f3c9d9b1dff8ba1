/*
 * Turns taps on a grid of share targets into ShareSDK shares. The constructor takes the
 * ShareContent from the adapter and initialises the SDK. onItemClick maps the tapped item's name
 * to Wechat, Moments, Sina Weibo or QQ and calls showShare, or calls messageShare for SMS.
 * showShare builds a OnekeyShare dialog from the content, and ShareContentCustomizeDemo resets the
 * text for QQ and Sina Weibo. Both share paths report through OneKeyShareCallback, which wraps
 * each outcome in a Message and passes it straight to handleMessage for logging.
 */
package com.daltevio.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.daltevio.R;
import com.daltevio.adapter.ShareGVAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.model.ShareContent;
import com.daltevio.model.ShareItem;

import java.util.HashMap;

public class ShareViewItemClickListener implements AdapterView.OnItemClickListener {

    private Context context;
    private BaseAdapter adapter;
    /**
     * Set once in the constructor and read by every share. It must be non-null, and its image and
     * jump URLs must be non-null strings, because their length() is called without a check.
     */
    private ShareContent shareContent = null;

    /**
     * @Description: 构造方法
     */
    public ShareViewItemClickListener(Context context, ShareGVAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        // The parameter type is ShareGVAdapter because getShareContent is needed, but the field
        // keeps it only as a BaseAdapter.
        this.shareContent = adapter.getShareContent();
        ShareSDK.initSDK(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every adapter item is a ShareItem; any other type throws ClassCastException.
        ShareItem shareItem = (ShareItem) adapter.getItem(position);
        // A null name throws NullPointerException in the string switch; a name that matches no
        // constant falls to default and nothing is shared.
        switch (shareItem.getName()) {
            case Constants.Wechat:
                // All four platform cases pass silent=false and picture=false, so the edit dialog
                // is shown and the image URL branch is used.
                showShare(false, Wechat.NAME, false);
                break;
            case Constants.FRIENDS:
                showShare(false, WechatMoments.NAME, false);
                break;
            case Constants.SINA:
                showShare(false, SinaWeibo.NAME, false);
                break;
            case Constants.QQ:
                showShare(false, QQ.NAME, false);
                break;
            case Constants.MESSAGE:
                messageShare();
                break;
            default:
                break;
        }
    }

    /**
     * @param silent   是否直接分享
     * @param platform 平台名称
     * @param picture  是否分享视图截图
     * @Title: showShare
     * @Description: shareSDK分享方法
     */
    private void showShare(boolean silent, String platform, boolean picture) {
        OnekeyShare oks = new OnekeyShare();
        //title标题
        oks.setTitle(shareContent.getTitle());

        //text是分享文本
        oks.setText(shareContent.getContent());

        if (picture) {// 是否分享视图截图
            View contentView = new View(context);
            oks.setViewToShare(contentView);
        } else {
            //imageUrl是图片的网络路径
            if (shareContent.getImgUrl().length() > 0 && (shareContent.getImgUrl().startsWith("http://") || shareContent.getImgUrl().startsWith("https://")))
                oks.setImageUrl(shareContent.getImgUrl());
        }

        if (shareContent.getJumpUrl().length() > 0 && (shareContent.getJumpUrl().startsWith("http://") || shareContent.getJumpUrl().startsWith("https://"))) {
            oks.setUrl(shareContent.getJumpUrl());
            //titleUrl是标题的网络链接
            oks.setTitleUrl(shareContent.getJumpUrl());
        } else {
            oks.setUrl("http://m.sharesite.example/");
            oks.setTitleUrl("http://m.sharesite.example/");
        }

        oks.setFilePath("");
        //comment是我对这条分享的评论
        oks.setComment("");
        //site是分享此内容的网站名称
        oks.setSite("");
        // Venue name, description and coordinates are fixed values, the same for every share.
        oks.setVenueName("ShareSDK");
        oks.setVenueDescription("This is a beautiful place!");

        oks.setLatitude(23.056082f);
        oks.setLongitude(113.385708f);

        // 是否直接分享
        oks.setSilent(silent);

        oks.setShareFromQQAuthSupport(false);

        // Picks SKYBLUE only when that constant's lowercased name reads "classic"; otherwise the
        // CLASSIC theme is set.
        if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(
                "classic")) {
            oks.setTheme(OnekeyShareTheme.SKYBLUE);
        } else {
            oks.setTheme(OnekeyShareTheme.CLASSIC);
        }

        // 设置平台 （直接分享）
        if (platform != null) {
            // Each caller shown passes a platform name, so the dialog targets that single
            // platform.
            oks.setPlatform(platform);
        }

        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();

        oks.disableSSOWhenAuthorize();

        // Both logo states decode the same launcher icon; tapping the custom logo shows a short
        // toast with the SDK version name.
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        String label = context.getResources().getString(R.string.app_name);//name 分享
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                String text = "Customer Logo "
                        + ShareSDK.getSDKVersionName();
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        // 通过OneKeyShareCallback来捕获分享的处理结果
        oks.setCallback(new OneKeyShareCallback());
        // 通过ShareContentCustomizeDemo来修改不同平台分享的内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        // 为EditPage设置一个背景的View
        oks.setEditPageBackground(null);

        oks.show(context);
    }

    /**
     * Each callback sets arg1 to 1 (done), 2 (error) or 3 (cancel) and calls handleMessage
     * directly on the callback's own thread, with no Handler. showShare and messageShare both use
     * it.
     */
    public class OneKeyShareCallback implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.obj = platform;
            handleMessage(msg);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Message msg = new Message();
            msg.arg1 = 2;
            // 失败时传递异常，以便按异常类型给出提示
            msg.obj = t;
            // Concatenating with "" turns a null exception message into the text "null".
            Log.d("tag", "" + t.getMessage());
            handleMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Message msg = new Message();
            msg.arg1 = 3;
            msg.obj = platform;
            handleMessage(msg);
        }

    }

    /**
     * Turns an outcome code into a log line under the tag "tag" and always returns false. An
     * unknown arg1 logs an empty string.
     */
    public boolean handleMessage(Message msg) {
        String text = "";
        switch (msg.arg1) {
            case 1: { // 成功
                Platform plat = (Platform) msg.obj;
                // text is still empty here, so a Wechat success logs "Wechat completed at "
                // followed by nothing.
                text = plat.getName() + " completed at " + text;
            }
            break;
            case 2: { // 失败
                // msg.obj holds the Throwable from onError. Matching on the simple class name lets
                // both Wechat exceptions map to the same string resource without importing their
                // classes.
                if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
                    text = context.getString(R.string.wechat_client_inavailable);
                } else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
                    text = context.getString(R.string.wechat_client_inavailable);
                } else {
                    text = context.getString(R.string.share_failed);
                }
            }
            break;
            case 3: { // 取消
                Platform plat = (Platform) msg.obj;
                text = plat.getName() + " canceled at " + text;
            }
            break;
        }
        Log.d("tag", text);
        return false;
    }

    /**
     * Runs per platform just before sending; for QQ and Sina Weibo it sets the share text again
     * from the content.
     */
    public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            ShareSDK.platformNameToId(platform.getName());

            if (QQ.NAME.equals(platform.getName())) {
                paramsToShare.setText(shareContent.getContent());
            }
            if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(shareContent.getContent());
            }
        }
    }

    /**
     * @Title: messageShare
     * @Description: sharesdk分享短信
     */
    public void messageShare() {
        // Skips the OnekeyShare dialog and shares directly through the ShortMessage platform. The
        // image path is set to the image URL as given, with no scheme check, and the outcome goes
        // to OneKeyShareCallback.
        ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
        sp.setText(shareContent.getContent());
        sp.setImagePath(shareContent.getImgUrl());
        Platform message = ShareSDK.getPlatform(context, ShortMessage.NAME);
        message.setPlatformActionListener(new OneKeyShareCallback());
        message.share(sp);
    }

}
