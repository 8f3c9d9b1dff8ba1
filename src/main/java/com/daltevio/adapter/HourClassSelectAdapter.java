/*
 * Reuses ClassChangeAdapter unchanged: each SelPickerItem appears as one row showing its name.
 */
package com.daltevio.adapter;

import android.content.Context;

import com.daltevio.model.SelPickerItem;

import java.util.List;

/**
 * 省份、城市选择弹出框的列表，每行显示一个名称
 */
public class HourClassSelectAdapter extends ClassChangeAdapter {

    public HourClassSelectAdapter(Context context, List<SelPickerItem> items) {
        super(context, items);
    }
}
