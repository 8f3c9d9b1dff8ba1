/*
 * Feeds a ListView of students grouped under letter headers, with a call button and a more button
 * on each row. Header placement works as in the send-message adapter: getSectionForPosition gives
 * the row's first sort char, and getPositionForSection finds the first row with that char. Button
 * taps are not handled here. Each tap posts a Message to the handler given at construction, with
 * an action code from OtherStudentActivity in what and the student's phone or sid in obj. The
 * owning screen decides what to do with it.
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
import com.daltevio.activity.OtherStudentActivity;
import com.daltevio.model.OtherStudentSortModel;
import com.daltevio.util.Adjustment;

import java.util.List;

public class OtherStudentAdapter extends BaseAdapter implements SectionIndexer {
  private Context context;
  private Adjustment adjustment;
  /**
   * Held by reference. updateListView replaces it, and getCount dereferences it, so it must not be
   * null.
   */
  private List<OtherStudentSortModel> studentInfos = null;// 学生信息集合
  private LayoutInflater inflater;
  /**
   * The constructor casts the context to OtherStudentActivity, so building this adapter with any
   * other kind of context throws ClassCastException.
   */
  private OtherStudentActivity activity;
  /**
   * Every row click goes through this handler, so it must be non-null before any button can be
   * tapped.
   */
  private Handler mHandler;

  public OtherStudentAdapter(Context context, Adjustment adjustment, List<OtherStudentSortModel> studentInfos,Handler mHandler) {
    this.context = context;
    this.adjustment = adjustment;
    this.studentInfos = studentInfos;
    this.mHandler = mHandler;
    activity = (OtherStudentActivity)context;
    inflater = LayoutInflater.from(context);
  }


  /**
   * 当ListView数据发生变化时,调用此方法来更新ListView
   *
   * @param list
   */
  public void updateListView(List<OtherStudentSortModel> list) {
    // Replaces the reference and triggers a redraw. Because click listeners are rebuilt in
    // getView, they pick up the new list's items.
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
    // Views are inflated and looked up only for new rows. Recycled rows reuse the ViewHolder
    // stored in the tag.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_my_student_other, null);
      viewHolder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
      viewHolder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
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
    // The header shows only on the first row whose uppercased first char equals this row's char,
    // e.g. for B, B, C rows 0 and 2 show headers and row 1 hides its header.
    if (position == getPositionForSection(section)) {
      viewHolder.rl_alpha.setVisibility(View.VISIBLE);
      viewHolder.alpha.setText(content.getSortLetters());
    } else {
      viewHolder.rl_alpha.setVisibility(View.GONE);
    }
    viewHolder.name.setText(studentInfos.get(position).getName());
    // New listeners are set on every bind, so a recycled row's buttons always act on the student
    // now shown in it. content is final so the anonymous classes can capture it.
    viewHolder.iv_call.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // obtainMessage binds the message to mHandler, so sendToTarget delivers it to that
        // handler, with the phone in obj and the call action code in what.
        Message message=mHandler.obtainMessage();
        message.obj = content.getPhone();
        message.what = OtherStudentActivity.FG_CLALL_PHONE;
        message.sendToTarget();
      }
    });
    viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Message message=mHandler.obtainMessage();
        // The student's sid is the payload here, under the change-subject action code.
        message.obj = content.getSid();
        message.what = OtherStudentActivity.FG_CHANGE_SUBJECT;
        message.sendToTarget();
      }
    });
    return convertView;

  }


  private class ViewHolder {
    ImageView iv_more;
    ImageView iv_call;
    RelativeLayout rl_alpha;
    TextView alpha;

    TextView name;
  }

  /**
   * 根据ListView的当前位置获取分类的首字母的Char ascii值
   */
  public int getSectionForPosition(int position) {
    // Returns the char code of the first sort letter, and throws on an empty string.
    return studentInfos.get(position).getSortLetters().charAt(0);
  }

  /**
   * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
   */
  public int getPositionForSection(int section) {
    // Returns the first matching index, or -1 if no row matches, at the cost of walking up to the
    // whole list on each call.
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
    // The first char after trimming is uppercased. Letters A to Z are kept, anything else becomes
    // "#".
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
