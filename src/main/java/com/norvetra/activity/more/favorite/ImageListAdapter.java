/*
 * Feeds a ListView of album groups, where each row shows a group title above a non-scrolling grid
 * of that group's images, filled by a nested ImageGridAdapter. A tap on a grid cell goes up
 * through OnGroupClickListener with both the row position and the cell position, so the listener
 * can find the exact image. The adapter holds the caller's list itself, not a copy, so the caller
 * edits that list and then calls notifyDataSetChanged.
 */
package com.norvetra.activity.more.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.view.NonScrollableGridView;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

	private final int SINGLE_IMAGE = 0;// 单个图片

	private final int MORE_IMAGE = 1;// 多个图片

	/**
	 * The caller's list; getCount and getView read it on every call, so changes show up after a
	 * notify.
	 */
	private ArrayList<AlbumItem> mDatas;

	/**
	 * May be null, in which case grid taps are ignored.
	 */
	private ImageListAdapter.OnGroupClickListener mOnGroupClickListener;

	private int itemMaxWidth = 0;

	public ImageListAdapter(ArrayList<AlbumItem> datas,
			ImageListAdapter.OnGroupClickListener onGroupClickListener) {
		mDatas = datas;
		mOnGroupClickListener = onGroupClickListener;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = loadMoreLayout(position, convertView, parent);
		return view;
	}

	private View loadMoreLayout(final int position, View convertView,
			ViewGroup parent) {
		MoreHolder holder;
		// View-holder recycling: views are inflated and looked up once per row, then reused
		// through the tag on every later bind.
		if (convertView == null) {
			holder = new MoreHolder();
			// The parent is passed so the row's layout params resolve against the ListView, and
			// attachToRoot is false because the ListView adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.my_album_item_more_line, parent, false);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.categroy_title);
			holder.gridView = (NonScrollableGridView) convertView
					.findViewById(R.id.album_gridview);
			convertView.setTag(holder);
		} else {
			holder = (MoreHolder) convertView.getTag();
		}
		final AlbumItem data = mDatas.get(position);
		holder.titleView.setText(data.getTitle());
		// A new grid adapter is built on every bind, recycled rows included, so the grid shows
		// this group's images and its listener holds this row's position.
		final ImageGridAdapter adapter = new ImageGridAdapter(
				data.getFolderData(), new ImageGridAdapter.OnChildClickListener() {

					@Override
					public void onChildClick(View childView, int childPosition) {
						if (mOnGroupClickListener != null) {
							mOnGroupClickListener.onGroupClick(childView,
									position, childPosition);
						}
					}
				});
		holder.gridView.setAdapter(adapter);
		return convertView;
	}

	private int[] getViewSize(float width, float height) {
		if (width == 0 || height == 0) {
			return new int[] { itemMaxWidth, itemMaxWidth };
		}
		if (width > height) {
			if (width > itemMaxWidth) {
				float sheight = itemMaxWidth / width * height;
				int minHeight = itemMaxWidth / 3;
				if (sheight < itemMaxWidth / 3) {
					sheight = minHeight;
				}
				return new int[] { itemMaxWidth, (int) (sheight) };
			}
			return new int[] { itemMaxWidth, itemMaxWidth / 2 };
		} else if (width < height) {
			if (height > itemMaxWidth) {
				float swidth = itemMaxWidth / height * width;
				int minWidth = itemMaxWidth / 3;
				if (swidth < minWidth) {
					swidth = minWidth;
				}
				return new int[] { (int) swidth, itemMaxWidth };
			}
			return new int[] { itemMaxWidth / 2, itemMaxWidth };
		}
		return new int[] { itemMaxWidth, itemMaxWidth };
	}

	private int[] getViewSize2(float width, float height) {
		if (width == 0 || height == 0) {
			return new int[] { itemMaxWidth, itemMaxWidth };
		}
		if (width > height) {
			return new int[] { itemMaxWidth, itemMaxWidth / 2 };
		} else if (width < height) {
			return new int[] { itemMaxWidth / 2, itemMaxWidth };
		}
		return new int[] { itemMaxWidth, itemMaxWidth };
	}

	class SingleHolder {
		ImageView imageView;

		TextView titleView;
	}

	class MoreHolder {
		NonScrollableGridView gridView;

		TextView titleView;
	}

	/**
	 * groupPosition indexes the adapter's list and childPosition indexes that group's
	 * getFolderData(); for example (1, 0) is the first image of the second group.
	 */
	interface OnGroupClickListener {
		public void onGroupClick(View view, int groupPosition, int childPosition);
	}

}
