/*
 * Shows a grid of BaseImage thumbnails as square cells with rounded corners and reports taps
 * through GridImageOnClickListener. Both constructors fix the cell width, the first defaulting to
 * 92dp. Both also set a 10dp corner radius on the loader instance from getInstance before any cell
 * is drawn. getView then inflates or reuses a cell, binds its click handler and asks the loader to
 * fetch the small image.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.List;

/**
 * 名称: 媒体作业图片
 */
public class WImageListAdapter extends BaseAdapter {
    private List<BaseImage> listItem;
    private int itemWidth;

    public WImageListAdapter(Context mContext, List<BaseImage> imagesList) {
        this.listItem = imagesList;
        // 92dp converted to pixels for the current screen density, used as both the width and the
        // height of each cell.
        this.itemWidth = Helper.dip2px(mContext, 92);
        int radius = Helper.dip2px(mContext, 10);
        NorvetraImageLoader.getInstance().setCircularRadius(radius);
    }

    /**
     * Takes the cell width already in pixels, with no dp conversion.
     */
    public WImageListAdapter(Context mContext, List<BaseImage> imagesList, int itemWidth) {
        this.listItem = imagesList;
        this.itemWidth = itemWidth;
        int radius = Helper.dip2px(mContext, 10);
        NorvetraImageLoader.getInstance().setCircularRadius(radius);
    }

    private GridImageOnClickListener listener;

    public void setListener(GridImageOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public BaseImage getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView == null) {
            itemView = new ItemView();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
            itemView.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            itemView.srcView = (ImageView) convertView.findViewById(R.id.image_src_icon);
            // The size is applied only when the cell is first inflated; recycled cells keep the
            // size they were given then.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        final BaseImage item = getItem(position);

        // The handler is replaced on every bind because position and item change when the cell is
        // recycled. The listener field is read at tap time, so a listener set after binding still
        // receives clicks.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
        //加载小图
        NorvetraImageLoader.getInstance().loadCircularRadius(convertView.getContext(), item.getSmallImage(), itemView.imageView);
        return convertView;
    }

    class ItemView {
        ImageView imageView;
        ImageView srcView;
    }

    public interface GridImageOnClickListener {

        /**
         * @param index item索引
         * @param item  被点击的图片
         */
        void onItemClick(int index, BaseImage item);


    }


}
