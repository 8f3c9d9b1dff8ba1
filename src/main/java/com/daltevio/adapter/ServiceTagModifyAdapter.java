package com.daltevio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
 * 服务标签选择列表：每行一个带图标的标签和选中标记
 */
public class ServiceTagModifyAdapter extends BaseAdapter {
    private Context        context;
    private List<Tag>      tags;
    private LayoutInflater inflater;

    public ServiceTagModifyAdapter(Context context, List<Tag> tags) {
        this.context = context;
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
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_service_tag_modify, null);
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
        // 0 means no icon; a recycled row loses its earlier icon.
        Drawable left = null;
        if (tag.getLeftDrawableResId() != 0) {
            left = context.getResources().getDrawable(tag.getLeftDrawableResId());
            left.setBounds(0, 0, vh.tv_tag.getLineHeight(), vh.tv_tag.getLineHeight());
        }
        vh.tv_tag.setCompoundDrawables(left, null, null, null);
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
