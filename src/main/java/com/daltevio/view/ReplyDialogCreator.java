package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.daltevio.R;

/**
 * 教练回复输入弹出窗口
 *
 */
public class ReplyDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private View view;//对话框布局界面
    private LayoutInflater inflater;//布局填充器
    private EditText et_reply;//回复内容
    private OnSendListener onSendListener;//发送按钮监听接口

    /**
     * The dialog is built once and reused; the text stays until emptyEditText is called.
     */
    public ReplyDialogCreator(Context context) {
        inflater = LayoutInflater.from(context);

        dialog = new Dialog(context, R.style.Theme_DataSheet);

        view = inflater.inflate(R.layout.dialog_reply, null);
        et_reply = (EditText) view.findViewById(R.id.et_reply);
        view.findViewById(R.id.tv_send).setOnClickListener(this);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The keyboard comes up with the dialog and pushes it above itself.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.1f;
        layoutParams.gravity = Gravity.BOTTOM;

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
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
     * 清空输入框
     */
    public void emptyEditText() {
        et_reply.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Send does not close the dialog: the caller rejects blank text and keeps it open,
            // and closes it itself once the reply is posted.
            case R.id.tv_send:
                if (onSendListener != null)
                    onSendListener.onSend(et_reply.getText().toString().trim());
                break;
        }
    }

    /*****************************************************************************
     * 发送按钮监听接口
     ***************************/
    public interface OnSendListener {
        void onSend(String content);
    }
}
