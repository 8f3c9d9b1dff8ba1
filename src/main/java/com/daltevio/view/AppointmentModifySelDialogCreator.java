/*
 * Builds a dialog that sits at the bottom of the screen, with a modify row and a cancel row, and
 * routes their clicks. createDialog inflates the layout, wires both rows to onClick and keeps the
 * dialog in a field that dismissDialog and the cancel row use. The caller shows the dialog. The
 * layout id comes from the constructor, so a subclass reuses all of this with another layout.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltevio.R;

/**
 * 约车安排修改选择弹出窗口构建者
 *
 */
public class AppointmentModifySelDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private LayoutInflater inflater;//布局填充器
    private View view;//对话框布局界面
    private OnSelItemListener listener;//点击事件监听器
    private final int layoutId;//对话框布局：tv_modify 一行与 tv_cancel 一行

    public AppointmentModifySelDialogCreator() {
        this(R.layout.dialog_appointment_modify_sel);
    }

    /**
     * The layout must contain tv_modify and tv_cancel, because createDialog sets listeners on both
     * without a null check.
     */
    protected AppointmentModifySelDialogCreator(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * 创建对话框，设定dialog特性
     */
    public Dialog createDialog(Context context) {
        // The dialog is kept in a field so that dismissDialog can close it later.
        dialog = new Dialog(context, R.style.Theme_DataSheet);
        inflater = LayoutInflater.from(context);
        // Each call inflates a new view and replaces the dialog field, so dismissDialog reaches
        // only the most recent dialog.
        view = inflater.inflate(layoutId, null);

        view.findViewById(R.id.tv_modify).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        Window window = dialog.getWindow();
        // Zero decor padding lets the MATCH_PARENT width reach both edges of the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.2f;
        layoutParams.gravity = Gravity.BOTTOM;

        // Applies the edited attributes to the window before the content is set.
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        return dialog;
    }

    /**
     * 设置监听
     */
    public void setOnSelItemListener(OnSelItemListener listener) {
        this.listener = listener;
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
        // tv_modify calls modify(); tv_cancel closes the dialog. modify() does not close it: the caller does.
        switch (v.getId()) {
            case R.id.tv_modify:
                if (listener != null)
                    listener.modify();
                break;

            case R.id.tv_cancel:
                dismissDialog();
                break;
        }
    }

    public interface OnSelItemListener {
        void modify();
    }
}
