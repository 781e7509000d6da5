/*
 * Shows a grid of function entries, each an icon and a label, inflated from a layout into this
 * LinearLayout. setAdapter wraps the given list in the inner adapter. The adapter's getView reuses
 * item views through a holder kept in the view tag. A click on a cell passes that cell's item to
 * the listener set by onClickFunction, and the field is read at click time.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridaza.chs.R;

import java.util.List;

public class FunctionContainer extends LinearLayout{

	private GridView mGridVeiw;
	private IFunctionListener mIFunctionListener;
	
	public FunctionContainer(Context context) {
		super(context);
		initView();
	}

	public FunctionContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Setting the listener before the adapter is not required, because the click handler reads
	 * mIFunctionListener only when a cell is tapped; a later onClickFunction call still takes
	 * effect.
	 */
	public FunctionContainer(Context context,List<FunsItem> dataList,IFunctionListener iFunctionListener) {
		super(context);
		initView();
		this.onClickFunction(iFunctionListener);
		this.setAdapter(dataList);
	}

	private void initView() {
		// Inflates with this view as root so the layout's views become its children; mGridVeiw
		// must be found here because setAdapter uses it.
		LayoutInflater.from(getContext()).inflate(R.layout.function_viewpage, this);
		mGridVeiw = (GridView) findViewById(R.id.gridview);
	}
	
	/**
	 * Each call builds a new adapter that keeps the given list reference, so rows show the list's
	 * contents as they are when drawn.
	 */
	public void setAdapter(List<FunsItem> dataList){
		FunsAdapter funsAdapter = new FunsAdapter(dataList);
		mGridVeiw.setAdapter(funsAdapter);
	}
	
	public void onClickFunction(IFunctionListener iFunctionListener){
		this.mIFunctionListener = iFunctionListener;
	}

	class FunsAdapter extends BaseAdapter {

		private List<FunsItem> dataList;

		FunsAdapter(List<FunsItem> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FunsHander hander;
			View view;

			// A new row looks up its two child views once and stores them in the tag; a recycled
			// row reads them back from the tag.
			if (convertView == null) {
				hander = new FunsHander();
				
				view = LayoutInflater.from(getContext()).inflate(R.layout.emoji_item_apps, parent, false);
				
				hander.iconView  = (ImageView) view.findViewById(R.id.image_icon);
				hander.nameView  = (TextView) view.findViewById(R.id.title_view);
				view.setTag(hander);
			} else {
				view = convertView;
				hander = (FunsHander) convertView.getTag();
			}

			final FunsItem mFunsItem = dataList.get(position);
			hander.iconView.setImageResource(mFunsItem.getIconId());
			hander.nameView.setText(mFunsItem.getNameId());

			// The listener is set again on each bind so a recycled view reports the item at its
			// current position, not the one it showed before.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while no listener is set.
					if (mIFunctionListener != null) {
						mIFunctionListener.onClickFunction(mFunsItem);
					}
				}
			});
			return view;
		}

	}

	class FunsHander {
		public ImageView iconView;
		public TextView nameView;
	}
	
	public static interface IFunctionListener{
		void onClickFunction(FunsItem funsItem);
	}

}
