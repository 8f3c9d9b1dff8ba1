/*
 * Update prompt that only its two buttons can leave. The constructor builds the dialog and sets
 * the title and content once. The buttons call ensure or cancel on a single OnEnsureListener, and
 * closing is left to the caller through dismissDialog.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;

/**
 * 新版本强制更新提示对话框
 *
 */
public class CheekUpdateDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private View view;//对话框布局界面
    private LayoutInflater inflater;//布局填充器
    private TextView dialog_title;//标题
    private TextView dialog_content;//内容
    private OnEnsureListener onEnsureListener;//按钮监听接口

    /**
     * 初始化dialog
     */
    public CheekUpdateDialogCreator(Context context, String title, String content) {
        // The dialog is built once here, so dismissDialog is safe even if it was never shown.
        inflater = LayoutInflater.from(context);

        dialog = new Dialog(context, R.style.Theme_Sample);

        view = inflater.inflate(R.layout.dialog_cheek_update, null);
        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        view.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        // A forced update: neither Back nor an outside tap closes it, only the two buttons decide.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        // The texts are fixed here and there is no setter, so new text needs a new instance.
        dialog_title.setText(title);
        dialog_content.setText(content);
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
        // Neither button closes the dialog here: ensure leaves it up while the download runs,
        // and the caller dismisses it after cancel.
        switch (v.getId()) {
            // With no listener, both buttons do nothing, and since Back and outside taps are off,
            // the dialog cannot be left; set the listener before showDialog.
            case R.id.dialog_ensure:
                if (onEnsureListener != null)
                    onEnsureListener.ensure();
                break;
            case R.id.dialog_cancel:
                if (onEnsureListener != null)
                    onEnsureListener.cancel();
                break;
        }
    }

    /*****************************************************************************
     * 按钮监听接口
     ***************************/
    public interface OnEnsureListener {
        void ensure();

        void cancel();
    }
}
