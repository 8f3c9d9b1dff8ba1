/*
 * Shows short toasts through one static Toast. The static field holds a Toast made on the
 * application context, not the caller's Activity. The first call creates it; later calls only
 * change its text and show it again.
 */
package com.daltevio.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 统一的提示Toast
 * One Toast on the application context is reused, so a new message replaces the one on screen
 * instead of queueing behind it.
 */
public class COSToast {

    private static Toast toast;//复用的Toast

    /**
     * 显示普通提示
     */
    public static void showNormalToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

}
