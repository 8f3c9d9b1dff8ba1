/*
 * Lays out study packages in a grid in one of two modes, chosen by optionType. In MINE, cells show
 * a single price and an "编辑" button. If the list is not empty and the static
 * StudyPackageMeActivity.hasMore is 0, one extra TP_ADD cell is added at position items.size(),
 * and it opens StudyPackageTotalActivity. In TOTAL, cells show a price range and an "添加" button.
 * Tapping that button opens StudyPackageConfigureActivity with the item and a type extra of 0 for
 * MINE or 1 for TOTAL, and in TOTAL it also finishes the host activity. getTextStyle formats every
 * price line.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.activity.StudyPackageConfigureActivity;
import com.daltevio.activity.StudyPackageMeActivity;
import com.daltevio.activity.StudyPackageTotalActivity;
import com.daltevio.biz.Constants;
import com.daltevio.model.StudyPackageItem;
import com.daltevio.util.DipPixelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudyPackageGVAdapter extends BaseAdapter {


    /** 我的学习包 */
    public static final int MINE = 0;
    /** 全部学习包 */
    public static final int TOTAL = 1;

    /**
     * One process-wide loader is used; displayImage needs the singleton to have been initialised
     * before any cell is bound.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private List<StudyPackageItem> items;
    private LayoutInflater inflater;
    private Context context;
    private final int TP_NORMAL = 0;
    private final int TP_ADD = 1;
    /**
     * Expected to be MINE or TOTAL. Any other value falls back to the plain list size and
     * BaseAdapter's single view type.
     */
    private int optionType;
    /**
     * Set to 240dp converted to pixels in the constructor, and used as the fixed height of every
     * new cell.
     */
    private int itemHeight = 0;

    public StudyPackageGVAdapter(Context context, List<StudyPackageItem> items, int optionType) {
        this.context = context;
        this.items = items;
        this.optionType = optionType;
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = DipPixelUtil.dip2px(context, 240);
    }

    @Override
    public int getCount() {
        switch (this.optionType) {
            case StudyPackageGVAdapter.MINE:
                // With 4 items, a hasMore of 0 gives 5 cells (4 packages plus the add cell), and
                // any other value gives 4. An empty list gives 0 whatever hasMore is, so no add
                // cell appears.
                return items.size() > 0 ? StudyPackageMeActivity.hasMore == 0 ? items.size() + 1 : items.size() : 0;
            case StudyPackageGVAdapter.TOTAL:
                return items.size();
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Only reached for normal cells; the add cell's position, items.size(), would be out of
        // range here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (this.optionType) {
            case StudyPackageGVAdapter.MINE:
                // Position items.size() exists only when getCount added the extra cell, so only
                // that cell becomes TP_ADD.
                type = position == items.size() ? TP_ADD : TP_NORMAL;
                break;
            case StudyPackageGVAdapter.TOTAL:
                type = TP_NORMAL;
                break;
            default:
                // BaseAdapter returns 0 here, which the grid treats the same as TP_NORMAL.
                type = super.getItemViewType(position);
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // The count must cover every value getItemViewType can return; MINE returns 0 or 1, so it
        // needs 2 pools.
        switch (this.optionType) {
            case StudyPackageGVAdapter.MINE:
                return 2;
            case StudyPackageGVAdapter.TOTAL:
                return 1;
        }
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        ViewHolder_Add viewHolder_add = null;
        int type = this.getItemViewType(position);

        if (view == null) {
            switch (type) {
                case TP_NORMAL:
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_study_package, null);
                    viewHolder.iv_package = (ImageView) view.findViewById(R.id.iv_package);
                    viewHolder.tv_money_range = (TextView) view.findViewById(R.id.tv_money_range);
                    viewHolder.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
                    viewHolder.tv_sign_up = (TextView) view.findViewById(R.id.tv_sign_up);
                    viewHolder.tv_package_name = (TextView) view.findViewById(R.id.tv_package_name);
                    view.setTag(viewHolder);
                    break;
                case TP_ADD:
                    viewHolder_add = new ViewHolder_Add();
                    view = inflater.inflate(R.layout.item_study_package_add, null);
                    viewHolder_add.tv_package_add = (TextView) view.findViewById(R.id.tv_package_add);
                    view.setTag(viewHolder_add);
                    break;
            }
            // Applied after the switch because both branches have assigned view by then; recycled
            // cells keep the height they were created with.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
            view.setLayoutParams(params);
        } else {
            switch (type) {
                case TP_NORMAL:
                    viewHolder = (ViewHolder) view.getTag();
                    break;
                case TP_ADD:
                    viewHolder_add = (ViewHolder_Add) view.getTag();
                    break;
            }
        }
        switch (type) {
            case TP_NORMAL:
                final StudyPackageItem item = (StudyPackageItem) this.getItem(position);
                viewHolder.tv_detail.setText(item.getItemDetail());
                viewHolder.tv_package_name.setText(item.getItemName());
                switch (optionType) {
                    case StudyPackageGVAdapter.MINE:
                        // For example, "99" becomes "￥99/元" with length 2, so only "99" gets the
                        // 18dip bold span.
                        String mongey = item.getPackageMoney();
                        viewHolder.tv_money_range.setText(getTextStyle("￥" + mongey + "/元", mongey.length()));
                        viewHolder.tv_sign_up.setText("编辑");
                        break;
                    case StudyPackageGVAdapter.TOTAL:
                        // Bottom 10 and top 50 give "10~50", length 5, and the text "￥10~50/元".
                        String range = item.getMoneyRangeBottom() + "~" + item.getMoneyRangeTop();
                        viewHolder.tv_money_range.setText(getTextStyle("￥" + range + "/元", range.length()));
                        viewHolder.tv_sign_up.setText("添加");
                        break;
                }
                // The listener is replaced on every bind, so a recycled cell opens the item it now
                // shows; item is final so the listener can capture it.
                viewHolder.tv_sign_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (optionType) {
                            case MINE:
                                Intent intent = new Intent(context, StudyPackageConfigureActivity.class);
                                intent.putExtra("package", item);
                                intent.putExtra("type", 0);
                                context.startActivity(intent);
                                break;
                            case TOTAL:
                                // The TOTAL branch casts the context to StudyPackageTotalActivity
                                // to finish it after the start, so this mode must be hosted by
                                // that activity.
                                Intent intenttoeditpage = new Intent(context, StudyPackageConfigureActivity.class);
                                intenttoeditpage.putExtra("package", item);
                                intenttoeditpage.putExtra("type", 1);
                                context.startActivity(intenttoeditpage);
                                ((StudyPackageTotalActivity)context).finish();
                                break;
                        }
                    }
                });
                imageLoader.displayImage(item.getItemUrl(), viewHolder.iv_package, Constants.options);
                break;
            case TP_ADD:
                // The add cell always opens the full package list; no data is passed with it.
                viewHolder_add.tv_package_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudyPackageTotalActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return view;
    }

    private class ViewHolder {
        ImageView iv_package;
        TextView tv_money_range;
        TextView tv_detail;
        TextView tv_sign_up;
        TextView tv_package_name;
    }

    private class ViewHolder_Add {
        TextView tv_package_add;
    }



    /**
     * Expects a one-character prefix followed by length characters of amount, with length + 1 no
     * greater than text.length(). For "￥99/元" with length 2, the spans cover 0–1 (sign), 1–3
     * ("99") and 3–5 ("/元").
     */
    private SpannableString getTextStyle(String text, int length) {
        SpannableString msp = new SpannableString(text);

        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 1, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), length + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The true flag makes the sizes dip values: 14 for the sign and the suffix, 18 for the
        // amount.
        msp.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(18, true), 1, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(14, true), length + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // One orange colour span covers the whole text on top of the style and size spans.
        msp.setSpan(new ForegroundColorSpan(Color.rgb(240, 163, 10)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return msp;
    }
}
