/*
 * Plain stand-in of ShareSDK's OnekeyShare for this project (the real SDK can't be had).
 * There is no share page: show() hands the collected content to the chosen platform's share(),
 * which keeps it and answers the callback. Nothing is shared and nothing leaves the machine.
 * Setters of the page's look (theme, dialog mode, logo, background, …) only take their value.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final Map<String, Object> content = new LinkedHashMap<String, Object>();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setViewToShare(View view) {
        content.put("viewToShare", view);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setFilePath(String filePath) {
        content.put("filePath", filePath);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setVenueName(String venueName) {
        content.put("venueName", venueName);
    }

    public void setVenueDescription(String venueDescription) {
        content.put("venueDescription", venueDescription);
    }

    public void setLatitude(float latitude) {
        content.put("latitude", latitude);
    }

    public void setLongitude(float longitude) {
        content.put("longitude", longitude);
    }

    /**
     * Ignored: there is no edit page here, so every show() with a platform already shares as a
     * silent share would.
     */
    public void setSilent(boolean silent) {
    }

    public void setShareFromQQAuthSupport(boolean support) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
            View.OnClickListener listener) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setEditPageBackground(View background) {
    }

    /** Without a chosen platform there is no page to pick one from, so nothing happens. */
    public void show(Context context) {
        if (platform == null) {
            return;
        }
        Platform plat = ShareSDK.getPlatform(context, platform);
        Platform.ShareParams params = new Platform.ShareParams();
        for (Map.Entry<String, Object> entry : content.entrySet()) {
            params.set(entry.getKey(), entry.getValue());
        }
        if (customizeCallback != null) {
            customizeCallback.onShare(plat, params);
        }
        plat.setPlatformActionListener(callback);
        // The share and its callback finish before show() returns, on the calling thread; with
        // ShareSDK's OnekeyShare the outcome arrives later.
        plat.share(params);
    }
}
