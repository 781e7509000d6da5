/*
 * Shows a list of DynamicVideo items as square thumbnail cells, each with a video icon drawn over
 * the thumbnail. getView inflates a cell once, keeps its two ImageViews in an ItemView holder
 * stored as the view tag, and rebinds a recycled cell on every call. Taps and long presses on the
 * icon go to the one VideoItemOnClickListener set through setListener, along with the position and
 * item.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.List;

public class WVideoListAdapter extends BaseAdapter{
	private List<DynamicVideo> listItem;
	private VideoItemOnClickListener listener;
	/**
	 * Side length in pixels of every cell; a quarter of it becomes the icon padding.
	 */
	private int itemWidth;
	
	public WVideoListAdapter(Context context, List<DynamicVideo> pathList, int itemWidth){
		this.listItem = pathList;
		this.itemWidth = itemWidth;
		Helper.dip2px(context, 2);
	}
	
	public void setListener(VideoItemOnClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public DynamicVideo getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView item;
		// Inflating and sizing happen only for a new cell; a recycled cell gets its holder back
		// from the tag and keeps its size and padding.
		if(convertView == null){
			item  = new ItemView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
			item.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			item.srcView = (ImageView) convertView.findViewById(R.id.image_src_icon);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
			// For example, an itemWidth of 200 gives a padding of 50 on each side, which leaves a
			// 100-pixel area for the icon.
			int padding = itemWidth/4;
			item.srcView.setPadding(padding, padding, padding, padding);
			convertView.setTag(item);
		}else{
			item = (ItemView) convertView.getTag();
		}
		item.srcView.setImageResource(R.drawable.video_thumb_icon_white);
		final DynamicVideo videoItem = getItem(position);
		
		// Listeners are rebound on every bind so that a recycled cell reports its current position
		// and item. The listener field is read at click time, so calling setListener after binding
		// still works.
		item.srcView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onClickItem(position, videoItem);
				}
			}
		});
		
		item.srcView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listener != null){
					listener.onLongClickItem(position, videoItem);
				}
				// Returning false leaves the long press unconsumed, so the view may also deliver
				// onClick when the press ends.
				return false;
			}
		});

		NorvetraImageLoader.getInstance().load(convertView.getContext(), videoItem.getThumbPath(), item.imageView);
		
	    return convertView;
	}
	
	public interface VideoItemOnClickListener{
		public void onClickItem(int pos, DynamicVideo selectedVideo);
		public void onLongClickItem(int pos, DynamicVideo selectedVideo);
	}
	
	class ItemView{
		ImageView imageView;
		ImageView srcView;
	}
}
