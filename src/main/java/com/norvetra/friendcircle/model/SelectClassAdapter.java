/*
 * Adapter for choosing classes with checkboxes. It shows each ClassItem's name with a checked or
 * unchecked icon, depending on whether the item's ID is in a selection list that the adapter
 * keeps. Callers change the selection through the add, remove and select-all methods and read it
 * back through getClassIds; none of these methods refresh the list, so the caller must notify the
 * adapter to redraw the checkboxes.
 */
package com.norvetra.friendcircle.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.ClassItem;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class SelectClassAdapter extends BaseAdapter {

    private ArrayList<ClassItem> datas;
    /**
     * Selected IDs in the order they were added, with no duplicates; the initial capacity matches
     * the item count.
     */
    private ArrayList<String> classIds;

    public SelectClassAdapter(ArrayList<ClassItem> datas) {
        this.datas = datas;
        classIds = new ArrayList<>(this.datas.size());
    }

    /**
     * Returns the live list, so later selection changes show up in it.
     */
    public ArrayList<String> getClassIds() {
        return classIds;
    }

    public void addClassId(String classId) {
        // An ID that is already selected is ignored, so it is stored once.
        if(classIds.contains(classId)) {
            return;
        }
        classIds.add(classId);
    }

    public void removeClassId(String classId) {
        // Removes the first matching ID and does nothing if the ID is absent.
        classIds.remove(classId);
    }

    public void selectAll() {
        // The selection is cleared first and then every item's ID is added once; two items sharing
        // an ID give one entry, so getSelectCount can be lower than getCount.
        removeAll();
        for (ClassItem item: datas) {
            addClassId(item.getId());
        }
    }

    public void removeAll() {
        classIds.clear();
    }

    public int getSelectCount() {
        return classIds.size();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int pos) {
        return datas.get(pos);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_class_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.class_title);
            holder.selectState = (ImageView) view.findViewById(R.id.select_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ClassItem item = datas.get(pos);
        holder.titleView.setText(item.getName());

        // The checkbox state comes only from classIds, so a recycled row always shows the current
        // selection.
        if(classIds.contains(item.getId())) {
            holder.selectState.setImageResource(R.drawable.checkbox_select);
        } else {
            holder.selectState.setImageResource(R.drawable.checkbox_normal);
        }

        return view;
    }

    public class ViewHolder {
        TextView titleView;
        ImageView selectState;
    }
}
