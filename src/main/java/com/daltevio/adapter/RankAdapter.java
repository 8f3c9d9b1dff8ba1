/*
 * Feeds a ranking list in which a row's rank is its list position plus one, so the list must
 * arrive already ordered. dataType picks which score each row shows and labels. Only the overall
 * type also shows a detail block with skill, attitude and speed scores. The row of the logged-in
 * coach is marked by comparing each item's coach id with the user id read when the adapter is
 * built. getTextStyle colours the numeric part of the score and comment texts.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.activity.RankActivity;
import com.daltevio.application.InitApplication;
import com.daltevio.model.RankItem;

import java.util.List;

public class RankAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<RankItem> rankItems;
    /**
     * One of the RankActivity TYPE constants, fixed for the adapter's lifetime. It selects both
     * the score shown and whether the detail block appears.
     */
    private int dataType;
    private int  userId;

    public RankAdapter(Context context, List<RankItem> rankItems,int dataType){
        this.context = context;
        this.rankItems = rankItems;
        this.dataType = dataType;
        inflater = LayoutInflater.from(context);
        // Read once here, so a later change of logged-in user is not seen by this adapter.
        // getLoginUser must return a user at construction time.
        userId = InitApplication.getInstance().getLoginUser().getUserId();
    }

    @Override
    public int getCount() {
        return rankItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rankItems.get(position);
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
            convertView = inflater.inflate(R.layout.item_rank, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_rank_num = (TextView) convertView.findViewById(R.id.tv_rank_num);
            holder.tv_overall_points = (TextView) convertView.findViewById(R.id.tv_overall_points);
            holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            holder.tv_skill_points = (TextView) convertView.findViewById(R.id.tv_skill_points);
            holder.tv_attribute_points = (TextView) convertView.findViewById(R.id.tv_attribute_points);
            holder.tv_speed_points = (TextView) convertView.findViewById(R.id.tv_speed_points);
            holder.rl_me = (RelativeLayout)convertView.findViewById(R.id.rl_me);
            holder.rl_details = (RelativeLayout)convertView.findViewById(R.id.rl_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankItem item = (RankItem)getItem(position);
        holder.tv_name.setText(item.getUserName());
        // Ranks are 1-based positions, e.g. the first item shows "1".
        holder.tv_rank_num.setText(position+1+"");
        // Both branches set visibility, so the marker never stays on a recycled row. INVISIBLE
        // keeps the marker's space in the layout.
        if (userId == item.getCoachId()){
            holder.rl_me.setVisibility(View.VISIBLE);
        }  else {
            holder.rl_me.setVisibility(View.INVISIBLE);
        }
        int pointsInt = 0;
        String pointsStr = "";
        switch (dataType){
            case RankActivity.TYPE_OVERALL:
                pointsStr = "综合评价:";
                // The overall total is scaled by 20, e.g. a total of 4 shows as 80. Other types
                // use their points unchanged.
                pointsInt = item.getTotalPoints()*20;
                break;
            case RankActivity.TYPE_SKILL:
                pointsStr = "技术评价:";
                pointsInt = item.getSkillPoints();
                break;
            case RankActivity.TYPE_ATTRIBUTE:
                pointsStr = "态度评价:";
                pointsInt = item.getAttributePoints();
                break;
            case RankActivity.TYPE_SPEED:
                pointsStr = "拿证速度:";
                pointsInt = item.getSpeedPoints();
                break;
        }

        pointsStr = pointsStr + pointsInt;
        String commentStr = "评论数:" + item.getCommentsSum();
        // The blue span covers exactly the trailing digits. For example, "技术评价:87" has length 7,
        // the digits "87" have length 2, so chars 5 to 7 are highlighted.
        holder.tv_overall_points.setText(getTextStyle(pointsStr, pointsStr.length() - (pointsInt + "").length(),  pointsStr.length(), 15, Color.rgb(51, 51, 51)));
        // Index 4 is the length of the "评论数:" prefix, so the count that follows it is highlighted.
        holder.tv_comment_num.setText(getTextStyle(commentStr, 4,  commentStr.length(), 15, Color.rgb(51, 51, 51)));
        switch (dataType){
            case RankActivity.TYPE_OVERALL:
                holder.rl_details.setVisibility(View.VISIBLE);
                String skillPointsStr = item.getSkillPoints() + "";
                String attributePointsStr = item.getAttributePoints() + "";
                String speedPointsStr = item.getSpeedPoints() + "";
                // These getters feed the int pointsInt above, so they are whole numbers, and the
                // parse and round give back the same digits, e.g. 87 becomes 87.0 and then 87.
                skillPointsStr = Math.round(Float.parseFloat(skillPointsStr))+"";
                attributePointsStr = Math.round(Float.parseFloat(attributePointsStr))+"";
                speedPointsStr = Math.round(Float.parseFloat(speedPointsStr))+"";
                holder.tv_skill_points.setText("技术评分:" + skillPointsStr + "分");
                holder.tv_attribute_points.setText("态度评分:" + attributePointsStr + "分");
                holder.tv_speed_points.setText("拿证速度:" + speedPointsStr + "分");
                break;
            default:
                // The detail block is hidden for every type other than overall, including on
                // recycled rows that showed it before.
                holder.rl_details.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }


    private class ViewHolder {
        TextView tv_name;
        TextView tv_rank_num;
        TextView tv_overall_points;
        TextView tv_comment_num;
        TextView tv_skill_points;
        TextView tv_attribute_points;
        TextView tv_speed_points;
        RelativeLayout rl_me;
        RelativeLayout rl_details;
    }

    /**
     * Sets the whole text to 15dip, since the true flag makes the size dip. It then splits the
     * colour into three ranges: sampleColor before stIndex, a fixed blue from stIndex to endIndex,
     * and sampleColor after endIndex. The last range is empty when endIndex equals the text
     * length. Indexes must lie within the text, or setSpan throws.
     */
    private SpannableString getTextStyle(String txt,int stIndex,int endIndex,int txtSize,int sampleColor){
        SpannableString msp = new SpannableString(txt);
        msp.setSpan(new StyleSpan(Typeface.NORMAL),
                0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(txtSize, true),
                0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(sampleColor), 0, stIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(38, 110, 200)), stIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(sampleColor), endIndex, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
