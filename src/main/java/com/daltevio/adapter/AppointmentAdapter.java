/*
 * Fills a list of appointment time slots. Each row shows the time, a status that can be tapped, a
 * booked/maximum count and an expandable area listing the booked students. Rows reuse a ViewHolder
 * kept in the view's tag, and the details area is emptied and rebuilt on every bind. Status taps
 * are handed to the owning AppointmentActivity, which the constructor requires the Context to be,
 * and phone taps open one shared call dialog that dials the chosen student. Whether the details
 * area shows depends on each item's open flag, so expanding a row means changing the item and
 * rebinding.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.activity.AppointmentActivity;
import com.daltevio.model.AppointmentItem;
import com.daltevio.model.AppointmentStudentInfo;
import com.daltevio.util.Adjustment;
import com.daltevio.util.DipPixelUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.CallDialogCreator;

import java.util.List;

/**
 * Describe: 我的预约
 */
public class AppointmentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Adjustment adjustment;

    private List<AppointmentItem> appointmentItems;

    /**
     * The same object as context, cast; any other Context type makes the constructor throw
     * ClassCastException.
     */
    private AppointmentActivity activity;

    /**
     * Created on the first phone tap and shared by every row.
     */
    private CallDialogCreator creator;

    public AppointmentAdapter(Context context,Adjustment adjustment,
                              List<AppointmentItem> appointmentItems) {
        this.context = context;
        this.adjustment = adjustment;

        this.appointmentItems = appointmentItems;

        inflater = LayoutInflater.from(context);
        activity = (AppointmentActivity) context;
    }

    @Override
    public int getCount() {
        return appointmentItems.size();
    }

    @Override
    public Object getItem(int i) {
        return appointmentItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the XML layout attributes of the root are not applied at
            // this point.
            view = inflater.inflate(R.layout.item_appointment, null);

            holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_already = (TextView) view.findViewById(R.id.tv_already);

            holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_container);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

         final AppointmentItem item = (AppointmentItem) getItem(position);
        holder.tv_time.setText(item.getTime());

        Drawable drawable;

        // Status 0 is finished, 1 under way and 2 paused. Only 1 and 2 get an icon, and setBounds
        // gives it its natural size because setCompoundDrawables draws with the bounds it is
        // handed.
        switch (item.getStatus()) {
            case 0:
                holder.tv_status.setText(context.getString(R.string.finished));
                holder.tv_status.setTextColor(Color.rgb(153, 153, 153));
                holder.tv_status.setCompoundDrawables(null, null, null, null);
                break;
            case 1:
                holder.tv_status.setText(context.getString(R.string.underway));
                holder.tv_status.setTextColor(Color.rgb(85, 169, 71));
                drawable = context.getResources().getDrawable(R.drawable.icon_appointment_under_way);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                holder.tv_status.setCompoundDrawables(drawable,null,null,null);
                break;
            case 2:
                holder.tv_status.setText(context.getString(R.string.pause));
                holder.tv_status.setTextColor(Color.rgb(0, 0, 0));
                drawable = context.getResources().getDrawable(R.drawable.icon_appointment_pause);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                holder.tv_status.setCompoundDrawables(drawable, null, null, null);
                break;
        }
        // A new listener is set on every bind, so a recycled view acts on the item it now shows.
        holder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //切换安排状态
                switch (item.getStatus()) {
                    case 0:
                        COSToast.showNormalToast(context, "此安排已经结束");
                        break;
                    case 1:
                    case 2:
                        activity.showWaiting("");
                        // Passes the current status, 1 or 2, with false; the waiting indicator is
                        // shown here and closing it is left to the activity.
                        activity.modifyAppointmentStatus(item, item.getStatus(), false);
                        break;
                    default:
                        break;
                }
            }
        });

        // For 3 booked out of 10 allowed, this reads "已预约3/10人".
        holder.tv_already.setText("已预约" + item.getAlreadyNum() + "/" + item.getMaxNum() + "人");

        // Clearing first drops the rows of whatever item this recycled view showed before.
        holder.ll_container.removeAllViews();

        // A 1px divider is always the first child of the details area, whether or not students
        // follow.
        View v_line = new View(context);
        ViewGroup.LayoutParams params_line = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        v_line.setLayoutParams(params_line);
        v_line.setBackgroundColor(context.getResources().getColor(R.color.rgb_208_208_208));
        holder.ll_container.addView(v_line);
        //动态添加详情
        List<AppointmentStudentInfo> studentInfos = item.getStudentInfos();
        // With no students, a transparent spacer stands in for the list; its height comes from
        // adjustment, scaled from a width-based size of 108.
        if (studentInfos.size() == 0) { //只加个空view
            holder.ll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_transparent));
            View v_empty = new View(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    adjustment.calculateCurrentNormalSizeViaWidth(108));
            v_empty.setLayoutParams(params);
            holder.ll_container.addView(v_empty);
        } else {
            holder.ll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_255_255_255));
            for(int i=0;i<studentInfos.size();i++) {
                final AppointmentStudentInfo studentInfo = studentInfos.get(i);
                View v_details = inflater.inflate(R.layout.item_appointment_details,null);
                TextView tv_details_info = (TextView) v_details.findViewById(R.id.tv_details_info);
                TextView tv_phone = (TextView) v_details.findViewById(R.id.tv_phone);

                // Example: a first student named "ABC" at school "S" gives "1 ABC(S)" with index1
                // 2 and index2 5, so "1 " is bold and grey, "ABC" larger and dark, and "(S)" grey.
                String index = (i+1) + " ";
                String name = studentInfo.getName();
                String school = studentInfo.getSchool();
                String info = index + name + "("+school+")";
                tv_details_info.setText(getTextStyleOne(info, index.length(), index.length()+name.length()));
                tv_phone.setText(studentInfo.getPhone());
                tv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (creator == null) {
                            creator = new CallDialogCreator(context);
                        }

                        // The listener is replaced on each tap, so the shared dialog dials the
                        // phone of the row tapped last.
                        creator.setOnEnsureListener(new CallDialogCreator.OnEnsureListener() {
                            @Override
                            public void ensure() {
                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + studentInfo.getPhone()));
                                context.startActivity(intent);
                            }
                        });

                        creator.initDataSet(studentInfo);
                        creator.showDialog();
                    }
                });

                holder.ll_container.addView(v_details);
            }
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_container.getLayoutParams();
        // Open rows show the details and turn the arrow 135 degrees. Closed rows hide the details,
        // turn the arrow back and set a bottom margin of minus 200dp, which changes the existing
        // layout params object in place.
        if(item.isOpen()) {
            params.bottomMargin = 0;
            holder.ll_container.setVisibility(View.VISIBLE);
            holder.iv_status.setRotation(135);
        } else {
            params.bottomMargin = DipPixelUtil.dip2px(context, 200) * (-1);
            holder.ll_container.setVisibility(View.GONE);
            holder.iv_status.setRotation(0);
        }

        return view;
    }

    private class ViewHolder {
        TextView tv_time;  //安排时间
        TextView tv_status;  //进行状态
        ImageView iv_status;
        TextView tv_already;  //已预约人数

        LinearLayout ll_container;  //详情区
    }

    /**
     * index1 and index2 split the text into three parts: a bold 14sp grey prefix, a normal 15sp
     * dark grey middle and a normal 14sp grey tail. It requires 0 ≤ index1 ≤ index2 ≤ text length.
     */
    private SpannableString getTextStyleOne(String text, int index1, int index2) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), index1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msp.setSpan(new AbsoluteSizeSpan(14, true), 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(15, true), index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(14, true), index2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msp.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), index2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
