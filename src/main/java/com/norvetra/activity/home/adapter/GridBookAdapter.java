/*
 * Feeds a list of BookInfo entries to an AdapterView, inflating one b_book_item view per book,
 * showing its title and loading its cover through NorvetraImageLoader. Cover width comes from
 * getViewItemWidth, which splits the screen width among all items plus gaps of one sixth of an
 * item; the result is computed once and cached in itemWidth. Cover height comes from a separate
 * quarter-screen width scaled by 1.2255. getViewSpace returns the matching gap. The constructor
 * keeps the caller's list reference rather than a copy.
 */
package com.norvetra.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class GridBookAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<BookInfo> dataList1;
	/**
	 * 0 means not yet computed; once set it is never recomputed, even if the list size changes
	 * later.
	 */
	private int itemWidth = 0;

	public GridBookAdapter(Context context, ArrayList<BookInfo> dataList1) {
		this.dataList1 = dataList1;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList1.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ItemHolder {
		public ImageView imageView;
		public TextView titleView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		View mView;
		// Sizing and view lookup happen only when a view is first inflated; recycled views reuse
		// the holder stored in their tag.
		if (convertView == null) {
			itemHolder = new ItemHolder();
			mView = mLayoutInflater.inflate(R.layout.b_book_item, null);

			itemHolder.imageView = (ImageView) mView.findViewById(com.eduhdsdk.R.id.icon);
			itemHolder.titleView = (TextView) mView.findViewById(com.eduhdsdk.R.id.title);

			int winWidth = parent.getResources().getDisplayMetrics().widthPixels;

			int left_right_space = Helper.dip2px(parent.getContext(), 10);
			// Example: a 1080 px wide screen with 10 dp = 30 px gives width 270 - 30 = 240, and
			// height 240 * 1.2255 = 294.12, cast to 294.
			int width = winWidth / 4 - left_right_space;
			float height = width * 1.2255f;

			// Width comes from the cached grid width; only the height uses the quarter-screen
			// value above.
			itemHolder.imageView.getLayoutParams().width = getViewItemWidth(parent.getContext(),
					dataList1.size());
			itemHolder.imageView.getLayoutParams().height = (int) height;

			mView.setTag(itemHolder);
		} else {
			mView = convertView;
			itemHolder = (ItemHolder) mView.getTag();
		}

		// Runs for both new and recycled views, so a reused view shows the book at the current
		// position.
		BookInfo item = dataList1.get(position);
		itemHolder.titleView.setText(item.getTitle());
		NorvetraImageLoader.getInstance().load(mView.getContext(),
				item.getCoverURL(), itemHolder.imageView);

		return mView;

	}

	public int getViewItemWidth(Context mContext, int count) {
		if (itemWidth == 0) {
			int winWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// Items plus count - 1 gaps of a sixth of an item fill the screen: for 1080 px and 4
			// items, 1080 / (4 + 0.5) = 240 px; a count of 0 gives 0.
			int padding = count > 0 ? (int) (winWidth / (count + (count - 1) * (1 / 6f)))
					: 0;
			itemWidth = padding;
		}

		return itemWidth;
	}

	public int getViewSpace(Context mContext, int count) {
		int width = getViewItemWidth(mContext, count);
		// The gap is a sixth of the item width, e.g. 240 / 6 = 40 px, the same gap
		// getViewItemWidth assumes.
		return width / 6;
	}
}
