/*
 * Binds student records into expandable item_my_student rows. Each row shows a styled name and
 * gender, a phone number whose icon opens the dialer, school, package, and a container rebuilt on
 * every bind. The container holds a divider, then one detail view per pay schedule in reverse list
 * order, or a blank spacer when there are none. The last schedule in the list sets the status text
 * and the action button, which is enabled only for pay status 1 with student status 0; a tap sends
 * that schedule and the user id to the activity's noticeStudentAchieve. The item's opened flag
 * toggles the container, the arrow rotation and the tip icon.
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
import com.daltevio.activity.MyStudentActivity;
import com.daltevio.model.MyStudentInfoItem;
import com.daltevio.model.StudentPaySchedule;
import com.daltevio.util.Adjustment;
import com.daltevio.util.DipPixelUtil;

import java.util.List;

public class MyStudentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MyStudentInfoItem> studentInfos;
    /**
     * Same object as context, cast in the constructor; receives completion taps.
     */
    private MyStudentActivity activity;
    /**
     * Scales the height of the blank spacer used when a student has no schedules.
     */
    private Adjustment adjustment;

    public MyStudentAdapter(Context context, Adjustment adjustment, List<MyStudentInfoItem> studentInfos) {
        this.context = context;
        this.adjustment = adjustment;
        this.studentInfos = studentInfos;
        // Throws ClassCastException unless the context is a MyStudentActivity.
        activity = (MyStudentActivity) context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return studentInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return studentInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_my_student, null);
            holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
            holder.tv_name_gender = (TextView) view.findViewById(R.id.tv_name_gender);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            holder.tv_school = (TextView) view.findViewById(R.id.tv_school);
            holder.tv_package = (TextView) view.findViewById(R.id.tv_package);
            holder.tv_achieve = (TextView) view.findViewById(R.id.tv_achieve);
            holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
            holder.iv_call_phone = (ImageView) view.findViewById(R.id.iv_call_phone);
            holder.iv_icon_tip = (ImageView) view.findViewById(R.id.iv_icon_tip);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MyStudentInfoItem item = (MyStudentInfoItem) getItem(position);
        // The name length is the split point. For name "Li" and gender "M" the text is "Li(M)":
        // indices 0 to 1 become bold, 22 dip and blue, and indices 2 to 4 become normal, 14 dip
        // and grey.
        holder.tv_name_gender.setText(getTextStyleOne(item.getName() + "(" + item.getGender() + ")", item.getName().length()));
        holder.tv_phone.setText(item.getPhone());
        // School and package names must not be null, since length() is called on them.
        if (item.getSchool_name().length() != 0) {
            holder.tv_school.setText(item.getSchool_name());
        } else {
            holder.tv_school.setText("");
        }
        if (item.getPackage_name().length() != 0) {
            holder.tv_package.setText(item.getPackage_name());
        } else {
            holder.tv_package.setText("");
        }
        // Recycled rows still hold the previous student's divider and details, so the container is
        // cleared before rebuilding.
        holder.ll_container.removeAllViews();
        View v_line = new View(context);
        // A height of 1 here is one pixel, because LayoutParams sizes are in pixels.
        ViewGroup.LayoutParams params_line = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        v_line.setLayoutParams(params_line);
        v_line.setBackgroundColor(context.getResources().getColor(R.color.rgb_208_208_208));
        holder.ll_container.addView(v_line);
        final List<StudentPaySchedule> paySchedules = item.getPaySchedules();
        // The closure captures this row's item, so a recycled row dials its current student.
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        holder.iv_call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPhone()));
                context.startActivity(intent);
            }
        });
        if (paySchedules.size() == 0) {
            holder.ll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_transparent));
            View v_empty = new View(context);
            // The spacer height is reference size 108 scaled to the screen width, which keeps the
            // expanded area from being empty.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adjustment.calculateCurrentNormalSizeViaWidth(108));
            v_empty.setLayoutParams(params);
            holder.ll_container.addView(v_empty);
        } else {
            holder.ll_container.setBackgroundColor(context.getResources().getColor(R.color.rgb_transparent));
            // Counts down from the size to 1 and reads index i - 1, so the last schedule is shown
            // first. With 3 schedules the order is 2, 1, 0.
            for (int i = paySchedules.size(); i > 0; i--) {
                View v_details = inflater.inflate(R.layout.item_my_student_details, null);
                TextView tv_details_title = (TextView) v_details.findViewById(R.id.tv_details_title);
                TextView tv_status_details = (TextView) v_details.findViewById(R.id.tv_status_details);
                StudentPaySchedule paySchedule = paySchedules.get(i - 1);
                tv_details_title.setText(paySchedule.getTitle());
                // The length of extraInfo splits the text. extraInfo is shown in blue at 13 dip,
                // and the time in full-width brackets in grey at 12 dip.
                tv_status_details.setText(getTextStyleTwo(paySchedule.getExtraInfo() + "（"
                        + paySchedule.getTime() + "）", paySchedule.getExtraInfo().length()));
                Drawable drawable = context.getResources().getDrawable(paySchedule.getExtraResId());
                // setCompoundDrawables draws nothing sized unless bounds are set first, so the
                // drawable's own minimum size is used. getExtraResId must name a valid drawable.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_status_details.setCompoundDrawables(drawable, null, null, null);
                holder.ll_container.addView(v_details);
            }
        }
        // The default label is set before the branches because only some of them replace it, and a
        // recycled row may still carry an older label.
        holder.tv_achieve.setText("完成本科目");
        if (paySchedules.size() > 0) {
            // The last schedule in the list, which is also the first detail shown, sets the row
            // status.
            final StudentPaySchedule schedule = paySchedules.get(paySchedules.size() - 1);
            holder.tv_status.setText(schedule.getTitle());
            int curStatus = schedule.getPayStatus();
            int classId = schedule.getClassId();
            int studentStatus = schedule.getStudentStatus();
            // Pay status 1 with student status 0 is the only case that enables the button and
            // attaches the completion listener.
            if (curStatus == 1 && studentStatus == 0) {
                holder.tv_achieve.setEnabled(true);
                holder.tv_achieve.setBackgroundResource(R.drawable.shape_background_cycle_blue);
                holder.tv_achieve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.noticeStudentAchieve(schedule, item.getUserId());
                    }
                });
            } else {
                // Pay status 3 with student status 0 or 1 picks one of two waiting labels; any
                // other student status keeps the default label.
                if (curStatus == 3) {
                    if (studentStatus == 0) {
                        holder.tv_achieve.setText("学员确认中");
                    } else if (studentStatus == 1) {
                        holder.tv_achieve.setText("学员打款中");
                    }
                }
                // Pay status 4 together with class id 4 shows a third label. Every case in this
                // branch leaves the button disabled and grey.
                if (curStatus == 4 && classId == 4) {
                    holder.tv_achieve.setText("已领证");
                }
                holder.tv_achieve.setEnabled(false);
                holder.tv_achieve.setBackgroundResource(R.drawable.shape_background_cycle_gray);
            }
        } else {
            // With no schedules, the status is blank and the button is disabled.
            holder.tv_status.setText("");
            holder.tv_achieve.setEnabled(false);
            holder.tv_achieve.setBackgroundResource(R.drawable.shape_background_cycle_gray);
        }

        // The cast holds only if ll_container's parent in item_my_student is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_container.getLayoutParams();
        if (item.isOpened()) {
            params.bottomMargin = 0;
            holder.ll_container.setVisibility(View.VISIBLE);
            // Expanded rows turn the status arrow 135 degrees and show the up tip icon; collapsed
            // rows reset it to 0 and show the down icon.
            holder.iv_status.setRotation(135);
            holder.iv_icon_tip.setBackgroundResource(R.drawable.icon_up);
        } else {
            // When collapsed, the container is hidden and given a bottom margin of minus 200 dp
            // converted to pixels.
            params.bottomMargin = DipPixelUtil.dip2px(context, 200) * -1;
            holder.ll_container.setVisibility(View.GONE);
            holder.iv_status.setRotation(0);
            holder.iv_icon_tip.setBackgroundResource(R.drawable.icon_down);
        }
        return view;
    }

    private class ViewHolder {
        ImageView iv_status, iv_call_phone, iv_icon_tip;
        TextView tv_name_gender, tv_status, tv_phone
                , tv_school, tv_package;
        LinearLayout ll_container;
        TextView tv_achieve;
    }

    /**
     * Splits at boldEnd. The first part is bold, 22 dip and blue; the remainder is normal, 14 dip
     * and grey.
     */
    private SpannableString getTextStyleOne(String str, int boldEnd) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置加粗字体
        msp.setSpan(new StyleSpan(Typeface.NORMAL), boldEnd, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置普通字体
        msp.setSpan(new AbsoluteSizeSpan(22, true), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
        msp.setSpan(new AbsoluteSizeSpan(14, true), boldEnd, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
        msp.setSpan(new ForegroundColorSpan(Color.rgb(38, 110, 200)), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置第一段字体颜色
        msp.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), boldEnd, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置第二段字体颜色
        return msp;
    }

    /**
     * The brackets argument is the index where the bracketed time starts: text before it is 13 dip
     * blue, text from it onward is 12 dip light grey.
     */
    private SpannableString getTextStyleTwo(String str, int brackets) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置普通字体
        msp.setSpan(new AbsoluteSizeSpan(13, true), 0, brackets, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
        msp.setSpan(new AbsoluteSizeSpan(12, true), brackets, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
        msp.setSpan(new ForegroundColorSpan(Color.rgb(38, 110, 200)), 0, brackets, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置第一段字体颜色
        msp.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), brackets, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置第二段字体颜色
        return msp;
    }

}
