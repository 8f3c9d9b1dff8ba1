/*
 * Shows students as a list grouped by letter. Each item_my_student_other row shows a name, plus a
 * header with the sort letters when it is the first row of its letter group. A section is the
 * character code of the first character of a row's sortLetters. getPositionForSection scans for
 * the first row whose upper-cased first character matches. updateListView swaps in a new list and
 * redraws. Both the call icon and the more icon post a message with what = 0 to the supplied
 * handler, and the message carries no row data.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.activity.MyStudentOtherActivity;
import com.daltevio.model.MyStudentSortModel;
import com.daltevio.util.Adjustment;

import java.util.List;

public class MyStudentOtherAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private LayoutInflater inflater;
    private List<MyStudentSortModel> studentInfos;
    private MyStudentOtherActivity activity;
    private Adjustment adjustment;
    /**
     * Receives the what = 0 message from both row icons; its owner decides how to respond.
     */
    private Handler mHandler;

    public MyStudentOtherAdapter(Context context, Adjustment adjustment, List<MyStudentSortModel> studentInfos, Handler mHandler) {
        this.context = context;
        this.adjustment = adjustment;
        this.studentInfos = studentInfos;
        this.mHandler = mHandler;
        // Throws ClassCastException unless the context is a MyStudentOtherActivity.
        activity = (MyStudentOtherActivity) context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the reference without copying. A header appears only on the first row of each
     * letter, so rows sharing a letter must be contiguous to show as one group.
     */
    public void updateListView(List<MyStudentSortModel> list) {
        this.studentInfos = list;
        notifyDataSetChanged();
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
            view = inflater.inflate(R.layout.item_my_student_other, null);
            holder.iv_more = (ImageView) view.findViewById(R.id.iv_more);
            holder.iv_call = (ImageView) view.findViewById(R.id.iv_call);
            holder.alpha = (TextView) view.findViewById(R.id.alpha);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.rl_alpha = (RelativeLayout) view.findViewById(R.id.rl_alpha);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyStudentSortModel content = studentInfos.get(position);
        // Rows with sort letters A, A, B have sections 65, 65, 66, and their first positions are
        // 0, 0, 2, so headers show at rows 0 and 2 only.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.rl_alpha.setVisibility(View.VISIBLE);
            // The header shows the row's whole sortLetters string.
            holder.alpha.setText(content.getSortLetters());
        } else {
            holder.rl_alpha.setVisibility(View.GONE);
        }
        holder.name.setText(studentInfos.get(position).getName());
        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // obtainMessage takes a pooled Message already aimed at mHandler, and sendToTarget
                // queues it on that handler's thread.
                Message message = mHandler.obtainMessage();
                message.what = 0;
                message.sendToTarget();
            }
        });
        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = mHandler.obtainMessage();
                message.what = 0;
                message.sendToTarget();
            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView iv_more, iv_call;
        TextView alpha, name;
        RelativeLayout rl_alpha;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // sortLetters must be non-empty, or charAt throws. There is no upper-casing here while the
        // scan upper-cases, so a lower-case first letter matches no row and its rows show no
        // header.
        return studentInfos.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan, so binding each row costs time proportional to the list size. It returns
        // -1 when nothing matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = studentInfos.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Trims the input and upper-cases its first character, returning it for A to Z and "#"
     * otherwise: " bob" gives "B" and "1x" gives "#". A blank string makes substring throw.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }
}
