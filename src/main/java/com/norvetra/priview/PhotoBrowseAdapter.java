/*
 * Pager adapter that builds one page per BaseImage, each holding a small and a large PhotoView
 * that Glide fills from the image's small and large addresses. Both views forward taps and long
 * presses to the listeners supplied by the activity. Holders are cached by position in mapView so
 * that resetView can undo zoom on the large image. getItemPosition returns POSITION_NONE, so the
 * pager recreates its pages after notifyDataSetChanged, which lets deletions in the shared list
 * show up.
 */
package com.norvetra.priview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowseAdapter extends PagerAdapter{
	private LayoutInflater inflater;
	private ArrayList<BaseImage> photoItems;
	private View.OnLongClickListener mLongClickListener;
	private PhotoViewAttacher.OnViewTapListener clickListener;
	/**
	 * Entries are added in instantiateItem and never removed; re-creating a page at a position
	 * replaces that position's older holder.
	 */
	private HashMap<Integer,ViewHolder> mapView;
	
	public PhotoBrowseAdapter(Context context,ArrayList<BaseImage> photoItems,PhotoViewAttacher.OnViewTapListener clickListener,View.OnLongClickListener longClickListener) {
		this.inflater=LayoutInflater.from(context);
		this.photoItems = photoItems;
		this.clickListener = clickListener;
		this.mLongClickListener = longClickListener;
		this.mapView = new HashMap<Integer, PhotoBrowseAdapter.ViewHolder>();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		Helper.log("destroyItem()   ViewGroup.size()--"+container.getChildCount()+"   position:" + position);
	}

	@Override
	public int getCount() {
		// Reads the shared list on each call, so removals made by the activity change the count.
		return photoItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseImage item = photoItems.get(position);
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.photo_browse_item,null);
		holder.smallImage = (PhotoView)view.findViewById(R.id.small_image);
		holder.bigImage = (PhotoView)view.findViewById(R.id.big_image);
		
		holder.smallImage.setOnViewTapListener(clickListener);
		holder.smallImage.setOnLongClickListener(mLongClickListener);
		holder.bigImage.setOnViewTapListener(clickListener);
		holder.bigImage.setOnLongClickListener(mLongClickListener);
		mapView.put(position, holder);
		
		// The small and large images are requested as two separate Glide loads into their own
		// views.
		Glide.with(container.getContext())
		.load(item.getSmallImage())
		.into(holder.smallImage);
		Glide.with(container.getContext())
		.load(item.getBigImage())
		.into(holder.bigImage);
		
		container.addView(view);
		
		return view;
	}
  
	protected class ViewHolder{
		private PhotoView smallImage;
		private PhotoView bigImage;
	}
	
	public void resetView(int position){
		if(mapView.containsKey(position)){
			// A scale of 1.0 returns the large image to its unzoomed size.
			mapView.get(position).bigImage.setScale(1.0f);
		}
	}

	@Override
	public int getItemPosition(Object object) {  
	    return POSITION_NONE;  
	} 
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object returned by instantiateItem.
		return view == object;
	}
}
