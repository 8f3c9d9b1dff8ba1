/*
 * Shows students as rows with a name, a selection icon and an alphabetical letter header, and is
 * refreshed by swapping in a new list through updateListView. For each row, getView asks
 * getSectionForPosition for the character code of the row's first sort letter. It then asks
 * getPositionForSection for the first row whose upper-cased sort letter matches that code. The
 * header is shown only when that first match is the row itself, so each letter is drawn once,
 * above the earliest row that carries it. Rows sharing a letter read as one group only when the
 * list keeps them next to each other.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.MyStudentSortModel;
import com.daltevio.util.Adjustment;

import java.util.List;

public class SendMessageGroupSelAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<MyStudentSortModel> studentInfos;
    private LayoutInflater inflater;
    private Adjustment adjustment;

    /**
     * Keeps the caller's list reference as given; later contents are picked up only after
     * updateListView or notifyDataSetChanged.
     */
    public SendMessageGroupSelAdapter(Context ctx, Adjustment adj, List<MyStudentSortModel> list) {
        context = ctx;
        adjustment = adj;
        this.studentInfos = list;
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<MyStudentSortModel> list){
        // The reference is swapped before notifying so that the ListView's follow-up calls to
        // getCount and getView read the new list.
        this.studentInfos = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.studentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.studentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A holder is built only when a row view is first inflated; recycled views hand theirs
        // back through the tag, which saves the findViewById lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_my_student_send_message, null);
            viewHolder.iv_sel = (ImageView) view.findViewById(R.id.iv_sel);
            viewHolder.alpha = (TextView) view.findViewById(R.id.alpha);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.rl_alpha = (RelativeLayout) view.findViewById(R.id.rl_alpha);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final MyStudentSortModel mContent = studentInfos.get(position);
        // The section is the char value of the first sort letter, for example 'B' gives 66.
        int section = getSectionForPosition(position);

        // With sort letters A, B, B at positions 0, 1 and 2, position 2 has section 66, and
        // getPositionForSection(66) returns 1, so row 2 hides its header.
        if (position == getPositionForSection(section)) {
            viewHolder.rl_alpha.setVisibility(View.VISIBLE);
            viewHolder.alpha.setText(mContent.getSortLetters());
        } else {
            // The header must be hidden explicitly, because a recycled view may still have it
            // visible from an earlier row.
            viewHolder.rl_alpha.setVisibility(View.GONE);
        }
        viewHolder.name.setText(this.studentInfos.get(position).getName());
        // Both branches set the icon, since a recycled row keeps whichever icon it showed last.
        if (mContent.isSelected()) {
            viewHolder.iv_sel.setImageResource(R.drawable.icon_sel_bg_on);
        }else{
            viewHolder.iv_sel.setImageResource(R.drawable.icon_sel_bg_off);
        }
        return view;

    }

    private class ViewHolder{
        RelativeLayout rl_alpha;
        ImageView iv_sel;
        TextView alpha;
        TextView name;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw first character with no case change; an empty sort-letter string throws
        // StringIndexOutOfBoundsException.
        return studentInfos.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan, run once per getView call. When no row matches, -1 is returned, which
        // never equals a position, so the header stays hidden.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = studentInfos.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Trims, then upper-cases the first character: "wang" gives "W", while "3x" or a non-Latin
        // character gives "#". An empty or all-blank string throws here.
        String  sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }


}
