package com.daltevio.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off slide switch: a rounded track with a round thumb that slides to the right when checked.
 * A tap toggles it; disabled it is drawn faded and ignores taps.
 */
public class CheckSwitchButton extends CompoundButton
{
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 30;
    private static final float SLIDE_STEP = 0.2f; // 滑块每帧移动的比例

    private int onColor = Color.rgb(76, 217, 100); // 打开时的底色
    private int offColor = Color.rgb(221, 221, 221); // 关闭时的底色
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Thumb place from 0 (off, left) to 1 (on, right). No initialiser: the super constructor may
     * already have set it through setChecked.
     */
    private float thumbPosition;

    public CheckSwitchButton(Context context)
    {
        super(context);
        init();
    }

    public CheckSwitchButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setClickable(true);
        setFocusable(true);
        thumbPosition = isChecked() ? 1 : 0;
    }

    @Override
    public void setChecked(boolean checked)
    {
        super.setChecked(checked);
        if (getWindowToken() == null)
        {
            // Not on screen yet: no slide, show the state at once.
            thumbPosition = checked ? 1 : 0;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight();
        int height = (int) (HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float target = isChecked() ? 1 : 0;
        if (thumbPosition < target)
        {
            thumbPosition = Math.min(target, thumbPosition + SLIDE_STEP);
        }
        else if (thumbPosition > target)
        {
            thumbPosition = Math.max(target, thumbPosition - SLIDE_STEP);
        }
        int alpha = isEnabled() ? 255 : 100;
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = track.height() / 2;

        paint.setColor((Integer) evaluator.evaluate(thumbPosition, offColor, onColor));
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, radius, radius, paint); // 底

        float cx = track.left + radius + (track.width() - track.height()) * thumbPosition;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, track.centerY(), radius - track.height() / 15, paint); // 滑块

        if (thumbPosition != target)
        {
            invalidate();
        }
    }
}
