/*
 * A RelativeLayout that draws a one-pixel line along its right edge and its bottom edge, in a
 * colour that can be changed. The lines are drawn in onDraw, and a ViewGroup draws its children
 * after onDraw, so children can cover the lines.
 */
package com.daltevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BorderLineLayout extends RelativeLayout
{
    private Context context;
    private int lineColor = Color.rgb(228, 228, 228); // 边线颜色

    public BorderLineLayout(Context context)
    {
        super(context);
        this.context = context;
        // ViewGroups skip onDraw by default; without this call the border would never be drawn.
        setWillNotDraw(false);
    }

    public BorderLineLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }

    /**
     * This does not call invalidate, so the new colour only appears on the next redraw.
     */
    public void setLineColor(int lineColor)
    {
        this.lineColor = lineColor;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final int stoke_width = 1; // 画笔宽度
        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(stoke_width);
        // Subtracting the stroke width keeps the right line inside the bounds, at x = width - 1.
        canvas.drawLine(this.getWidth() - stoke_width, 0, this.getWidth() - stoke_width, this.getHeight(), paint); // 右边的竖线
        // The bottom line stops at width - 1, so it meets the right line without going past it.
        canvas.drawLine(0, this.getHeight() - stoke_width, this.getWidth() - stoke_width, this.getHeight() - stoke_width, paint); // 底线
        super.onDraw(canvas);
    }
}
