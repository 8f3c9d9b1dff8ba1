/*
 * Binds MainItem entries to tiles that show an icon, a label and, when there are new entries, a
 * count badge. Each tile's container is given the fixed height passed to the constructor.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.MainItem;

import java.util.List;

public class MasterAdapter extends BaseAdapter {
    private Context              context;
    private LayoutInflater       inflater;
    /** 数据源 */
    private List<MainItem>       mainItems;
    /**
     * Pixel height given to every tile's container when it is first inflated.
     */
    private int                  height;

    public MasterAdapter(Context context, int height, List<MainItem> mainItems) {
        this.context = context;
        this.mainItems = mainItems;
        this.height = height;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mainItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mainItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // The params are applied only when a view is inflated; recycled views keep the height
            // they got then, and the height field is read nowhere else.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_main_theme1, null);
            vh.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            vh.tv_notice_mark = (TextView) convertView.findViewById(R.id.tv_notice_mark);
            vh.rl_container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
            vh.tv_item_image = (ImageView) convertView.findViewById(R.id.tv_item_image);
            vh.rl_container.setLayoutParams(layoutParams);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MainItem mi = (MainItem) getItem(position);
        // The icon is loaded again from the item's resource id on every bind.
        Drawable drawable = context.getResources().getDrawable(mi.getResId());
        // Bounds are set to the drawable's minimum size before it becomes the ImageView's
        // background.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // A count above zero shows the badge with that number, e.g. 3 shows "3"; zero or a
        // negative count hides it, which also clears a badge left on a recycled tile.
        if (mi.getNewNum() > 0) {
            vh.tv_notice_mark.setVisibility(View.VISIBLE);
            vh.tv_notice_mark.setText(mi.getNewNum() + "");
        } else {
            vh.tv_notice_mark.setVisibility(View.GONE);
        }
        vh.tv_item_name.setText(mi.getText());
        // The icon goes in as the ImageView's background, not as its image content.
        vh.tv_item_image.setBackgroundDrawable(drawable);
        return convertView;
    }

    private class ViewHolder {
        TextView       tv_notice_mark;
        TextView       tv_item_name;
        RelativeLayout rl_container;
        ImageView      tv_item_image;
    }
}
