/*
 * Adapts a list of SelPickerItem to rows that show only the item's name, recycling rows through a
 * ViewHolder kept in each row's tag.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.SelPickerItem;

import java.util.List;

/**
 * 弹出框中的选择列表，每行显示一个选项名
 */
public class ClassChangeAdapter extends BaseAdapter {
    private List<SelPickerItem> items;
    private LayoutInflater      inflater;

    public ClassChangeAdapter(Context context, List<SelPickerItem> items) {
        // Held by reference, not copied, so changes to the list need notifyDataSetChanged.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so listeners should use the position to find the item through
        // getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflated with a null parent, so the layout's root layout_ attributes are not applied
            // as LayoutParams.
            convertView = inflater.inflate(R.layout.item_class_change, null);
            vh.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tv_item_name.setText(items.get(position).getItemName());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_item_name;
    }
}
