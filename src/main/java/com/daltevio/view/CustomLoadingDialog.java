package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltevio.R;

/**
 * 加载等待对话框
 * A spinner with an optional tip under it; the tip is hidden when empty.
 */
public class CustomLoadingDialog extends Dialog {

    public CustomLoadingDialog(Context context, String tip) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout draws its own dark box, so the window itself stays see-through.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_loading, null);
        TextView tv_loading_tip = (TextView) view.findViewById(R.id.tv_loading_tip);
        if (TextUtils.isEmpty(tip)) {
            tv_loading_tip.setVisibility(View.GONE);
        } else {
            tv_loading_tip.setText(tip);
        }

        // Back closes it when the caller makes it cancelable; outside taps never do.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    /**
     * Safe to call when the dialog is not showing, or when its screen has already gone (a reply
     * that arrives after the activity closed).
     */
    @Override
    public void dismiss() {
        if (!isShowing())
            return;
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
