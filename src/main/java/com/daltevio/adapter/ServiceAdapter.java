/*
 * Renders service text as two kinds of rows, both plain TextViews built in code rather than
 * inflated. Items whose type is 0 become numbered titles, and every other type becomes a body
 * paragraph. getItemViewType and getViewTypeCount keep separate recycling pools, so a reused view
 * always holds the holder class its branch expects. The padding is worked out once in the
 * constructor through Adjustment and shared by every row. Every row is disabled, so none of them
 * reacts to taps.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltevio.model.ServiceItem;
import com.daltevio.util.Adjustment;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    /**
     * These constants are also the view-type indices returned to the ListView, so they must stay
     * within 0 to getViewTypeCount() - 1.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_CONTENT = 1;
    private LayoutInflater inflater;
    private Context context;
    private List<ServiceItem> items;
    private Adjustment adjustment;

    private int padding;
    private int textSize;

    public ServiceAdapter(Context context, List<ServiceItem> items, Adjustment adjustment) {
        super();
        this.context = context;
        this.items = items;
        this.adjustment = adjustment;
        inflater = LayoutInflater.from(context);

        // Scales the design values 58 and 56 through Adjustment's width-based sizing; only padding
        // is read later, and the text sizes below are fixed sp values.
        padding = adjustment.calculateCurrentNormalSizeViaWidth(58);
        textSize = adjustment.calculateCurrentNormalSizeViaWidth(56);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position turns off clicks and the pressed highlight on all
        // rows.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        ServiceItem item = (ServiceItem) this.getItem(position);
        // Only type 0 maps to a title; 1, 2 or any other value falls through to content.
        return item.getType() == 0 ? TYPE_TITLE : TYPE_CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        TitleHolder titleHolder = null;
        // The type is decided before any reuse, so the convertView the ListView supplies came from
        // the same pool and its tag has the matching holder class.
        int type = this.getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                if(view == null) {
                    titleHolder = new TitleHolder();
                    TextView tv_title = new TextView(context);
                    tv_title.setTextColor(Color.rgb(0, 0, 0));
                    tv_title.setLineSpacing(0, 1.2f);
                    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    // A title row gets half the padding on its left and right sides, and none on
                    // top or bottom.
                    tv_title.setPadding(padding / 2, 0, padding / 2, 0);
                    titleHolder.tv_title = tv_title;
                    view = titleHolder.tv_title;
                    view.setTag(titleHolder);
                }else {
                    titleHolder = (TitleHolder) view.getTag();
                }
                break;
            case TYPE_CONTENT:
                if(view == null) {
                    viewHolder = new ViewHolder();
                    TextView tv_content = new TextView(context);
                    tv_content.setLineSpacing(0, 1.3f);
                    viewHolder.tv_content = tv_content;
                    view = viewHolder.tv_content;
                    view.setTag(viewHolder);
                }else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                break;
        }
        ServiceItem item = (ServiceItem) this.getItem(position);
        switch (type) {
            case TYPE_TITLE:
                // For example, a title index of 3 with the text "Fees" shows as "3、Fees".
                titleHolder.tv_title.setText(item.getTitleIndex() + "、" + item.getText());
                break;
            case TYPE_CONTENT:
                // A content row at position 0 gets 16sp text and a narrow indent, while later rows
                // get 14sp and the full left padding. With padding = 60, the first row is padded
                // 20/30/20/30 and the others 60/30/30/30. Both branches set size, colour and
                // padding, because a recycled view keeps the values from its last row.
                if(position == 0) {
                    viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    viewHolder.tv_content.setTextColor(Color.rgb(51, 51, 51));
                    viewHolder.tv_content.setPadding(padding / 3, padding / 2, padding / 3, padding / 2);
                } else {
                    viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    viewHolder.tv_content.setTextColor(Color.rgb(51, 51, 51));
                    viewHolder.tv_content.setPadding(padding, padding / 2, padding / 2, padding / 2);
                }
                viewHolder.tv_content.setText(item.getText());
                break;
        }
        return view;
    }



    private class TitleHolder {
        TextView tv_title;
    }

    private class ViewHolder {
        TextView tv_content;
    }



}
