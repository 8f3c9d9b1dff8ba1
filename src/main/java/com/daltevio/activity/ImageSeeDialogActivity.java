package com.daltevio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltevio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看：全屏显示 "url" 的图片，可缩放；点击图片、点击外部或返回键关闭
 *
 */
public class ImageSeeDialogActivity extends BaseActivity {

    private PhotoView iv_image_see;//图片查看框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_see);
        iv_image_see = (PhotoView) findViewById(R.id.iv_image_see);

        Window window = getWindow();
        // BaseActivity gives every screen an opaque background; this one floats over the caller.
        window.setBackgroundDrawableResource(R.color.rgb_transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.7f;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        setFinishOnTouchOutside(true);

        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_image_see,
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.icon_pic_load_failure)
                        .showImageOnFail(R.drawable.icon_pic_load_failure)
                        .showImageOnLoading(R.drawable.icon_pic_loading)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(0))
                        .build());

        iv_image_see.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
