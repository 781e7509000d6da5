/*
 * Backs a classic list view with rows built from StudyItem objects, each drawn in the study_item
 * layout. getView inflates a row only when no recycled view is supplied and keeps that row's child
 * views in an ItemHolder stored on the view's tag. Each call then rebinds every field: the image,
 * trimmed title and duration are filled in, the new marker and state text are cleared, and the
 * file type picks one small type icon.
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

public class StudyCacheAdapter extends BaseAdapter{

    /**
     * The caller's list is held as it is, not copied, so whatever the caller later adds or removes
     * is what every adapter method reads.
     */
    private ArrayList<StudyItem> datas;

    public StudyCacheAdapter(ArrayList<StudyItem> datas) {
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
        // The id is just the position, so ids follow row order rather than identifying an item.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        StudyItem item = datas.get(pos);
        ItemHolder holder = null;
        // A fresh row inflates the layout once and caches its child views in an ItemHolder on the
        // view's tag; a recycled row reads that holder back instead of searching the views again.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageview);
            holder.title = (TextView) convertView.findViewById(R.id.title_view);
            holder.stateView = (TextView) convertView.findViewById(R.id.state_view);
            holder.newType = (ImageView) convertView.findViewById(R.id.new_imageview);
            holder.duration = (TextView) convertView.findViewById(R.id.duration_view);
            holder.typeView = (ImageView) convertView.findViewById(R.id.type_view);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        NorvetraImageLoader.getInstance().load(convertView.getContext(), item.getImageUrl(), holder.icon);
        holder.title.setText(item.getTitle().trim());
        // Every shown field is reset on each call because a recycled row may still show values
        // from the item it held before.
        holder.newType.setVisibility(View.GONE);
        holder.stateView.setText("");
        holder.duration.setText(item.getDuration());
        // Only audio, video and picture-book items get a type icon; any other type clears the
        // image so a recycled row does not keep an earlier item's icon.
        StudyItemType itemType = item.getFileType2();
        if (itemType == StudyItemType.AUDIO) {
            holder.typeView.setImageResource(R.drawable.music_icon);
        } else if (itemType == StudyItemType.VIDEO) {
            holder.typeView.setImageResource(R.drawable.video_icon);
        } else if (itemType == StudyItemType.PICTURE_BOOK) {
            holder.typeView.setImageResource(R.drawable.interactive_icon);
        } else {
            holder.typeView.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Child views of one row, looked up once when the row is inflated and reused on every later
     * bind.
     */
    class ItemHolder {
        ImageView icon;
        ImageView typeView;
        TextView title;
        TextView stateView;
        TextView duration;
        ImageView newType;
    }
}
