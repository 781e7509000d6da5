/*
 * Feeds a grid with one square thumbnail for each image in the list it is given, loading each
 * image's small link into its cell. getView reuses a recycled cell when one is passed in, loads
 * the thumbnail for the new position into it, and sets a fresh click handler. That handler reports
 * the cell and its position to the listener given to the constructor.
 */
package com.norvetra.activity.more.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.util.NorvetraImageLoader;

import java.util.ArrayList;

/**
 * 相册一组内的缩略图网格（NonScrollableGridView），每格是一张正方形缩略图，点击回调格子位置
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Kept by reference, so the caller's later changes show after notifyDataSetChanged. It must
     * not be null, because getCount calls size() on it.
     */
    private ArrayList<BaseImage> images;
    private OnChildClickListener onChildClickListener;

    public ImageGridAdapter(ArrayList<BaseImage> images, OnChildClickListener onChildClickListener) {
        this.images = images;
        this.onChildClickListener = onChildClickListener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a place in the list, not to an
        // image.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new SquareThumbView(parent.getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        NorvetraImageLoader.getInstance().load(parent.getContext(), images.get(position).getSmallImage(), imageView);
        // A new listener is set on every bind, so the captured position matches the cell's current
        // image after reuse.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildClickListener != null) {
                    onChildClickListener.onChildClick(v, position);
                }
            }
        });
        return imageView;
    }

    public interface OnChildClickListener {
        void onChildClick(View childView, int childPosition);
    }

    /**
     * 高度等于宽度的缩略图
     */
    private static class SquareThumbView extends ImageView {

        SquareThumbView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec for both dimensions makes the height equal the width, which
            // gives square cells at any column width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
