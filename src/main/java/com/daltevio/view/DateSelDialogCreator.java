/*
 * A bottom-anchored, full-width date picker dialog that reports the chosen date as text.
 * createDialog stores a starting string and tracks the calendar's selected day in time. The ensure
 * button hands time to the listener and closes the dialog.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daltevio.R;

/**
 * 日期选择提示对话框构建者
 *
 */
public class DateSelDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private LayoutInflater inflater;//布局填充器
    private View view;//对话框布局界面
    private Context context;
    private DatePicker tp_time;
    private TextView tv_ensure;
    /**
     * Holds the caller's initial string until the calendar reports a day change, then the
     * year-month-day text built below. Ensure delivers whichever value is current.
     */
    private String time;
    private OnEnsureListener listener;
    private int tag;

    /**
     * 创建对话框，设定dialog特性
     */
    public Dialog createDialog(Context context, String time, int tag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_date_sel, null);

        this.time = time;
        this.tag = tag;
        tv_ensure = (TextView) view.findViewById(R.id.tv_ensure);
        tp_time = (DatePicker) view.findViewById(R.id.tp_time);
        tv_ensure.setOnClickListener(this);

        tp_time.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months start at 0, so 1 is added. Parts are not zero-padded, so
                // month 0 and day 5 give "-1-5" after the year.
                DateSelDialogCreator.this.time = year + "-" + (month + 1) + "-" + dayOfMonth;

            }
        });

        dialog = new Dialog(context, R.style.Theme_DataSheet);
        Window window = dialog.getWindow();
        // Removing the decor padding, together with a MATCH_PARENT width, lets the sheet span the
        // screen edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.2f;
        layoutParams.gravity = Gravity.BOTTOM;

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        return dialog;
    }


    public void setOnEnsureListener(OnEnsureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ensure:
                // Without a listener the button does nothing and the dialog stays open. With one,
                // the listener is called and then the dialog is dismissed.
                if (listener != null) {
                    listener.ensure(time);
                    dialog.dismiss();
                }
                break;
        }
    }

    public interface OnEnsureListener {
        void ensure(String time);
    }
}
