/*
 * Adapts a list of Tag objects to rows showing the tag's title, colours and background, plus an on
 * or off selection mark. Rows are recycled through a ViewHolder stored in the row's tag, so every
 * field must be set on each getView call.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.widget.tagview.Tag;

import java.util.List;

/**
 * 车型、场地选择列表：每行一个标签和选中标记
 */
public class CarOrGroundSelectAdapter extends BaseAdapter {
    private List<Tag>      tags;
    private LayoutInflater inflater;

    public CarOrGroundSelectAdapter(Context context, List<Tag> tags) {
        // The list is kept by reference: callers that change a tag's checked state or the list
        // itself must call notifyDataSetChanged to redraw.
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item clicks must be matched by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_car_or_ground_select, null);
            vh.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            vh.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Tag tag = tags.get(position);
        vh.tv_tag.setText(tag.getTitle());
        // The tag holds a colour value, not a resource id.
        vh.tv_tag.setTextColor(tag.getTextColorResId());
        vh.tv_tag.setBackgroundResource(tag.getBackgroundResId());
        // Both branches set the image, so a recycled row never keeps the previous row's mark.
        if (tag.isChecked()) {
            vh.iv_sel.setImageResource(R.drawable.icon_sel_bg_on);
        } else {
            vh.iv_sel.setImageResource(R.drawable.icon_sel_bg_off);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView  tv_tag;
        ImageView iv_sel;
    }
}
