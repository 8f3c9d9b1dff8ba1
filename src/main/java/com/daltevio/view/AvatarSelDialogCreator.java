/*
 * Builds a bottom-anchored picture-source dialog and passes its two choices to a listener.
 * createDialog inflates the layout, routes both items to this object's onClick, dims the screen
 * behind by 0.2 and lets an outside tap cancel it. The caller shows and dismisses the returned
 * Dialog, because picking an item does not close it.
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
 * 我的账户头像选择弹出窗口构建者
 *
 */
public class AvatarSelDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private LayoutInflater inflater;//布局填充器
    private View view;//对话框布局界面
    private OnAvatarSelItemListener listener;//点击事件监听器

    /**
     * 创建对话框，设定dialog特性
     */
    public Dialog createDialog(Context context) {
        dialog = new Dialog(context, R.style.Theme_DataSheet);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_picture_select, null);

        view.findViewById(R.id.tv_1).setOnClickListener(this);
        view.findViewById(R.id.tv_2).setOnClickListener(this);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.gravity = Gravity.BOTTOM;

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        return dialog;
    }


    /**
     * 设置监听
     */
    public void setOnAvatarSelItemListener(OnAvatarSelItemListener listener) {
        // The listener is read when a click happens, so it may be set before or after
        // createDialog. With none set, clicks do nothing.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // tv_1 goes to albumSelection and tv_2 to takePhoto; any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_1:
                if (listener != null)
                    listener.albumSelection();
                break;

            case R.id.tv_2:
                if (listener != null)
                    listener.takePhoto();
                break;
        }
    }

    public interface OnAvatarSelItemListener {
        void albumSelection();

        void takePhoto();
    }
}
