/*
 * Plain stand-in of ShareSDK's onekeyshare ShareContentCustomizeCallback for this project (the real
 * SDK can't be had). Nothing leaves the machine.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
