/*
 * Plain stand-in of ShareSDK's WechatMoments platform class for this project (the real SDK can't be had).
 * Only its name: ShareSDK.getPlatform hands out the local Platform object. Nothing leaves the machine.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
