/*
 * Feeds a ViewPager that appears to loop without end: with any banners present it reports
 * Integer.MAX_VALUE pages and maps each position back onto the list by remainder. Each page loads
 * its banner image through the shared ImageLoader instance, with a light grey color as the
 * placeholder, failure and empty image. Tapping a banner with a non-empty jump URL opens
 * PublicWebActivity with that URL and the banner name.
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
import com.daltevio.activity.PublicWebActivity;
import com.daltevio.model.BannerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 无限循环的轮播图适配器
 */
public class BannerPagerAdapter2 extends PagerAdapter {

    private List<BannerItem> bannerItems;

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Context context;

    public BannerPagerAdapter2(Context context, List<BannerItem> bannerItems){
        this.context = context;
        this.bannerItems = bannerItems;

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.rgb_242_242_242)
                .showImageOnFail(R.color.rgb_242_242_242)
                .showImageOnLoading(R.color.rgb_242_242_242)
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
        // An empty list gives 0 pages, which also keeps instantiateItem from taking a remainder by
        // zero.
        return bannerItems.size()==0?0:Integer.MAX_VALUE;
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
        // Example: with 3 banners, position 7 maps to banner 1 and position 3 to banner 0. The
        // check below handles a negative position, for which Java's % gives a negative remainder.
        int i = position % bannerItems.size();
        if (i < 0) {
            i = i + bannerItems.size();
        }

        View imageLayout = inflater.inflate(R.layout.item_banner_view, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        // A final copy of i for the listener; the handler reads the banner from the list at tap
        // time.
        final int fPosition = i;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty jump URL makes the tap do nothing.
                if(bannerItems.get(fPosition).getItemBannerJumpUrl().length()!=0) {
                    Intent intent = new Intent(context, PublicWebActivity.class);
                    intent.putExtra("html", bannerItems.get(fPosition).getItemBannerJumpUrl());
                    intent.putExtra("title",bannerItems.get(fPosition).getItemBannerName());
                    context.startActivity(intent);
                }
            }
        });

        // Every page uses the same options, so loading, failure and a missing URL all show the
        // grey color.
        imageLoader.displayImage(bannerItems.get(i).getItemBannerImgUrl(), imageView, options);

        container.addView(imageLayout, 0);
        return imageLayout;
    }
}
