/*
 * Plain stand-in of ShareSDK's ShareSDK entry class for this project (the real SDK can't be had).
 * Nothing is shared and nothing leaves the machine: each platform is a local object that keeps what
 * it was given. Only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    private static final List<String> PLATFORM_NAMES = Arrays.asList(
            "SinaWeibo", "QQ", "Wechat", "WechatMoments", "ShortMessage");

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static String getSDKVersionName() {
        // A fixed string here, where ShareSDK returns its own version name.
        return "stand-in";
    }

    /** 1-based position among the platforms the app names, or -1 for another name. */
    public static int platformNameToId(String name) {
        int index = PLATFORM_NAMES.indexOf(name);
        return index < 0 ? -1 : index + 1;
    }

    /** One Platform object per name, made on first use. */
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
