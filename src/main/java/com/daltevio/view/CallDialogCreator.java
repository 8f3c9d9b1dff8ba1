/*
 * Confirmation dialog for calling a student. The constructor builds the dialog and finds the name
 * and phone views once. initDataSet fills those views, and showDialog and dismissDialog act on the
 * same dialog. onClick sends the two buttons to the ensure listener and to dismissDialog.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.AppointmentStudentInfo;

/**
 * 拨打学员电话确认弹出窗口
 *
 */
public class CallDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private View view;//对话框布局界面
    private LayoutInflater inflater;//布局填充器
    private TextView tv_name;//学员姓名
    private TextView tv_phone;//学员电话
    private OnEnsureListener onEnsureListener;//确定按钮监听接口

    /**
     * 初始化dialog
     */
    public CallDialogCreator(Context context) {
        // The dialog is built once here. initDataSet replaces the student before each show.
        inflater = LayoutInflater.from(context);

        dialog = new Dialog(context, R.style.Theme_Sample);

        view = inflater.inflate(R.layout.dialog_call, null);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        view.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        // Outside taps do not close the dialog, but Back still cancels it because setCancelable
        // keeps its default; cancelling that way calls no listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
    }

    public void initDataSet(AppointmentStudentInfo studentInfo) {
        // studentInfo must not be null. The texts stay until the next call, so showing the dialog
        // again without a new initDataSet shows the previous student.
        tv_name.setText(studentInfo.getName());
        tv_phone.setText(studentInfo.getPhone());
    }

    public void setOnEnsureListener(OnEnsureListener onEnsureListener) {
        this.onEnsureListener = onEnsureListener;
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        if (dialog != null)
            dialog.show();
    }

    /**
     * 消失对话框
     */
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ensure runs the listener first and then closes. Cancel closes without calling
            // anything.
            case R.id.dialog_ensure:
                // With no listener set, ensure only closes the dialog.
                if (onEnsureListener != null)
                    onEnsureListener.ensure();
                dismissDialog();
                break;
            case R.id.dialog_cancel:
                dismissDialog();
                break;
        }
    }

    /*****************************************************************************
     * 确定按钮监听接口
     ***************************/
    public interface OnEnsureListener {
        void ensure();
    }
}
