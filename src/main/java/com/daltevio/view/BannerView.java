/*
 * Shows a horizontally paged banner of BannerItems with one indicator dot per item, and turns the
 * page by itself every five seconds. notifyBannerData copies the list, binds a new adapter and
 * calls initBannerPoint. That method rebuilds the dots, jumps to item count × 100 and, the first
 * time, starts a background thread. The thread posts the counter what to viewHandler, which moves
 * the pager on the UI thread, then increments what and sleeps. onPageSelected writes manual swipes
 * back into what, and touches pause the thread through isContinue.
 */
package com.daltevio.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltevio.R;
import com.daltevio.adapter.BannerPagerAdapter2;
import com.daltevio.model.BannerItem;
import com.daltevio.util.DipPixelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 无限轮播图控件
 *
 */
public class BannerView extends RelativeLayout {

    private Context context;//上下文
    private List<BannerItem> bannerItems;//轮播实体封装数据
    private ImageView[] imageViews;//点实体
    private ViewPager bannerPager;//轮播容器
    private ViewGroup bannerPoints;//轮播点容器
    private BannerPagerAdapter2 bannerPagerAdapter;//适配器

    /**
     * Cleared by the touch listener while a finger is down or moving, and set again on release, so
     * automatic paging does not fight a drag. It is volatile so the timer thread sees each change.
     */
    private volatile boolean isContinue = true;//是否继续轮播
    /**
     * Keeps notifyBannerData from starting a second timer thread. onDetachedFromWindow sets it
     * back, so the next notify starts a fresh thread.
     */
    private boolean isFirstStart = true;//当前线程是否首次启动
    /** The running timer thread; it ends once this no longer names it. */
    private volatile Thread timerThread;
    /**
     * The next pager position to show. The timer thread reads and increments it, and
     * onPageSelected overwrites it. initBannerPoint replaces the object itself.
     */
    private AtomicInteger what = new AtomicInteger(0);//轮播临时标志

    private final int VIEW_HEIGHT_DEFAULT = 120;

    public BannerView(Context context) {
        super(context);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        context = this.getContext();

        setGravity(Gravity.CENTER);

        bannerPager = new ViewPager(context);

        initPagerView();
        android.widget.RelativeLayout.LayoutParams mViewPagerRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        mViewPagerRLP.addRule(RelativeLayout.ALIGN_TOP);
        // The pager is added first, so the dots and divider lines added after it are drawn on top
        // of it.
        addView(bannerPager, mViewPagerRLP);

        bannerPoints = new LinearLayout(context);
        android.widget.RelativeLayout.LayoutParams mViewGroupRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        mViewGroupRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mViewGroupRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int padding = DipPixelUtil.dip2px(context, 12);
        bannerPoints.setPadding(0, 0, padding, 0);
        addView(bannerPoints, mViewGroupRLP);

        // 加入顶部的分割线
        View lineViewTop = new View(context);
        android.widget.RelativeLayout.LayoutParams mLineTopRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lineViewTop.setBackgroundColor(Color.rgb(228, 228, 228));
        addView(lineViewTop, mLineTopRLP);

        // 加入底部的分割线
        View lineViewBottom = new View(context);
        android.widget.RelativeLayout.LayoutParams mLineBottomRLP = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        mLineBottomRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineViewBottom.setBackgroundColor(Color.rgb(228, 228, 228));
        addView(lineViewBottom, mLineBottomRLP);

        // This must run after addView, because it edits the layout params the pager received
        // there.
        setBannerViewHeight();

        setBackgroundColor(Color.rgb(255, 255, 255));
    }

    /**
     * 添加数据，加载显示图片
     */
    public void notifyBannerData(List<BannerItem> list) {
        if (bannerItems == null) {
            bannerItems = new ArrayList<BannerItem>();
        }
        // Items are copied into this view's own list, so later changes to the caller's list reach
        // the adapter only on the next call.
        bannerItems.clear();

        for (BannerItem item : list) {
            bannerItems.add(item);
        }

        bannerPagerAdapter = new BannerPagerAdapter2(context, bannerItems);
        bannerPager.setAdapter(bannerPagerAdapter);
        bannerPager.setCurrentItem(0);

        initBannerPoint();
    }

