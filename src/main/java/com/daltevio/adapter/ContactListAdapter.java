/*
 * Adapts ContactBean entries to rows with a name, a phone number and a selection mark taken from
 * the contact's selected flag. Rows are recycled with a ViewHolder, and the mark is set on every
 * call so a recycled row shows the current contact's state.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.model.ContactBean;

import java.util.List;

/**
 * 通讯录联系人选择的adapter
 */
public class ContactListAdapter extends BaseAdapter {
  private List<ContactBean> contacts;// 联系人集合
  private LayoutInflater inflater;

  public ContactListAdapter(Context context, List<ContactBean> contacts) {
    // This is the same list object the caller passed, so toggling a contact's selected flag there
    // and then calling notifyDataSetChanged redraws its mark.
    this.contacts = contacts;
    inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return contacts.size();
  }

  public Object getItem(int position) {
    return contacts.get(position);
  }

  public long getItemId(int position) {
    // Every row gets the constant id 0, so selection handling must rely on position.
    return 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      // Inflated without a parent, so the row root's layout_ attributes are dropped.
      convertView = inflater.inflate(R.layout.item_contact_list, null);
      viewHolder.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
      viewHolder.name = (TextView) convertView.findViewById(R.id.name);
      viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    ContactBean contact = contacts.get(position);
    viewHolder.name.setText(contact.getDesplayName());
    viewHolder.phone.setText(contact.getPhoneNum());
    if (contact.isSelected()) {
      viewHolder.iv_sel.setImageResource(R.drawable.icon_sel_bg_on);
    } else {
      viewHolder.iv_sel.setImageResource(R.drawable.icon_sel_bg_off);
    }
    return convertView;
  }

  private class ViewHolder {
    ImageView iv_sel;
    TextView name;
    TextView phone;
  }
}
