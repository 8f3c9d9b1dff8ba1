/*
 * Pages through a fixed list of image URLs, one page per URL, and loads each into an ImageView
 * through the supplied ImageLoader, with placeholder, failure and empty images. Tapping an image
 * opens ImageSeeDialogActivity with that page's URL. Each page's key object is its inflated
 * layout, which is how isViewFromObject and destroyItem match pages to views.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltevio.R;
import com.daltevio.activity.ImageSeeDialogActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<String> bannerUrls;

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private Context context;

    public BannerPagerAdapter(Context context, List<String> bannerUrls,ImageLoader imageLoader){
        this.context = context;
        this.bannerUrls = bannerUrls;
        this.imageLoader = imageLoader;

        // Images are cached in memory and on disk, scaled to fit the view exactly, and decoded as
        // RGB_565, which uses two bytes per pixel instead of four for ARGB_8888. A fade of 0 ms
        // shows them at once.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_pic_load_failure)
                .showImageOnFail(R.drawable.icon_pic_load_failure)
                .showImageOnLoading(R.drawable.icon_pic_loading)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bannerUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated against the container so its layout params apply, but not attached; the addView
        // below attaches it.
        View imageLayout = inflater.inflate(R.layout.item_my_card_pic, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_pic);
        imageLoader.displayImage(bannerUrls.get(position), imageView, options);
        imageView.setOnClickListener(new MyClickListener(bannerUrls.get(position)));
        // Index 0 puts the new page first in the container's child order.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    /**
     * Holds one page's URL, so the click opens that page's image rather than whichever page is
     * current.
     */
    private class MyClickListener implements View.OnClickListener {
        private String url;

        public MyClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImageSeeDialogActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
