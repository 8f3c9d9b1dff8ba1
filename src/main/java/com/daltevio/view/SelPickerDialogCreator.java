/*
 * Builds a bottom-anchored dialog around a ScrollNumberPicker and hands the chosen row to a
 * listener when the ensure text is tapped. createDialog must run first: it inflates the layout,
 * wires the picker's callbacks to the shared selectedPosition and selectedText fields, and returns
 * the dialog. setPickerData is called after that, because picker is null until createDialog has
 * run. onClick passes the last stored pair to the OnEnsureListener and then closes the dialog.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.widget.ScrollNumberPicker;

import java.util.ArrayList;

public class SelPickerDialogCreator implements View.OnClickListener
{
    // 布局加载器
    private LayoutInflater inflater;
    // 布局
    private View view;
    // 确定
    private TextView tv_ensure;
    // 自定义选择器
    private ScrollNumberPicker picker;
    // 保存选择的数据
    private String selectedText;
    /**
     * Only the picker callbacks change this value; setPickerData sets selectedText but leaves this
     * at its current value.
     */
    private int selectedPosition = 0;
    // 弹出框
    private Dialog dialog;

    /*------------------------------------- 自定义事件接口 ----------------------------------------*/
    private OnEnsureListener listener;

    public interface OnEnsureListener
    {
        /**
         * Receives the stored index and text as they were when ensure was tapped.
         */
        void ensure(int position, String num);
    }

    /*-------------------------------------------------------------------------------------------*/

    public Dialog createDialog(Context context)
    {
        inflater = LayoutInflater.from(context); // 初始化布局填充对象
        view = inflater.inflate(R.layout.dialog_result_select, null); // 初始化布局
        tv_ensure = (TextView) view.findViewById(R.id.tv_ensure); // 确定
        picker = (ScrollNumberPicker) view.findViewById(R.id.select_picker); // 滑动选择器
        tv_ensure.setOnClickListener(this);
        // Both callbacks write the same two fields, so the stored pair follows the row while
        // scrolling as well as when scrolling ends.
        picker.setOnSelectListener(new ScrollNumberPicker.OnSelectListener()
        {
            @Override
            public void endSelect(int id, String text)
            {
                selectedPosition = id;
                selectedText = text;
            }

            @Override
            public void selecting(int id, String text)
            {
                selectedPosition = id;
                selectedText = text;
            }
        });
        dialog = new Dialog(context, R.style.Theme_DataSheet);// 初始化对话框
        Window window = dialog.getWindow(); // 得到对话框
        // The decor view is cleared of padding so that the full width set below reaches the screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0); // 设置边距为0
        WindowManager.LayoutParams lp = window.getAttributes(); // 设置界面参数
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.1f;
        lp.gravity = Gravity.BOTTOM;
        // Applies the edited attributes: full width, content height, a light 0.1 dim and bottom
        // gravity.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        return dialog;
    }

    public void setPickerData(ArrayList<String> cat, int default_position)
    {
        picker.setData(cat);
        // With an empty list no default is applied and selectedText keeps its old value, which is
        // null on first use; otherwise default_position must be a valid index or get throws
        // IndexOutOfBoundsException.
        if (cat.size() > 0)
        {
            picker.setDefault(default_position);
            selectedText = cat.get(default_position);
        }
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
            case R.id.tv_ensure: // 确定事件，返回数据
                // With no listener set, a tap does nothing and the dialog stays open.
                if (listener != null)
                {
                    listener.ensure(selectedPosition, selectedText);
                    dialog.dismiss();
                }
                break;
        }
    }
}
