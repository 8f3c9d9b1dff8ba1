/*
 * Plain stand-in of ShareSDK's Wechat platform class for this project (the real SDK can't be had).
 * Only its name: ShareSDK.getPlatform hands out the local Platform object. Nothing leaves the machine.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
