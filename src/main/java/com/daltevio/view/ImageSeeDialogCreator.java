/*
 * A full-screen viewer for one image URL. createDialog inflates a PhotoView and asks the shared
 * ImageLoader to load the URL into it. It then wraps the view in a centered dialog that dims the
 * screen by 0.7 and closes on an outside tap. There are no buttons or listeners.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltevio.R;
import uk.co.senab.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片查看对话框
 *
 */
public class ImageSeeDialogCreator {

    private Dialog dialog;//对话框
    private LayoutInflater inflater;//布局填充器
    private View view;//对话框布局界面
    private PhotoView iv_image_see;//图片查看框
    /**
     * ImageLoader.getInstance returns the library's shared loader, which must be initialised with
     * a configuration before displayImage is used.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 创建对话框，设定dialog特性
     */
    public Dialog createDialog(Context context, String url) {
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_image_see, null);
        iv_image_see = (PhotoView) view.findViewById(R.id.iv_image_see);


        // Loading runs asynchronously. The loading icon shows first, and the failure icon shows
        // for an empty URI or a failed load. Images are cached in memory and on disk, decoded as
        // RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), scaled exactly, and shown with a
        // 0 ms fade.
        imageLoader.displayImage(url, iv_image_see, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_pic_load_failure)
                .showImageOnFail(R.drawable.icon_pic_load_failure)
                .showImageOnLoading(R.drawable.icon_pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .build());


        dialog = new Dialog(context, R.style.Image_see_dialog_theme);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.7f;
        layoutParams.gravity = Gravity.CENTER;

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        return dialog;
    }

}
