/*
 * Shows a two-button update prompt, built and shown in one call. Nothing is kept, so each call
 * shows a new dialog. The positive button closes the prompt and then passes apkUrl to the system
 * as a VIEW intent; the negative button only closes it.
 */
package com.daltevio.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新提示
 * Asks whether to update now; 立即更新 opens the apk link with ACTION_VIEW, the same way the
 * forced-update dialog does, so the download is left to whichever app handles the link.
 */
public class UpdateManager {

    private Context context;//上下文环境，须为Activity

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 弹出更新提示框
     */
    public void checkUpdateInfo(final String apkUrl, String message) {
        new AlertDialog.Builder(context)
                .setTitle("软件版本更新")
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // If no installed app can open the parsed link, startActivity throws
                        // ActivityNotFoundException, and this code does not catch it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
