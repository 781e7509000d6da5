/*
 * Adapter that shows a list of image paths as square grid thumbnails, where an entry equal to "+"
 * is drawn as an add-photo icon instead of being loaded. Row views are recycled through a holder
 * kept in the view tag, and the thumbnail size is computed only when a view is first inflated.
 */
package com.norvetra.friendcircle.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class DynamicImageAdapter extends BaseAdapter {
    private ArrayList<String> mImages;

    public DynamicImageAdapter(ArrayList<String> images) {
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.imageview_layout, null);
            holder.imageView = (ImageView) view.findViewById(R.id.image_view);
            // 设置图片View的大小
            int disWidth = parent.getResources().getDisplayMetrics().widthPixels;
            // Reserves 80dp of horizontal space, converted to pixels and rounded; e.g. at density
            // 3 that is 240px.
            int paddingWidth = (int) (80 * parent.getResources().getDisplayMetrics().density + 0.5f);
            // Four thumbnails share the remaining width; on a 1080px screen at density 3, (1080 -
            // 240) / 4 = 210px per side.
            int itemWidth = (disWidth - paddingWidth) / 4;
            holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        // Set on every bind because a recycled view may come from any earlier position.
        holder.imageView.setBackgroundResource(R.drawable.item_background);
        if (mImages.get(position).equals("+")) {
            holder.imageView.setImageResource(R.drawable.icon_photo_add);
        } else {
            NorvetraImageLoader.getInstance().load(view.getContext(), mImages.get(position), holder.imageView);
        }

        return view;
    }

    class ItemHolder {
        ImageView imageView;
    }
}
