/*
 * Plain stand-in of ShareSDK's onekeyshare OnekeyShareTheme for this project (the real SDK can't be
 * had). Nothing leaves the machine.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    SKYBLUE, CLASSIC
}
