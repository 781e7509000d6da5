/*
 * Backs the login page's dropdown of saved accounts, with one row per UserInfo built in code. The
 * row shows the user name and a delete icon. Recycled rows are found again through a ViewHolder
 * stored in the row's tag. A tap on a row goes to the ListView, while a tap on the icon reports
 * that row's position to TipAccountListener.
 */
package com.norvetra.login.model;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * 登录页已保存帐号的下拉列表：每行显示用户名和一个删除按钮。
 * 点击行由 ListView 的 OnItemClickListener 处理，删除按钮回调 TipAccountListener。
 */
public class AccountTipAdapter extends BaseAdapter {

    /**
     * The adapter reads this list directly rather than keeping its own copy, so a caller that
     * changes it must call notifyDataSetChanged.
     */
    private ArrayList<UserInfo> datas;
    private TipAccountListener listener;

    public AccountTipAdapter(ArrayList<UserInfo> datas, TipAccountListener listener) {
        this.datas = datas;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Helper.dip2px(context, 10);
            row.setPadding(padding, padding, padding, padding);
            // The row's layout params must be AbsListView.LayoutParams because the row is a direct
            // child of a list view.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new ViewHolder();
            holder.nameView = new TextView(context);
            holder.nameView.setSingleLine(true);
            // Width 0 with weight 1 lets the name take all the space the delete icon does not use.
            row.addView(holder.nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // ImageView 默认不获取焦点，行点击仍由 ListView 处理
            holder.deleteView = new ImageView(context);
            holder.deleteView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            int size = Helper.dip2px(context, 24);
            row.addView(holder.deleteView, new LinearLayout.LayoutParams(size, size));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(datas.get(position).getUserName());
        // The listener is set again on every bind so that a recycled icon reports its current
        // position. If the list changes and the rows are not rebound, an old position is reported.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the delete icon do nothing.
                if (listener != null) {
                    listener.onClickDelete(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView deleteView;
    }

    public interface TipAccountListener {
        void onClickDelete(int position);
    }
}
