/*
 * Shows a list of strings as centred, padded text rows, one row per string. Each row is a TextView
 * built in code, and a recycled row is reused when the list gives one.
 */
package com.norvetra.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表对话框的适配器：每项一行居中文字
 */
public class DialogListAdapter extends BaseAdapter {

    private List<String> values;

    public DialogListAdapter(List<String> values) {
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A new row gets 16sp text, because setTextSize without a unit uses sp, plus 14dp padding
        // on every side and the full width. The params are AbsListView.LayoutParams because that
        // is the type a list item needs.
        if (convertView == null) {
            Context context = parent.getContext();
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            int padding = Helper.dip2px(context, 14);
            textView.setPadding(padding, padding, padding, padding);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // A recycled view is taken to be one of the TextViews built above, so only its text
            // needs setting again.
            textView = (TextView) convertView;
        }
        textView.setText(values.get(position));
        return textView;
    }
}
