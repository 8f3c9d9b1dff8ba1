/*
 * Extends the tag row with an optional left icon. The parent fills in the text, colours and
 * selection mark, then this adapter sizes the tag's drawable to a square one text line high and
 * attaches it.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.widget.tagview.Tag;

import java.util.List;

/**
 * 服务标签选择列表：每行一个带图标的标签和选中标记
 */
public class ServiceTagModifyAdapter extends CarOrGroundSelectAdapter {
    private Context context;

    public ServiceTagModifyAdapter(Context context, List<Tag> tags) {
        super(context, tags);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the parent's row, so tv_tag is the same view its holder already filled.
        convertView = super.getView(position, convertView, parent);
        Tag tag = (Tag) getItem(position);
        TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
        // 0 means no icon; a recycled row loses its earlier icon.
        Drawable left = null;
        if (tag.getLeftDrawableResId() != 0) {
            left = context.getResources().getDrawable(tag.getLeftDrawableResId());
            // The icon is a square one text line high: a line height of 48 px gives a 48 × 48
            // icon.
            left.setBounds(0, 0, tv_tag.getLineHeight(), tv_tag.getLineHeight());
        }
        tv_tag.setCompoundDrawables(left, null, null, null);
        return convertView;
    }
}
