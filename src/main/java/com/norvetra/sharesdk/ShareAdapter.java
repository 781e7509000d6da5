/*
 * Adapts a list of PlatformModel to an AdapterView of share targets, building each cell in code
 * instead of from a layout resource. getView calls createItemView only when it gets no recycled
 * view, stores a ViewHolder as that cell's tag, and then binds the icon and title of the model at
 * that position.
 */
package com.norvetra.sharesdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * 分享对话框的平台格子: an icon above its title. The cell is built in code.
 */
public class ShareAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, not copied, so the caller's later changes show once
     * notifyDataSetChanged is called.
     */
    private ArrayList<PlatformModel> platformList;

    public ShareAdapter(ArrayList<PlatformModel> platformList) {
        this.platformList = platformList;
    }

    @Override
    public int getCount() {
        return platformList.size();
    }

    @Override
    public PlatformModel getItem(int position) {
        return platformList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no cell to recycle; a recycled cell already carries
        // the ViewHolder set here, so its child views are not built again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(parent.getContext(), holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlatformModel platform = getItem(position);
        // Binding runs on every call, so a recycled cell never keeps the previous platform's icon
        // or title.
        holder.iconView.setImageResource(platform.getIconId());
        holder.titleView.setText(platform.getTitle());
        return convertView;
    }

    /**
     * Builds a vertical LinearLayout with a 48dp square icon over a 12sp title and 10dp padding
     * above and below; the two child views go into holder for getView to bind.
     */
    private View createItemView(Context context, ViewHolder holder) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Helper.dip2px(context, 10);
        layout.setPadding(0, padding, 0, padding);

        int iconSize = Helper.dip2px(context, 48);
        holder.iconView = new ImageView(context);
        // FIT_CENTER keeps the icon's aspect ratio inside the fixed square.
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(holder.iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        holder.titleView = new TextView(context);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.titleView.setTextColor(Color.DKGRAY);
        holder.titleView.setGravity(Gravity.CENTER);
        // A single line keeps a long title from wrapping and making its cell taller than the
        // others.
        holder.titleView.setSingleLine(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Helper.dip2px(context, 6);
        layout.addView(holder.titleView, titleParams);
        return layout;
    }

    /**
     * Holds the two child views of one cell, so binding needs no view lookups.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView titleView;
    }
}
