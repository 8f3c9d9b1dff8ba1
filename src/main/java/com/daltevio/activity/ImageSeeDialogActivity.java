/*
 * Hosts a picture viewer dialog and lives only as long as it does. onCreate makes the window
 * transparent, builds the dialog for the "url" extra, makes a tap on its zoomable image dismiss
 * it, and finishes the activity whenever the dialog is dismissed.
 */
package com.daltevio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.daltevio.R;
import com.daltevio.view.ImageSeeDialogCreator;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看：全屏显示 "url" 的图片，可缩放；点击图片、点击外部或返回键关闭
 *
 */
public class ImageSeeDialogActivity extends BaseActivity {

    private Dialog dialog;//图片查看对话框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity gives every screen an opaque background; this one only hosts the viewer.
        getWindow().setBackgroundDrawableResource(R.color.rgb_transparent);

        // The dialog's layout must contain a PhotoView with id iv_image_see, because the cast and
        // listener call below rely on it.
        dialog = new ImageSeeDialogCreator().createDialog(this, getIntent().getStringExtra("url"));
        ((PhotoView) dialog.findViewById(R.id.iv_image_see)).setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                dialog.dismiss();
            }
        });
        // Back, an outside tap or a tap on the image closes the viewer, and with it this screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        // Shown only after both listeners are attached, so every dismissal reaches finish().
        dialog.show();
    }
}
