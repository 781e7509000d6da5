/*
 * Feeds a list of AudioItem values to a list view, drawing each one as an AudioContainterItemView
 * labelled with its duration. A delete listener set with setOnDelListener is handed to every row,
 * and whether it is set also decides whether the row's delete button is enabled.
 */
package com.norvetra.homework.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.homework.AudioContainterItemView;

import java.util.List;

/**
 * 名称: 媒体作业录音适配器
 */
public class WAudioListAdapter extends BaseAdapter {
    private List<AudioItem> listItem;
    private ChatPlayManager playManager;
    private AudioContainterItemView.AudioViewOnClickListener deleteListener;

    public WAudioListAdapter(List<AudioItem> listItem, ChatPlayManager playManager) {
        this.playManager = playManager;
        this.listItem = listItem;
    }


    public void setOnDelListener(AudioContainterItemView.AudioViewOnClickListener listener) {
        this.deleteListener = listener;
    }


    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioContainterItemView audioItemView;
        // Rows are recycled, so a reused view is cast back rather than rebuilt. The listener and
        // button state are then set again on every call, so a recycled row never keeps its old
        // settings.
        if (convertView == null) {
            audioItemView = new AudioContainterItemView(parent.getContext());
            convertView = audioItemView;
        } else {
            audioItemView = (AudioContainterItemView) convertView;
        }
        audioItemView.setOnClickDelListener(deleteListener);
        if (deleteListener != null) {
            audioItemView.setDeleteBtnEnabled(true);
        } else {
            audioItemView.setDeleteBtnEnabled(false);
        }
        final AudioItem item = getItem(position);
        // The label is the duration followed by a double quote; for example, a duration of 12
        // shows as 12".
        audioItemView.setValue(position, item.getDuration() + "\"");

        return convertView;
    }


}
