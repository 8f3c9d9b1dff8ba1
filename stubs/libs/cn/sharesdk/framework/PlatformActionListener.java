/*
 * Plain stand-in of ShareSDK's PlatformActionListener for this project (the real SDK can't be had).
 * Nothing leaves the machine.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
