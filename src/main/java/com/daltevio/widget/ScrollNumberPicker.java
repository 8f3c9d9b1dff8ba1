package com.daltevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertical wheel of texts. Dragged or flung, it reports each row passing the middle through
 * selecting, and the row it comes to rest on through endSelect.
 */
public class ScrollNumberPicker extends View
{
    private static final int VISIBLE_ITEMS = 5; // 可见行数，中间一行为选中
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int SETTLE_DURATION = 200;

    private ArrayList<String> data = new ArrayList<String>();
    private OnSelectListener onSelectListener;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int itemHeight;
    private int offset; // 第一行到中间一行的滚动距离
    private int current; // 中间一行的下标
    private float lastY;
    private float density;

    public interface OnSelectListener
    {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    public ScrollNumberPicker(Context context)
    {
        super(context);
        init(context);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (ITEM_HEIGHT_DP * density + 0.5f);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.rgb(221, 221, 221));
        linePaint.setStrokeWidth(density);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener)
    {
        this.onSelectListener = onSelectListener;
    }

    /**
     * New rows; the wheel goes back to the first one.
     */
    public void setData(ArrayList<String> data)
    {
        this.data = data == null ? new ArrayList<String>() : data;
        scroller.forceFinished(true);
        current = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Puts the row at index in the middle and reports it through endSelect.
     */
    public void setDefault(int index)
    {
        if (index < 0 || index >= data.size())
        {
            return;
        }
        scroller.forceFinished(true);
        current = index;
        offset = index * itemHeight;
        invalidate();
        if (onSelectListener != null)
        {
            onSelectListener.endSelect(current, data.get(current));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = (int) (200 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (ITEM_HEIGHT_DP * density + 0.5f) * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        int rowsHeight = h - getPaddingTop() - getPaddingBottom();
        if (rowsHeight >= VISIBLE_ITEMS)
        {
            itemHeight = rowsHeight / VISIBLE_ITEMS;
        }
        scroller.forceFinished(true);
        offset = current * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, linePaint);
        for (int i = 0; i < data.size(); i++)
        {
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight; // 与中间行相隔的行数
            if (distance > VISIBLE_ITEMS / 2 + 1)
            {
                continue;
            }
            float scale = Math.max(0, 1 - distance / (VISIBLE_ITEMS / 2 + 1));
            textPaint.setTextSize((14 + 6 * scale) * density);
            textPaint.setColor(distance < 0.5f ? Color.rgb(51, 51, 51) : Color.rgb(153, 153, 153));
            textPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(data.get(i), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (data.isEmpty())
        {
            return false;
        }
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo((int) (offset - (event.getY() - lastY)));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity)
                {
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                    invalidate();
                }
                else
                {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll()
    {
        if (scroller.computeScrollOffset())
        {
            moveTo(scroller.getCurrY());
            if (scroller.isFinished())
            {
                settle();
            }
            else
            {
                invalidate();
            }
        }
    }

    /**
     * Moves to offset y (kept within the rows) and reports a new middle row through selecting.
     */
    private void moveTo(int y)
    {
        offset = Math.max(0, Math.min(y, (data.size() - 1) * itemHeight));
        int index = Math.round(offset / (float) itemHeight);
        if (index != current && index < data.size())
        {
            current = index;
            if (onSelectListener != null)
            {
                onSelectListener.selecting(current, data.get(current));
            }
        }
        invalidate();
    }

    /**
     * Slides the nearest row into the middle; once it is there, reports it through endSelect.
     */
    private void settle()
    {
        int target = current * itemHeight;
        if (offset != target)
        {
            scroller.startScroll(0, offset, 0, target - offset, SETTLE_DURATION);
            invalidate();
        }
        else if (onSelectListener != null && current < data.size())
        {
            onSelectListener.endSelect(current, data.get(current));
        }
    }
}
