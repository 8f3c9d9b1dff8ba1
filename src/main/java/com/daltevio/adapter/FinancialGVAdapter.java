/*
 * Binds a list of strings to bordered grid cells, giving the first five positions one background
 * colour and every later position another, with one border colour for all.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.widget.BorderLineLayout;

import java.util.List;

public class FinancialGVAdapter extends BaseAdapter {
    private Context        context;
    private List<String>   texts;
    private LayoutInflater inflater;

    /**
     * Type codes for getItemViewType; the split depends only on position, never on the text.
     */
    private final int      TYPE_ONE = 0;
    private final int      TYPE_TWO = 1;

    public FinancialGVAdapter(Context context, List<String> texts) {
        this.context = context;
        this.texts = texts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 4 get TYPE_ONE and 5 onward TYPE_TWO, e.g. position 4 is TYPE_ONE and 5
        // is TYPE_TWO; a list of five or fewer items uses only the first.
        return position < 5 ? TYPE_ONE : TYPE_TWO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final int type = getItemViewType(position);
        if (convertView == null) {
            vh = new ViewHolder();
            // Both types inflate the same layout, so a recycled view of either type fits; the
            // background is reset on every bind below.
            convertView = inflater.inflate(R.layout.item_financial_management_gv_item, null);
            vh.tv_info = (TextView) convertView.findViewById(R.id.tv_item_name);
            vh.bll_container = (BorderLineLayout) convertView.findViewById(R.id.bll_container);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // getItem returns the String itself, so toString yields the text unchanged.
        vh.tv_info.setText(getItem(position).toString());
        vh.bll_container.setLineColor(Color.rgb(85, 85, 85));

        switch (type) {
        case TYPE_ONE:
            vh.bll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_33_41_43));
            break;
        case TYPE_TWO:
            vh.bll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_40_46_58));
            break;
        }
        return convertView;
    }

    private class ViewHolder {
        BorderLineLayout bll_container;
        TextView         tv_info;
    }
}
