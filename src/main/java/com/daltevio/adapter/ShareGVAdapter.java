/*
 * Fills a grid of share targets and pads the cell count up to a whole number of rows. Cells beyond
 * the real items report TYPE_EMPTY, are disabled, and are drawn as white BorderLineLayout cells
 * that carry no holder. Real items inflate item_share and show an icon above the label, with a
 * text colour and background taken from each ShareItem. The cell height comes from the device
 * width, so the context must be an Activity. The ShareContent is only held here for callers to
 * read through getShareContent.
 */
package com.daltevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.ShareContent;
import com.daltevio.model.ShareItem;
import com.daltevio.util.CommonUtil;
import com.daltevio.widget.BorderLineLayout;

import java.util.List;

public class ShareGVAdapter extends BaseAdapter {

    private Context context;
    private List<ShareItem> shareItems;
    private LayoutInflater inflater;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_EMPTY = 1;

    /**
     * The default of 3 is replaced by numColumns, which must not be zero because getCount takes
     * the count modulo this value.
     */
    private int V_ITEM_NUM = 3;
    private ShareContent shareContent;

    public ShareGVAdapter(Context context, ShareContent shareMessage, List<ShareItem> shareItems, int numColumns) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.shareItems = shareItems;
        this.shareContent = shareMessage;
        V_ITEM_NUM = numColumns;
    }

    @Override
    public int getCount() {
        int size = shareItems.size();
        // With 7 items and 3 columns, 7 % 3 = 1, so the count is 3 * (7 / 3 + 1) = 9, which adds
        // two blank cells. Six items give 6, and an empty list gives 0.
        return size % V_ITEM_NUM == 0 ? shareItems.size() : V_ITEM_NUM * ((size / V_ITEM_NUM) + 1) ;
    }

    @Override
    public Object getItem(int position) {
        // Only valid below shareItems.size(); a padding position would throw
        // IndexOutOfBoundsException.
        return shareItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public boolean isEnabled(int position) {
        // Padding cells are disabled so that taps on them do nothing.
        return position > shareItems.size() - 1 ? false : super.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position > shareItems.size() - 1 ? TYPE_EMPTY : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        int type = this.getItemViewType(position);
        // On a 1080-pixel-wide screen with 3 columns, the height is 1080 / 4.5 = 240 pixels. The
        // cast throws ClassCastException for any context that is not an Activity.
        int item_height = (int) (CommonUtil.getDeviceWidth((Activity)context) / (V_ITEM_NUM + 1.5));

        if (convertView == null) {
            // The height is applied only to newly created cells, so a recycled cell keeps the
            // height it was created with.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, item_height);
            switch (type) {
                case TYPE_NORMAL:
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_share, null);
                    viewHolder.tv_home_style0_1x1 = (TextView) convertView.findViewById(R.id.tv_home_style0_1x1);
                    convertView.setLayoutParams(params);
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_EMPTY:
                    convertView = new BorderLineLayout(context);
                    convertView.setLayoutParams(params);
                    convertView.setBackgroundResource(R.color.rgb_255_255_255);
                    break;
            }
        } else {
            // Empty cells never get a holder, so only normal cells read their tag.
            switch (type) {
                case TYPE_NORMAL:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_NORMAL:
                ShareItem item = shareItems.get(position);
                Drawable tv_drawable =context.getResources().getDrawable(item.getResId());
                // setCompoundDrawables draws using the bounds, so they are set to the drawable's
                // minimum size first.
                tv_drawable.setBounds(0, 0, tv_drawable.getMinimumWidth(), tv_drawable.getMinimumHeight());
                viewHolder.tv_home_style0_1x1.setCompoundDrawables(null, tv_drawable, null, null);
                viewHolder.tv_home_style0_1x1.setText(item.getName());
                viewHolder.tv_home_style0_1x1.setTextColor(context.getResources().getColor(item.getTextColor()));
                // Each bind replaces the background, so a recycled cell does not keep the colour
                // of the item it showed before.
                convertView.setBackgroundResource(item.getBgResId());
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_home_style0_1x1;
    }

}
