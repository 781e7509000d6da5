/*
 * Fills a classic list view with rows built from StudyPictureItem objects, reusing the study_item
 * layout with its time view shown and its type icon hidden. getView inflates a row only when no
 * recycled view is supplied, and caches the child views in an ItemHolder kept on the view's tag.
 * Each call rebinds the image, trimmed title, duration and time, and clears the new marker and
 * state text.
 */
package com.norvetra.activity.study.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class StudyPictureCacheAdapter extends BaseAdapter {

    /**
     * The caller's list is held as it is, not copied, so changes the caller makes are what the
     * adapter reads.
     */
    private ArrayList<StudyPictureItem> datas;

    public StudyPictureCacheAdapter(ArrayList<StudyPictureItem> datas) {
        this.datas = datas;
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
    public long getItemId(int pos) {
        // The position doubles as the id, so ids track row order rather than item identity.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        StudyPictureItem item = datas.get(pos);
        ItemHolder holder = null;
        // A new row inflates the layout and looks up its views once, including time_view, which
        // the plain study rows do not bind; a recycled row takes the holder back from its tag.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageview);
            holder.title = (TextView) convertView.findViewById(R.id.title_view);
            holder.stateView = (TextView) convertView.findViewById(R.id.state_view);
            holder.newType = (ImageView) convertView.findViewById(R.id.new_imageview);
            holder.duration = (TextView) convertView.findViewById(R.id.duration_view);
            holder.typeView = (ImageView) convertView.findViewById(R.id.type_view);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImageUrl(), holder.icon);
        holder.title.setText(item.getTitle().trim());
        // Each field is set on every call so a recycled row never shows values left from another
        // item.
        holder.newType.setVisibility(View.GONE);
        holder.stateView.setText("");
        holder.duration.setText(item.getDuration());
        holder.timeView.setText(item.getTime());
        // The time view is always shown and the type icon always hidden, so picture rows show a
        // time in place of a file-type icon.
        holder.timeView.setVisibility(View.VISIBLE);
        holder.typeView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Child views of one row, found once at inflation; timeView is the extra field beyond the
     * study-item holder.
     */
    class ItemHolder {
        ImageView icon;
        ImageView typeView;
        TextView title;
        TextView stateView;
        TextView duration;
        TextView timeView;
        ImageView newType;
    }
}
