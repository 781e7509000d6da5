/*
 * Turns the emoji pages from EmojiUtil into one seven-column EmojiGridView per page inside a
 * ViewPager, with a FlowIndicator tracking the current page. Grid clicks pass through an internal
 * relay to the listener set with onEmojiClick. The pager height is fixed from four emoji rows'
 * worth of spacing.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvetra.MyPagerAdapter;
import com.norvetra.util.Helper;
import com.norvetra.util.view.FlowIndicator;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * * * * * * * * * * * * * * *
 * 表情容器
 */
public class EmojiContainer extends LinearLayout {
	private ViewPager mViewPager;
	private FlowIndicator mFlowIndicator;
	private ArrayList<View> viewList;
	private MyPagerAdapter mAdapter;
	private OnEmojiClickListener mOnEmojiClickListener;
	private int verticalSpacing;
	
	public EmojiContainer(Context context) {
		super(context);
		initView();
	}

	public EmojiContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_viewpage, this);
		mViewPager =  (ViewPager) findViewById(R.id.emoji_vpager);
		mFlowIndicator = (FlowIndicator) findViewById(R.id.emoji_point);
		initEmojiData();
	}
	
	private void initEmojiData(){
		ArrayList<ArrayList<EmojiItem>> dataList = EmojiUtil.getInstance(getContext()).getEmojiList();
		// 15dp serves both as the row spacing and as the top and bottom padding of every page.
		verticalSpacing = Helper.dip2px(getContext(), 15); //上下间距
		// When the list is null, no pages are built and the pager is left without an adapter.
		if(dataList != null){
			viewList = new ArrayList<View>(dataList.size());
			for(int i=0; i<dataList.size(); i++){
				ArrayList<EmojiItem> list = dataList.get(i);
				EmojiGridView gridView = new EmojiGridView(getContext());
				gridView.setEmojiData(list);
				gridView.onEmojiClick(onEmojiClickListener);
				gridView.setVerticalSpacing(verticalSpacing);
				gridView.setNumColumns(7); //列数
				gridView.setPadding(0, verticalSpacing, 0, verticalSpacing);
				if (android.os.Build.VERSION.SDK_INT > 11) {
					// Turning off split touches stops two emoji cells from each taking a separate
					// finger at once.
					gridView.setMotionEventSplittingEnabled(false);
				}
				gridView.setCacheColorHint(0);
				gridView.setGravity(Gravity.CENTER);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				viewList.add(gridView);
			}
			initViewPager(viewList);
		}
	}
	
	/**
	 * 高度计算
	 * 表情行高合计120dp，加上4个间距（上下内边距与行间距）
	 */
	private int getViewPagerHeight(){
		int lineCount = 4;
		// Four spacings cover the two paddings and the gaps between rows. Example: 120dp plus 4 ×
		// 15dp comes to about 180dp in pixels.
		return Helper.dip2px(getContext(), 120) + lineCount * verticalSpacing;
	}
	
	private void initViewPager(ArrayList<View> list){
		//修改表情高度
		int height = getViewPagerHeight();
		int top = Helper.dip2px(getContext(), 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.setMargins(0, top, 0, 0);
		mViewPager.setLayoutParams(params);
		
		mAdapter = new MyPagerAdapter(list);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				mFlowIndicator.setSeletion(position);
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
        });
		// The indicator gets one dot per page and follows page selection.
		mFlowIndicator.setCount(viewList.size());
	}
	
	OnEmojiClickListener onEmojiClickListener = new OnEmojiClickListener(){
		@Override
		public void onEmojiClick(EmojiItem face) {
			// The outer listener is read at click time, so it can be set after the pages are
			// built.
			if(mOnEmojiClickListener != null){
				mOnEmojiClickListener.onEmojiClick(face);
			}
		}
	};
	
	/**
	 * 设置监听器
	 */
	public void onEmojiClick(OnEmojiClickListener listener){
		mOnEmojiClickListener = listener;
	}
	
	public interface OnEmojiClickListener{
		public void onEmojiClick(EmojiItem face);
	}

}
