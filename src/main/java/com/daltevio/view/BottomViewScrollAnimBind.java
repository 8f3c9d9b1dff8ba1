/*
 * Hides and shows a bottom view by animating its translationY in response to scroll events from a
 * list or a ScrollView. Each attach method turns its widget's callbacks into calls to scrollUp or
 * scrollDown. Those two share the hidden flag, so the animation runs once per change while the
 * listener hears every event. Both attach methods replace the widget's single listener, and the
 * listener passed in must not be null.
 */
package com.daltevio.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.melnykov.fab.ObservableScrollView;
import com.melnykov.fab.ScrollDirectionListener;

/**
 * 底部栏随滚动隐藏/显示
 * Slides a bottom bar out of sight while the content scrolls up (the user reads further down) and
 * back in when it scrolls down. After moving the bar, the direction is passed on to the listener.
 */
public class BottomViewScrollAnimBind {

    private static final int ANIM_DURATION = 200;//动画时长，毫秒

    private View bottomView;//底部栏
    private boolean hidden = false;//底部栏是否已隐藏

    public BottomViewScrollAnimBind(Activity activity, View bottomView) {
        this.bottomView = bottomView;
    }

    /**
     * Takes the list's scroll listener slot.
     */
    public void attachToListView(AbsListView listView, final ScrollDirectionListener listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean started = false;
            private int lastFirstItem;
            private int lastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getChildCount() == 0)
                    return;
                int top = view.getChildAt(0).getTop();
                // The first report only sets the starting point.
                if (started) {
                    // Example: the last report had item 3 at top -10 and this one has item 3 at
                    // top -20, so the content moved up and the bar hides. An equal item and top
                    // report nothing.
                    if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop)) {
                        scrollUp(listener);
                    } else if (firstVisibleItem < lastFirstItem || top > lastTop) {
                        scrollDown(listener);
                    }
                }
                started = true;
                lastFirstItem = firstVisibleItem;
                lastTop = top;
            }
        });
    }

    public void attachToScrollView(ObservableScrollView scrollView, final ScrollDirectionListener listener) {
        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // t is the new vertical scroll offset; a growing offset means the content moved
                // up.
                if (t > oldt) {
                    scrollUp(listener);
                } else if (t < oldt) {
                    scrollDown(listener);
                }
            }
        });
    }

    private void scrollUp(ScrollDirectionListener listener) {
        if (!hidden) {
            hidden = true;
            // Moved down by its own height plus its bottom margin, so it leaves the screen fully.
            int distance = bottomView.getHeight();
            ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams)
                distance += ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
            // Example: a height of 56 px and a bottomMargin of 8 give 64 px. ViewPropertyAnimator
            // starts by itself, so no start() call is needed.
            bottomView.animate().translationY(distance).setDuration(ANIM_DURATION);
        }
        listener.onScrollUp();
    }

    private void scrollDown(ScrollDirectionListener listener) {
        if (hidden) {
            hidden = false;
            // 0 returns the view to its laid-out position.
            bottomView.animate().translationY(0).setDuration(ANIM_DURATION);
        }
        listener.onScrollDown();
    }

}
