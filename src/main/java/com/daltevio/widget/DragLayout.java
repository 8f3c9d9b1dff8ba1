package com.daltevio.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side drawer with two children: the menu (first) and the main content (second). Dragging the
 * main content to the right, or open(), slides it aside by the menu's width and shows the menu.
 */
public class DragLayout extends FrameLayout
{
    public enum Status
    {
        Drag, Open, Close
    }

    public interface DragListener
    {
        void onOpen();

        void onClose();

        /**
         * @param percent 0 when closed up to 1 when open
         */
        void onDrag(float percent);
    }

    private ViewDragHelper dragHelper;
    private View menuView;
    private View mainView;
    private int range; // 主界面可滑动的距离，即菜单宽度
    private int mainLeft; // 主界面当前偏移
    private Status status = Status.Close;
    private DragListener dragListener;

    public DragLayout(Context context)
    {
        super(context);
        init();
    }

    public DragLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback()
        {
            @Override
            public boolean tryCaptureView(View child, int pointerId)
            {
                return child == mainView;
            }

            @Override
            public int getViewHorizontalDragRange(View child)
            {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx)
            {
                return Math.max(getPaddingLeft(), Math.min(left, getPaddingLeft() + range));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
            {
                mainLeft = left - getPaddingLeft();
                dispatchDragEvent();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel)
            {
                // A fling decides; without one, the nearer end.
                boolean open = xvel > 0 || (xvel == 0 && mainLeft > range / 2);
                dragHelper.settleCapturedViewAt(getPaddingLeft() + (open ? range : 0), releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(DragLayout.this);
            }
        });
    }

    public void setDragListener(DragListener dragListener)
    {
        this.dragListener = dragListener;
    }

    public Status getStatus()
    {
        return status;
    }

    public void open()
    {
        if (mainView != null && dragHelper.smoothSlideViewTo(mainView, getPaddingLeft() + range, mainView.getTop()))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void close()
    {
        if (mainView != null && dragHelper.smoothSlideViewTo(mainView, getPaddingLeft(), mainView.getTop()))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void dispatchDragEvent()
    {
        Status lastStatus = status;
        if (mainLeft <= 0)
        {
            status = Status.Close;
        }
        else if (mainLeft >= range)
        {
            status = Status.Open;
        }
        else
        {
            status = Status.Drag;
        }
        if (dragListener == null)
        {
            return;
        }
        dragListener.onDrag(range == 0 ? 0 : mainLeft / (float) range);
        if (status != lastStatus)
        {
            if (status == Status.Open)
            {
                dragListener.onOpen();
            }
            else if (status == Status.Close)
            {
                dragListener.onClose();
            }
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        menuView = getChildAt(0);
        mainView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (menuView == null || mainView == null)
        {
            return;
        }
        range = menuView.getWidth();
        // A new layout puts the main view back at the left edge: keep it where it was dragged to.
        mainLeft = status == Status.Open ? range : Math.min(mainLeft, range);
        mainView.offsetLeftAndRight(mainLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll()
    {
        if (dragHelper.continueSettling(true))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
