/*
 * Animates a view in or out by changing its bottom margin on every frame and requesting a new
 * layout, so the views below slide with it. The direction is fixed when the object is built, from
 * the view's visibility at that moment, so it should be created right before it starts.
 */
package com.daltevio.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a shut view or shuts an open one by moving its bottom margin. Open: bottomMargin 0 and
 * VISIBLE. Shut: bottomMargin of minus its height and GONE.
 */
public class ExpandAnimation extends Animation {

    private View view;
    private ViewGroup.MarginLayoutParams params;
    private int marginStart;
    private int marginEnd;
    private boolean opening;
    private boolean ended = false;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Any hidden state, INVISIBLE or GONE, counts as shut and is opened.
        opening = view.getVisibility() != View.VISIBLE;
        marginStart = params.bottomMargin;
        if (opening) {
            marginEnd = 0;
            if (marginStart >= 0) {
                // Shut without a negative margin: start from minus the height it will have.
                View parent = (View) view.getParent();
                view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                marginStart = -view.getMeasuredHeight();
                params.bottomMargin = marginStart;
            }
        } else {
            // Uses the laid-out height, so the view must already have been measured and laid out
            // while open.
            marginEnd = -view.getHeight();
        }
        // A GONE view is not drawn, so the animation would never run.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // The margin changes linearly with the interpolated time: going from -200 to 0, time
            // 0.5 gives -100.
            params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            view.requestLayout();
        } else if (!ended) {
            // The final step runs only once, even if applyTransformation is called again at time
            // 1.
            ended = true;
            params.bottomMargin = marginEnd;
            view.requestLayout();
            if (!opening) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
