/*
 * Shows a bottom-anchored 24-hour time picker for one day and checks the chosen time against a
 * lower bound before reporting it. createDialog stores the context, handler, tag and minTime,
 * seeds the time string from curTime, and keeps it updated from picker changes. When ensure is
 * tapped, onClick parses the string and compares it with minTime. A time that is too early
 * triggers a toast and an error message to the handler. A time that passes goes to the listener,
 * the dialog closes, and the handler receives a start or end message chosen by tag. createDialog
 * must run before any click, because the fields used in onClick are set there.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltevio.R;
import com.daltevio.activity.AppointmentPlanAddActivity;
import com.daltevio.util.TimeUtil;

public class TimeSelDialogCreator implements View.OnClickListener
{
    private Context context; // 上下文对象
    private LayoutInflater inflater; // 布局加载器
    private TimePicker tp_time; // 时间选择
    private TextView tv_ensure; // 确定按钮
    private View view; // 布局
    private Dialog dialog; // 弹出框
    private long minTime; // 最小时间
    private String time; // 获取的时间
    private Handler handler; // 时间 Handler
    /**
     * Compared in onClick with two view ids to decide which handler message to send.
     */
    private int tag; // 触发选择的控件 id

    /*------------------------------------- 自定义事件接口 ----------------------------------------*/
    private OnEnsureListener listener;

    public interface OnEnsureListener
    {
        /**
         * Receives the value parsed from the time string with the yyyy-MM-dd HH:mm pattern.
         */
        void ensure(long time);
    }

    /*-------------------------------------------------------------------------------------------*/

    public Dialog createDialog(Context context,
                               long curTime,
                               long minTime,
                               final String date, Handler handler, int tag)
    {
        this.context = context;
        inflater = LayoutInflater.from(context); // 初始化布局填充对象
        view = inflater.inflate(R.layout.dialog_time_sel, null); // 初始化布局
        this.handler = handler;
        this.tag = tag;
        tv_ensure = (TextView) view.findViewById(R.id.tv_ensure); // 确定按钮
        tp_time = (TimePicker) view.findViewById(R.id.tp_time); // 时间选择
        tv_ensure.setOnClickListener(this);
        this.minTime = minTime;
        // Seeding the string means that tapping ensure without touching the picker still returns
        // curTime to the minute, with curTime's own date.
        time = TimeUtil.longToDate(curTime + "", "yyyy-MM-dd HH:mm");
        tp_time.setIs24HourView(true);
        // The hour and minute are taken by formatting curTime with HH and mm and parsing the
        // result, so a time shown as 09:05 gives 9 and 5.
        tp_time.setCurrentHour(Integer.parseInt(TimeUtil.longToDate(curTime + "", "HH")));  // 设置显示时间
        tp_time.setCurrentMinute(Integer.parseInt(TimeUtil.longToDate(curTime + "", "mm"))); // 设置显示时间
        tp_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute)
            {
                // After any change, the date part comes from the date argument rather than from
                // curTime. The digits are not zero-padded, so 9:05 becomes date + " 9:5". The
                // string is later parsed with yyyy-MM-dd HH:mm, so date must match that date part.
                time = date + " " + hourOfDay + ":" + minute; // 转换时间格式
            }
        });
        dialog = new Dialog(context, R.style.Theme_DataSheet);// 初始化对话框
        Window window = dialog.getWindow(); // 得到对话框
        window.getDecorView().setPadding(0, 0, 0, 0); // 设置边距为0
        WindowManager.LayoutParams lp = window.getAttributes(); // 设置界面参数
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // This dialog uses a 0.2 dim, slightly darker than the other pickers.
        lp.dimAmount = 0.2f;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        return dialog;
    }

    public void setOnEnsureListener(OnEnsureListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_ensure: // 通过 Handler 返回时间
                // Without a listener a tap does nothing: no check is made, no message is sent, and
                // the dialog stays open.
                if (listener != null)
                {
                    long result = TimeUtil.dateToLong(this.time, "yyyy-MM-dd HH:mm");
                    // A time equal to minTime is also rejected; the dialog stays open and the
                    // handler gets TIME_CHANGE_ERRORE.
                    if (result <= minTime)
                    {
                        // The handler passed to createDialog must be non-null, because
                        // obtainMessage is called on it here.
                        COSToast.showNormalToast(context, "结束时间应大于开始时间");
                        Message message = handler.obtainMessage();
                        message.what = AppointmentPlanAddActivity.TIME_CHANGE_ERRORE;
                        message.sendToTarget();
                    }
                    else
                    {
                        // On success the listener is called and the dialog closed before the
                        // handler message: TIME_CHANGE_START for the start field, TIME_CHANGE_END
                        // for the end field; any other tag sends nothing.
                        listener.ensure(result);
                        dialog.dismiss();
                        // These are two separate checks on tag. A tag matching neither id still
                        // gets the listener call and the dismiss, but no handler message.
                        if (tag == R.id.tv_time_practice_start_sel)
                        {
                            Message message = handler.obtainMessage();
                            // The obj field holds a boxed long divided by 1000 with integer
                            // division, so a result of 90999 is sent as 90.
                            message.obj = result / 1000;
                            message.what = AppointmentPlanAddActivity.TIME_CHANGE_START;
                            message.sendToTarget();
                        }
                        if (tag == R.id.tv_time_practice_end_sel)
                        {
                            Message message = handler.obtainMessage();
                            message.obj = result / 1000;
                            message.what = AppointmentPlanAddActivity.TIME_CHANGE_END;
                            message.sendToTarget();
                        }
                    }
                }
                break;
        }
    }
}
