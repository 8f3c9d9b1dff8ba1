/*
 * A confirmation dialog with a title, a message, an ensure button and a cancel button, all built
 * in the constructor. The caller sets an OnEnsureListener and calls showDialog. Ensure calls the
 * listener and then dismisses; cancel only dismisses. Outside taps are ignored, so the buttons (or
 * back) are the way out.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;

/**
 * 自定义取消订单确认弹出窗口，仿原生
 *
 */
public class CancelOrderDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private View view;//对话框布局界面
    private Context context;//上下文环境
    private LayoutInflater inflater;//布局填充器
    private TextView dialog_title;//标题
    private TextView dialog_content;//内容
    private OnEnsureListener onEnsureListener;//确定按钮监听接口

    public void setOnEnsureListener(OnEnsureListener onEnsureListener) {
        this.onEnsureListener = onEnsureListener;
    }

    /**
     * 初始化dialog
     */
    public CancelOrderDialogCreator(Context context, String title, String content) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        dialog = new Dialog(context, R.style.Theme_Sample);

        view = inflater.inflate(R.layout.dialog_theme_2, null);
        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        initDataSet(title, content);
    }

    /**
     * Public, so the same dialog can be reused with new text. It relies on the views that the
     * constructor looked up.
     */
    public void initDataSet(String title, String content) {
        dialog_title.setText(title);
        dialog_content.setText(content);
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

    /**
     * 获取对话框
     */
    public Dialog getDialog() {
        // Gives callers the Dialog itself, for example to attach their own listeners. It is
        // assigned in the constructor and never reassigned.
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ensure:
                // The listener is optional and runs before the dialog closes. Without one, ensure
                // just closes the dialog.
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
