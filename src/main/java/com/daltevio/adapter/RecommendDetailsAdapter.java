/*
 * Adapts a list of RecommendItemChild entries, one per rank, to rows showing the rank, the price
 * in 元, a percentage and whether the reward was paid. A null entry renders placeholder dashes and
 * a grey 暂无. Rows recycle through a ViewHolder, and every field, including the text colour, is
 * reset on each call.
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
import com.daltevio.model.RecommendItemChild;

import java.util.List;

/**
 * 推荐详情：前五个学员的报名费、奖励比例和奖励状态。列表中的 null 表示该名次还没有学员。
 */
public class RecommendDetailsAdapter extends BaseAdapter {
    private List<RecommendItemChild> items;
    private LayoutInflater inflater;

    public RecommendDetailsAdapter(Context context, List<RecommendItemChild> items) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_recommend_detail, null);
            holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
            holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The rank comes from the position, not the item: position 2 shows 第3名, even for a null
        // entry.
        holder.tv_index.setText("第" + (position + 1) + "名");
        RecommendItemChild child = (RecommendItemChild) getItem(position);
        if (child == null) {
            holder.tv_price.setText("--");
            holder.tv_percent.setText("--");
            holder.tv_result.setText("暂无");
            // The grey colour must be set here as well, because a recycled row may still carry
            // green or red.
            holder.tv_result.setTextColor(Color.rgb(153, 153, 153));
        } else {
            // For example, price 3000 and percent 5 display as 3000元 and 5%.
            holder.tv_price.setText(child.getPrice() + "元");
            holder.tv_percent.setText(child.getPercent() + "%");
            // Only result 1 counts as rewarded and is shown green; 0 or any other value shows 未奖励
            // in red.
            if (child.getResult() == 1) {
                holder.tv_result.setText("已奖励");
                holder.tv_result.setTextColor(Color.rgb(66, 183, 120));
            } else {
                holder.tv_result.setText("未奖励");
                holder.tv_result.setTextColor(Color.rgb(232, 74, 74));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_index;
        TextView tv_price;
        TextView tv_percent;
        TextView tv_result;
    }
}
