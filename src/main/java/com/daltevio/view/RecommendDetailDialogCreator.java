/*
 * A centered dialog showing a recommender's name, a reward percentage and up to five referred
 * entries in a list. The constructor builds the window and wires tv_ensure to close it.
 * setViewData fills childList with exactly five slots, binds or refreshes the adapter and styles
 * the title. After that the caller calls showDialog.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.RecommendDetailsAdapter;
import com.daltevio.model.RecommendItem;
import com.daltevio.model.RecommendItemChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐详情
 *
 */
public class RecommendDetailDialogCreator implements View.OnClickListener {

    private Dialog dialog;//对话框
    private View view;//对话框布局界面
    private ListView lv_details;//列表
    private TextView tv_title;//标题
    private Context context;//上下文环境
    private LayoutInflater inflater;//布局填充器
    private RecommendDetailsAdapter adapter;
    /**
     * Refilled in place and never replaced, because the adapter is built on this list object.
     */
    private List<RecommendItemChild> childList = new ArrayList<>();

    public RecommendDetailDialogCreator(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        dialog = new Dialog(context, R.style.Theme_Sample);

        view = inflater.inflate(R.layout.dialog_recommend_detail, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        lv_details = (ListView) view.findViewById(R.id.lv_details);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height both wrap content, so the dialog takes the size of its layout rather
        // than the screen.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.2f;
        layoutParams.gravity = Gravity.CENTER;

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        view.findViewById(R.id.tv_ensure).setOnClickListener(this);
    }

    /**
     * 设置界面数据
     */
    public void setViewData(RecommendItem item) {

        childList.clear();
        List<RecommendItemChild> allList = item.getItemChildList();
        // Pads to exactly five rows. With three children the list is c0, c1, c2, null, null; with
        // seven, only the first five are kept. Null slots are passed to the adapter as they are.
        for (int i = 0; i < 5; i++) {
            if (allList.size() < (i + 1)) {
                childList.add(null);
            } else {
                childList.add(allList.get(i));
            }
        }


        // The adapter is bound once, to childList, which each call refills. Later calls only refresh it.
        if (adapter == null) {
            adapter = new RecommendDetailsAdapter(context, childList);
            lv_details.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // userName must not be null, because its length marks where the large style ends.
        String userName = item.getUserName();
        // For a four-character name, characters 0–3 form the first line, and the newline and
        // following text start at index 4.
        tv_title.setText(getTextStyleOne(userName + "\n前五个学员奖励报名费" + item.getPercent() + "%", userName.length()));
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
            case R.id.tv_ensure:
                dismissDialog();
                break;
        }
    }

    /**
     * Styles text in two ranges split at index: [0, index) at 22 dip in dark gray (51,51,51), and
     * [index, end) at 16 dip in lighter gray (102,102,102). The true flag of AbsoluteSizeSpan
     * makes the sizes dip rather than pixels. index must lie within text, or setSpan throws.
     */
    private SpannableString getTextStyleOne(String text, int index) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(22, true), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(16, true), index, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), index, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
