/*
 * Binds point records into item_my_points rows. Each row shows time, content, three scores
 * rendered as styled label-plus-score strings, and an optional reply block. The itemType fixed at
 * construction selects the mode. The reply button is visible only when itemType is
 * MyPointsActivity.TYPE_OTHER and the evaluation is empty; tapping it hands the row position to
 * the activity's showReplyLayout. A non-empty evaluation is shown as a generated TextView inside
 * ll_container. The context must be a MyPointsActivity because the constructor casts it.
 */
package com.daltevio.adapter;

import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.activity.MyPointsActivity;
import com.daltevio.model.MyPointsItem;
import com.daltevio.util.DipPixelUtil;

import java.util.List;

public class MyPointsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Same object as context; receives reply taps.
     */
    private MyPointsActivity activity;
    private List<MyPointsItem> items;
    /**
     * Fixed for the adapter's lifetime and compared only against MyPointsActivity.TYPE_OTHER.
     */
    private int itemType;

    public MyPointsAdapter(Context context, List<MyPointsItem> items, int itemType) {
        this.context = context;
        this.items = items;
        this.itemType = itemType;
        // Throws ClassCastException unless the context is a MyPointsActivity.
        activity = (MyPointsActivity) context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_my_points, null);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_skill_points = (TextView) view.findViewById(R.id.tv_skill_points);
            holder.tv_attribute_points = (TextView) view.findViewById(R.id.tv_attribute_points);
            holder.tv_speed_points = (TextView) view.findViewById(R.id.tv_speed_points);
            holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyPointsItem item = (MyPointsItem) getItem(position);
        // The reply button appears only in TYPE_OTHER mode for a record with no evaluation yet.
        // INVISIBLE keeps its space in the layout. The evaluation must not be null, since equals
        // is called on it.
        if (itemType == MyPointsActivity.TYPE_OTHER) {
            if (item.getEvaluation().equals("")) {
                holder.tv_reply.setVisibility(View.VISIBLE);
            } else {
                holder.tv_reply.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.tv_reply.setVisibility(View.INVISIBLE);
        }

        // Set on every bind, even while the button is hidden, so a recycled row always reports its
        // current position.
        holder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showReplyLayout(position);
            }
        });

        holder.tv_time.setText(item.getTime());
        holder.tv_content.setText(item.getContent());
        // A recycled row may still hold the reply TextView of its previous item, so the container
        // is emptied first; otherwise replies would pile up.
        holder.ll_container.removeAllViews();
        if (!item.getEvaluation().equals("")) {
            holder.ll_container.setVisibility(View.VISIBLE);
            TextView tv_reply = new TextView(context);
            // Padding of 6 dp, converted to pixels, goes on top only and separates the reply from
            // the content above.
            int padding = DipPixelUtil.dip2px(context, 6);
            tv_reply.setPadding(0, padding, 0, 0);
            // Colour start 4 covers indices 0 to 3, the four characters before the full-width
            // colon of the prefix.
            SpannableString replyContent = getTextStyleTwo("教练回复：" + item.getEvaluation(), 4);
            tv_reply.setText(replyContent);
            holder.ll_container.addView(tv_reply);
        } else {
            holder.ll_container.setVisibility(View.GONE);
        }
        // Appending "" turns each numeric score into its decimal string.
        String skill = item.getSkillPoints() + "";
        String attribute = item.getAttributePoints() + "";
        String speed = item.getSpeedPoints() + "";
        // Each label is five characters, four plus an ASCII colon, so the score digits begin at
        // index 5 and the colour span begins at index 6.
        holder.tv_skill_points.setText(getTextStyleOne("技术评分:" + skill + "分", 5, 6));
        holder.tv_attribute_points.setText(getTextStyleOne("态度评分:" + attribute + "分", 5, 6));
        holder.tv_speed_points.setText(getTextStyleOne("拿证速度:" + speed + "分", 5, 6));
        return view;
    }

    private class ViewHolder {
        LinearLayout ll_container;
        TextView tv_time;
        TextView tv_reply;
        TextView tv_content;
        TextView tv_skill_points, tv_attribute_points, tv_speed_points;
    }

    /**
     * Sets normal style and 14 dip size over the whole string, then dark grey from colorStart to
     * the end. For a score of 8 the text is 7 characters long and the grey covers index 6 alone.
     * Text outside the spans keeps the TextView's own colour.
     */
    private SpannableString getTextStyleOne(String str, int boldStart, int colorStart) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置普通字体
        msp.setSpan(new AbsoluteSizeSpan(14, true), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
        msp.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), colorStart, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置第二段字体颜色
        return msp;
    }

    /**
     * Normal style at 14 dip throughout, orange on indices 0 up to colorStart; the rest keeps the
     * TextView's default colour. The true flag makes each size a dip value.
     */
    private SpannableString getTextStyleTwo(String str, int colorStart) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置普通字体
        msp.setSpan(new AbsoluteSizeSpan(14, true), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
        msp.setSpan(new ForegroundColorSpan(Color.rgb(249, 121, 86)), 0, colorStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置第一段字体颜色
        return msp;
    }

}
