/*
 * Feeds a ListView of students where each row shows a name and a selected or unselected icon taken
 * from the model's selected flag. A letter header is shown only on the first row of each letter
 * group. getView asks getSectionForPosition for the row's first sort char, then
 * getPositionForSection scans the list from the top for the first row with that char, and shows
 * the header only when that row is the current one. The list is held by reference and swapped
 * through updateListView, which also redraws the list.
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
import com.daltevio.model.OtherStudentSortModel;
import com.daltevio.util.Adjustment;

import java.util.List;

/**
 * 选择学生的adapter
 */
public class OtherSendMessageGroupSelAdapter extends BaseAdapter implements SectionIndexer {
  private Context context;
  private Adjustment adjustment;
  /**
   * Must be non-null once the adapter is attached, because getCount calls size() on it directly.
   */
  private List<OtherStudentSortModel> studentInfos = null;// 学生信息集合
  private LayoutInflater inflater;

  public OtherSendMessageGroupSelAdapter(Context context, Adjustment adjustment, List<OtherStudentSortModel> studentInfos) {
    this.context = context;
    this.adjustment = adjustment;
    this.studentInfos = studentInfos;
    inflater = LayoutInflater.from(context);
  }


  /**
   * 当ListView数据发生变化时,调用此方法来更新ListView
   *
   * @param list
   */
  public void updateListView(List<OtherStudentSortModel> list) {
    // Only the reference is replaced. notifyDataSetChanged then makes the ListView call getCount
    // and getView again for the new data.
    this.studentInfos = list;
    notifyDataSetChanged();
  }

  public int getCount() {
    return this.studentInfos.size();
  }

  public Object getItem(int position) {
    return studentInfos.get(position);
  }

  public long getItemId(int position) {
    return 0;
  }

  @Override
  public boolean isEnabled(int position) {
    return super.isEnabled(position);
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder viewHolder;
    // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups run
    // only once per inflated row.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_my_student_send_message, null);
      viewHolder.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
      viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
      viewHolder.name = (TextView) convertView.findViewById(R.id.name);
      viewHolder.rl_alpha = (RelativeLayout) convertView.findViewById(R.id.rl_alpha);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    final OtherStudentSortModel content = studentInfos.get(position);
    // 根据position获取分类的首字母的char ascii值
    int section = getSectionForPosition(position);
    // Example with sort letters A, A, B: row 1 maps to 'A', whose first row is 0, so its header is
    // hidden, while row 2 is the first 'B' and shows it. Both branches set visibility because rows
    // are reused.
    if (position == getPositionForSection(section)) {
      viewHolder.rl_alpha.setVisibility(View.VISIBLE);
      viewHolder.alpha.setText(content.getSortLetters());
    } else {
      viewHolder.rl_alpha.setVisibility(View.GONE);
    }
    viewHolder.name.setText(studentInfos.get(position).getName());
    // Both branches set the icon, so a recycled row never keeps the previous student's state.
    if (content.isSelected()){
      viewHolder.iv_sel.setImageResource(R.drawable.icon_sel_bg_on);
    } else {
      viewHolder.iv_sel.setImageResource(R.drawable.icon_sel_bg_off);
    }

    return convertView;
  }


  private class ViewHolder {
    ImageView iv_sel;
    RelativeLayout rl_alpha;
    TextView alpha;

    TextView name;
  }

  /**
   * 根据ListView的当前位置获取分类的首字母的Char ascii值
   */
  public int getSectionForPosition(int position) {
    // Returns the raw char code, e.g. 65 for "A". It throws if the sort letters string is empty.
    return studentInfos.get(position).getSortLetters().charAt(0);
  }

  /**
   * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
   */
  public int getPositionForSection(int section) {
    // This is a linear scan, so each call is O(n), and getView repeats it for every row it binds.
    // It returns -1 when no row starts with that char.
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
   * 提取英文的首字母，非英文字母用#代替。
   */
  private String getAlpha(String str) {
    // Trims the string, takes its first char and uppercases it. An empty or all-space string makes
    // substring throw.
    String sortStr = str.trim().substring(0, 1).toUpperCase();
    // 正则表达式，判断首字母是否是英文字母
    if (sortStr.matches("[A-Z]")) {
      return sortStr;
    } else {
      return "#";
    }
  }

  @Override
  public Object[] getSections() {
    return null;
  }
}
