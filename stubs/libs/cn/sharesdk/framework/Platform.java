/*
 * Plain stand-in of ShareSDK's Platform for this project (the real SDK can't be had).
 * share() sends nothing anywhere: it keeps the params it was given and answers its listener's
 * onComplete. Nothing leaves the machine.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    /** The action code handed to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        if (listener != null) {
            // onComplete is answered at once, on the caller's thread, with an empty map;
            // ShareSDK's Platform shares asynchronously and may report onError or onCancel
            // instead.
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** The params of the last share() call, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    /** What is shared, by key ("text", "title", "url", "imagePath", …). */
    public static class ShareParams {

        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setText(String text) {
            set("text", text);
        }

        public void set(String key, Object value) {
            params.put(key, value);
        }

        public Object get(String key) {
            return params.get(key);
        }
    }
}
