/*
 * Shows a list of money records where each FinancialManagementItem is either a title row or a
 * content row, chosen by its type field. Title rows are plain TextViews built in code with padding
 * from the Adjustment and cannot be clicked. Content rows inflate a layout and show an avatar
 * loaded through the shared ImageLoader, a remark, a date and a signed amount. getItemViewType
 * drives the holder choice in getView and isEnabled, and declaring two view types keeps a recycled
 * view of one kind from being bound as the other.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.FinancialManagementItem;
import com.daltevio.util.Adjustment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class FinancialManagementAdapter extends BaseAdapter {
    private Context                    context;
    private Adjustment                 adjustment;
    /* 网络相关 */
    private DisplayImageOptions        options;                                // 显示选项
    private LayoutInflater             inflater;
    private ImageLoader                imageLoader;

    /** 数据源 */
    private List<FinancialManagementItem> items;
    /**
     * Item type 0 maps to TYPE_TITLE; any other value gives a content row.
     */
    private final int                TYPE_TITLE    = 0;
    private final int                TYPE_CONTENT  = 1;

    public FinancialManagementAdapter(Context context, List<FinancialManagementItem> items,
            ImageLoader imageLoader, Adjustment adjustment) {
        this.context = context;
        this.items = items;
        this.adjustment = adjustment;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        // The view is cleared before each load so a recycled row does not briefly show the
        // previous avatar; a colour resource shows while loading or for an empty URL, failures
        // show a dedicated drawable, and a zero-length fade makes the image appear at once.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.rgb_242_242_242)
                .showImageOnFail(R.drawable.icon_pic_load_failure).showImageOnLoading(R.color.rgb_242_242_242)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).build();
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

        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows are headers and cannot be clicked.
        return getItemViewType(position) != TYPE_TITLE;
    }

    @Override
    public int getItemViewType(int position) {
        FinancialManagementItem item = (FinancialManagementItem) getItem(position);
        return item.getType() == 0 ? TYPE_TITLE : TYPE_CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        TitleHolder th = null;
        // The tag holds a TitleHolder for title views and a ViewHolder for content views; the
        // casts below rely on the list recycling a view only into a row of the same type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
            case TYPE_TITLE:
                th = new TitleHolder();
                TextView tv_title = new TextView(context);
                tv_title.setTextColor(Color.rgb(51, 51, 51));
                // Left padding is the adjusted size for 38 and top and bottom get half of it, e.g.
                // 40 gives 40, 20, 0, 20, and an odd 41 gives 20 by integer division.
                int padding = adjustment.calculateCurrentNormalSizeViaWidth(38);
                tv_title.setPadding(padding, padding / 2, 0, padding / 2);
                th.tv_title = tv_title;

                // The TextView is the whole row, so the holder's one view is the row itself.
                convertView = th.tv_title;
                convertView.setTag(th);
                break;
            case TYPE_CONTENT:
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_financial_management, null);
                vh.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                vh.tv_amount_status = (TextView) convertView.findViewById(R.id.tv_amount_status);
                convertView.setTag(vh);
                break;
            }
        } else {
            switch (type) {
            case TYPE_TITLE:
                th = (TitleHolder) convertView.getTag();
                break;
            case TYPE_CONTENT:
                vh = (ViewHolder) convertView.getTag();
                break;
            }
        }

        FinancialManagementItem item = (FinancialManagementItem) getItem(position);
        switch (type) {
        case TYPE_TITLE:
            th.tv_title.setText(item.getFormatDate());
            break;
        case TYPE_CONTENT:
            vh.tv_date.setText(item.getFormatDate());
            vh.tv_name.setText(item.getRemark());
            imageLoader.displayImage(item.getAvatarUrl(), vh.iv_avatar, options);
            int amount = item.getAmount();
            // Non-negative amounts get an explicit plus, e.g. 0 shows "+0" and 120 shows "+120";
            // negatives carry their own minus, e.g. -30 shows "-30", in a different colour.
            if (amount >= 0) {
                vh.tv_amount_status.setText("+" + item.getAmount());
                vh.tv_amount_status.setTextColor(Color.rgb(51, 51, 51));
            }else{
                vh.tv_amount_status.setText(item.getAmount()+"");
                vh.tv_amount_status.setTextColor(Color.rgb(255, 45, 45));
            }
            break;
        }
        return convertView;
    }

    private class TitleHolder {
        TextView tv_title;
    }

    private class ViewHolder {
        ImageView iv_avatar;
        TextView  tv_name;
        TextView  tv_date;
        TextView  tv_amount_status;
    }
}
