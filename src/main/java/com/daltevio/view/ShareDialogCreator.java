/*
 * Builds a bottom-anchored share dialog whose grid shows a fixed set of share targets. The
 * constructor does all the work: it inflates the layout, configures the window, and then calls
 * initDataSet, so the dialog can be shown as soon as construction finishes. initDataSet creates
 * the item list and the adapter, and hands item clicks to a ShareViewItemClickListener that
 * receives the same adapter. showDialog and dismissDialog only show and close the dialog that was
 * already built.
 */
package com.daltevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.daltevio.R;
import com.daltevio.adapter.ShareGVAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.listener.ShareViewItemClickListener;
import com.daltevio.model.ShareContent;
import com.daltevio.model.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogCreator implements View.OnClickListener
{
    private Context context; // 上下文对象
    private LayoutInflater inflater; // 布局加载器
    private Dialog dialog; // 弹出框
    private View view; // 布局
    private ShareContent shareContent; // 分享内容
    private GridView gv_share; // 分享视图
    private List<ShareItem> shareItems; // 分享选项
    private ShareGVAdapter shareGVAdapter; // 适配器

    public ShareDialogCreator(Context context, ShareContent shareContent)
    {
        this.context = context;
        this.shareContent = shareContent;
        inflater = LayoutInflater.from(context); // 初始化布局填充对象
        dialog = new Dialog(context, R.style.Theme_DataSheet);// 初始化对话框
        // The view is inflated with no parent and only attached later through setContentView, so
        // the window parameters below decide its size.
        view = inflater.inflate(R.layout.dialog_share, null);
        gv_share = (GridView) view.findViewById(R.id.gv_share);
        // 初始化视图参数
        Window window = dialog.getWindow(); // 得到对话框
        window.getDecorView().setPadding(0, 0, 0, 0); // 设置边距为0
        WindowManager.LayoutParams lp = window.getAttributes(); // 设置界面参数
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.1f;
        lp.gravity = Gravity.BOTTOM; // 视图放在底部
        // Applies full width, content height, a 0.1 dim and bottom gravity to the dialog window.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Runs last because it needs gv_share, which is looked up above.
        initDataSet();
    }

    private void initDataSet()
    {
        shareItems = new ArrayList<>();
        // Each item pairs a Constants key with an icon, a background selector and a text colour.
        // Two items use their own selectors with white text, and the other three share
        // selector_item_master with dark grey text.
        shareItems.add(new ShareItem(Constants.QQ, R.drawable.icon_qq, R.drawable.selector_item_master, R.color.rgb_51_51_51));
        shareItems.add(new ShareItem(Constants.Wechat, R.drawable.icon_wchat, R.drawable.selector_item_share_wchat, R.color.rgb_255_255_255));
        shareItems.add(new ShareItem(Constants.SINA, R.drawable.icon_sina, R.drawable.selector_item_master, R.color.rgb_51_51_51));
        shareItems.add(new ShareItem(Constants.MESSAGE, R.drawable.icon_msg, R.drawable.selector_item_share_msg, R.color.rgb_255_255_255));
        shareItems.add(new ShareItem(Constants.FRIENDS, R.drawable.icon_friend, R.drawable.selector_item_master, R.color.rgb_51_51_51));
        // The adapter receives the share content together with the item list, so the click
        // listener can reach both through the adapter it is given.
        shareGVAdapter = new ShareGVAdapter(context, shareContent, shareItems, 3);
        gv_share.setAdapter(shareGVAdapter);
        gv_share.setOnItemClickListener(new ShareViewItemClickListener(context, shareGVAdapter));
    }

    public void showDialog()
    {
        // The dialog is assigned in the constructor, so these calls act on that single instance;
        // showing or dismissing it again reuses it.
        if (dialog != null)
        {
            dialog.show();
        }
    }

    public void dismissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {

        }
    }
}
