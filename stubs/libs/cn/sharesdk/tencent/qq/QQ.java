/*
 * Plain stand-in of ShareSDK's QQ platform class for this project (the real SDK can't be had).
 * Only its name: ShareSDK.getPlatform hands out the local Platform object. Nothing leaves the machine.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
