/*
 * Plain stand-in of ShareSDK's ShortMessage platform class for this project (the real SDK can't be
 * had). Only its name and its ShareParams: ShareSDK.getPlatform hands out the local Platform object.
 * No message is sent and nothing leaves the machine.
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage {

    public static final String NAME = "ShortMessage";

    public static class ShareParams extends Platform.ShareParams {

        public void setImagePath(String imagePath) {
            set("imagePath", imagePath);
        }
    }
}
