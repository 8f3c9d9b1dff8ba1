/*
 * Binds MenuItem entries to menu rows with a text label, an optional left icon, an optional next
 * arrow, an optional mark and an optional separator line. Every visibility is set on each bind, in
 * both branches, so recycled rows carry nothing over from their previous item.
 */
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
import com.daltevio.model.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private List<MenuItem>       menuItems;
    private Context              context;
    private LayoutInflater       inflater;

    public MenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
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
            convertView = inflater.inflate(R.layout.item_menu, null);
            vh.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
            vh.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
            vh.iv_menu_next = (ImageView) convertView.findViewById(R.id.iv_menu_next);
            vh.iv_menu_mark = (ImageView) convertView.findViewById(R.id.iv_menu_mark);

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MenuItem mi = (MenuItem) getItem(position);
        // The mark follows isMark on each bind: true shows it, false removes it with GONE.
        if(mi.isMark()){
            vh.iv_menu_mark.setVisibility(View.VISIBLE);
        }else{
            vh.iv_menu_mark.setVisibility(View.GONE);
        }
        // A resource id of 0 means no icon: any icon left on a recycled row is cleared and the
        // arrow follows isNext, removed with GONE when false.
        if (mi.getResId() == 0) {
            vh.tv_menu.setCompoundDrawables(null, null, null, null);
            if (mi.isNext()) {
                vh.iv_menu_next.setVisibility(View.VISIBLE);
            } else {
                vh.iv_menu_next.setVisibility(View.GONE);
            }
        } else {
            // 这一步必须要做,否则不会显示.
            Drawable drawable_icon = context.getResources().getDrawable(mi.getResId());
            drawable_icon.setBounds(0, 0, drawable_icon.getMinimumWidth(), drawable_icon.getMinimumHeight());
            // With an icon the arrow is only made INVISIBLE, keeping its space, whereas rows
            // without an icon remove it with GONE; both paths set the same left icon.
            if(mi.isNext()){
                vh.iv_menu_next.setVisibility(View.VISIBLE);
                vh.tv_menu.setCompoundDrawables(drawable_icon, null, null, null);
            }else{
                vh.iv_menu_next.setVisibility(View.INVISIBLE);
                vh.tv_menu.setCompoundDrawables(drawable_icon, null, null, null);
            }
            
        }
        vh.tv_menu.setText(mi.getText());
        // isSeparate alone decides the divider line, independent of the icon and arrow.
        if (mi.isSeparate()) {
            vh.iv_line.setVisibility(View.VISIBLE);
        } else {
            vh.iv_line.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Child views looked up once per inflated row and kept in its tag.
     */
    private class ViewHolder {
        TextView  tv_menu;
        ImageView iv_menu_next;
        ImageView iv_line;
        ImageView iv_menu_mark;
    }
}
