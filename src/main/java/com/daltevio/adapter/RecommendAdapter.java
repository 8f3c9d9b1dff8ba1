/*
 * Feeds a list of recommended people, each row showing a name and phone, signed or unsigned status
 * with a time, and the money earned with a percentage. Every text is built as two lines and styled
 * by getTextStyleOne, which makes the first part large and dark and the rest small and grey. A top
 * marker is shown only for rows whose earned amount is above zero.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.RecommendItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, with no update method here. getCount needs it to be non-null.
     */
    private List<RecommendItem> items;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public RecommendAdapter(Context context,List<RecommendItem> items){
        this.context = context;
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
            convertView = inflater.inflate(R.layout.item_recommend_lv, null);
            holder.tv_phone_no = (TextView) convertView.findViewById(R.id.tv_phone_no);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.iv_top_mark = (ImageView) convertView.findViewById(R.id.iv_top_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendItem item = (RecommendItem)getItem(position);
        // name must not be null, because its length sets where the large style ends.
        String name = item.getUserName();
        String phoneNo = item.getPhoneNo();
        String getMoney = item.getGetMoney() + "元";
        // For example, a 2-char name followed by "\n" and the phone splits at index 2, so only the
        // name is large and dark.
        holder.tv_phone_no.setText(getTextStyleOne(name+"\n"+phoneNo,name.length(),Color.rgb(51,51,51),Color.rgb(123,123,123)));
        // Status 1 means signed. Any other value shows unsigned.
        if (item.getItemStatus()==1){
            // Index 3 covers the three status characters. The newline and the time are drawn small
            // and grey.
            holder.tv_status.setText(getTextStyleOne("已签约"+"\n"+item.getItemTime(),3,Color.rgb(51, 51, 51),Color.rgb(123, 123, 123)));
        }  else {
            holder.tv_status.setText(getTextStyleOne("未签约"+"\n"+item.getItemTime(),3,Color.rgb(51,51,51),Color.rgb(123,123,123)));
        }
        // The split is the length of the amount text with its unit, e.g. "50元" gives 3, so the
        // "\n报名费x…%" line is small and grey.
        holder.tv_money.setText(getTextStyleOne(getMoney+"\n报名费x"+item.getPercent()+"%",getMoney.length(),Color.rgb(51,51,51),Color.rgb(123,123,123)));
        // Both branches set visibility, so a recycled row never keeps another item's marker.
        if (item.getGetMoney() > 0){
            holder.iv_top_mark.setVisibility(View.VISIBLE);
        } else {
            holder.iv_top_mark.setVisibility(View.GONE);
        }

        return convertView;
    }


    private class ViewHolder {
        TextView tv_phone_no;
        TextView tv_status;
        TextView tv_money;
        ImageView iv_top_mark;
    }

    /**
     * lastIndex splits the text into two styles: chars before it get 15dip and sampleColor1, and
     * chars from it to the end get 13dip and sampleColor2. The true flag makes the sizes dip. It
     * must not exceed the text length, or setSpan throws.
     */
    private SpannableString getTextStyleOne(String txt,int lastIndex,int sampleColor1,int sampleColor2){
        SpannableString msp = new SpannableString(txt);
        msp.setSpan(new StyleSpan(Typeface.NORMAL),
                0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(15, true),
                0, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(13, true), lastIndex, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(sampleColor1), 0, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(sampleColor2), lastIndex, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

}