    /**
     * 设置高度
     */
    public void setBannerViewHeight() {
        int height = DipPixelUtil.dip2px(context, VIEW_HEIGHT_DEFAULT);

        ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
        params.height = height;
        bannerPager.setLayoutParams(params);
    }


    /**
     * 设置高度
     */
    public void setBannerViewHeight(int height) {
        // The height is given in pixels, as the callers convert it from dp.
        ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
        params.height = height;
        bannerPager.setLayoutParams(params);
    }


    // ---------------------------------------------------------------------

    /**
     * 初始化滑动事件
     */
    private void initPagerView() {
        bannerPager.setOnPageChangeListener(new NavigationPageChangeListener());
        bannerPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        bannerPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move pause the timer; up and any other action, such as cancel, resume
                // it. Returning false leaves the touch to the pager, so swiping still works.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 滑动事件监听类
     */
    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        // 此方法在页面滑动完成后得到调用
        @Override
        public void onPageSelected(int position) {
            // Maps a pager position to a dot index; with 3 items, position 301 gives dot 1.
            // Storing the position in what makes the timer continue from the page the user
            // reached.
            int pos = position % imageViews.length;
            BannerView.this.what.getAndSet(position);
            for (int i = 0; i < imageViews.length; i++) {
                // Each dot is first set focused, then every dot except pos is switched back,
                // leaving exactly one focused.
                imageViews[i].setImageResource(R.drawable.page_indicator_focused);
                if (pos != i) {
                    imageViews[i].setImageResource(R.drawable.page_indicator_unfocused);
                }
            }
        }

        // 在页面正在滑动时，会连续不断的调用这个方法。
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }


    // ---------------------------------------------------------------------
    /**
     * 初始化点
     */
    private void initBannerPoint() {
        if (bannerItems.size() == 0) {
            what = new AtomicInteger(0);
        } else {
            // size × 100 is a multiple of size, so it maps to dot 0, which matches the focused
            // first dot. With 3 items the pager opens at position 300. An empty list starts at 0.
            what = new AtomicInteger(bannerItems.size() * 100);
        }
        bannerPoints.removeAllViews();
        imageViews = new ImageView[bannerItems.size()];
        for (int i = 0; i < bannerItems.size(); i++) {
            ImageView imageView = new ImageView(context);
            int width = DipPixelUtil.dip2px(context, 13);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            int padding = DipPixelUtil.dip2px(context, 3);
            imageView.setPadding(padding, 0, padding, 0);

            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setImageResource(R.drawable.page_indicator_unfocused);
            }

            bannerPoints.addView(imageViews[i]);
        }

        bannerPager.setCurrentItem(what.get());

        // 第一次启动需要开启无限轮播线程
        if (isFirstStart) {
            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends once timerThread is cleared or replaced. While isContinue is
                    // false, no message is posted and the counter stays where it is.
                    while (timerThread == Thread.currentThread()) {
                        if (isContinue) {
                            // The current value is posted first and incremented after. The first
                            // tick re-shows the page set above, and each later tick moves one page
                            // on.
                            viewHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }
            });
            timerThread.start();
            isFirstStart = false;
        }
    }

    /**
     * The timer thread ends when the banner leaves its window, e.g. when its screen is destroyed.
     * The next notifyBannerData starts a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field ends the timer loop after its current sleep. Resetting isFirstStart
        // lets the next notifyBannerData start a new thread.
        timerThread = null;
        isFirstStart = true;
    }

    /**
     * 轮播Handler
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // A no-argument Handler runs on the Looper of the thread that created this view,
                // so the page change happens there. msg.what carries the target position, and any
                // exception is dropped.
                bannerPager.setCurrentItem(msg.what);
            } catch (Exception e) {

            }
        }
    };

    /**
     * 轮播实现
     */
    private void whatOption() {

        // The position moves forward before the 5000 ms pause, so each tick equals one page every
        // five seconds.
        what.incrementAndGet();
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取ViewPager.
     *
     * @return The {@code ViwPager}.
     */
    public ViewPager getBannerPager() {
        return bannerPager;
    }

    /**
     * 获取ViewGroup
     *
     * @return The {@code ViewGroup}.
     */
    public ViewGroup getBannerPoints() {
        return bannerPoints;
    }

}
