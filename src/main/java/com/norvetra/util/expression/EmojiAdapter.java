/*
 * Adapts a list of EmojiItem to a grid of ImageViews and reports a tapped emoji through the
 * EmojiContainer click listener. getView styles a view only when it creates a new one; recycled
 * views are reused as they are. On every bind it sets the image from the item's resource id and
 * replaces the click handler.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * 表情表格（EmojiGridView）的适配器：每格显示一个表情图片，点击回调该表情
 */
public class EmojiAdapter extends BaseAdapter {

    private ArrayList<EmojiItem> list;
    private EmojiContainer.OnEmojiClickListener listener;

    /**
     * Keeps a reference to the caller's list, so getCount and getView always read its current
     * contents.
     */
    public EmojiAdapter(ArrayList<EmojiItem> list, EmojiContainer.OnEmojiClickListener listener) {
        this.list = list;
        this.listener = listener;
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
        // The position doubles as the id, so ids follow list order and change when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Padding, scale type and the 44 dp row height are set only on creation; a recycled view
        // already carries them.
        if (convertView == null) {
            Context context = parent.getContext();
            imageView = new ImageView(context);
            int padding = Helper.dip2px(context, 6);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Helper.dip2px(context, 44)));
        } else {
            imageView = (ImageView) convertView;
        }
        // Captured as final so the click handler reports the emoji bound at this position; the
        // next bind replaces the handler.
        final EmojiItem item = list.get(position);
        imageView.setImageResource(item.getValue());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (listener != null) {
                    listener.onEmojiClick(item);
                }
            }
        });
        return imageView;
    }
}
