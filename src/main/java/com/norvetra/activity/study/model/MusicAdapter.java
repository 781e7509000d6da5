/*
 * Builds list rows in code and binds each StudyItem's title and duration to them. On first use,
 * getView creates a horizontal row with a stretching title and a wrap-width duration and stores
 * the two views in a holder tag. On reuse it reads them back from that tag, and every bind sets
 * the text color from the player's current position. The list and the player are shared with the
 * caller, so the adapter must be refreshed after either changes for the highlight to move.
 */
package com.norvetra.activity.study.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;

import java.util.ArrayList;

/**
 * 播放列表：每行显示标题和时长，正在播放（player.getPosition()）的一行高亮
 */
public class MusicAdapter extends BaseAdapter {

    private static final int COLOR_NORMAL = Color.DKGRAY;
    private static final int COLOR_PLAYING = Color.rgb(0x33, 0x99, 0xFF);

    private ArrayList<StudyItem> list;
    private MusicPlayer player;

    public MusicAdapter(ArrayList<StudyItem> list, MusicPlayer player) {
        this.list = list;
        this.player = player;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Helper.dip2px(context, 12);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new ItemHolder();
            holder.title = new TextView(context);
            holder.title.setSingleLine(true);
            // Width 0 with weight 1 lets the title fill whatever space the duration leaves, and
            // single-line mode keeps each row one line high.
            row.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.duration = new TextView(context);
            row.addView(holder.duration, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        StudyItem item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.duration.setText(item.getDuration());
        // The color is set on every bind, both ways, so a recycled row that was highlighted loses
        // its highlight. For example, with player position 2, only row 2 gets the playing color.
        int color = position == player.getPosition() ? COLOR_PLAYING : COLOR_NORMAL;
        holder.title.setTextColor(color);
        holder.duration.setTextColor(color);
        return convertView;
    }

    /**
     * Caches the row's two text views in the row tag, so reuse skips building views and looking
     * them up.
     */
    class ItemHolder {
        TextView title;
        TextView duration;
    }
}
