/*
 * Plain stand-in of ShareSDK's SinaWeibo platform class for this project (the real SDK can't be had).
 * Only its name: ShareSDK.getPlatform hands out the local Platform object. Nothing leaves the machine.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
