/*
 * Pages through CoverItem images in a ViewPager with a title strip and page indicator taken from
 * the inflated layout. setItemList makes one rounded, centre-cropped image view per item, loads
 * its image URL and sends taps to a CoverItemOnClick. A timer moves the pager via timerHandler,
 * while the page-change listener feeds each selected page back to the timer, indicator and title.
 * setRadius must come before setItemList to take effect, and startCoverPageTimer after it, because
 * it checks the item count.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.MyPagerAdapter;
import com.norvetra.util.DeviceUtil;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class CoverViewPager extends RelativeLayout{


	private TextView titleView;
	private ArrayList<CoverItem> coverList;
	private ArrayList<View> coverViewList;
	private MyPagerAdapter coverAdapter;


	private CustomTimer customTimer;
	private ViewPager mViewPager;


	private FlowIndicator flowIndicator;
	private boolean titleVisibe = true;
	private boolean indicatorVisiable=true;
	private float radius=0.0f;

	public CoverViewPager(Context context) {
		super(context);
		initView();
	}

	public CoverViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}



	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.cover_head_viewpager, this);
		mViewPager = (ViewPager) findViewById(R.id.c_view_pager);
		titleView = (TextView) findViewById(R.id.c_title);
		flowIndicator = (FlowIndicator) findViewById(R.id.c_indicator);


		// keep the 320:145 cover ratio across screen widths
		float height = (float)DeviceUtil.getDisplayWidth(getContext())
				/ 320.0f
				* 145.0f;
		// Height is 145/320 of the screen width; for example 720 px wide gives 720 / 320 * 145 =
		// 326.25, stored as 326 px. setViewPageHeight can later override this.
		mViewPager.getLayoutParams().height = (int)height;
		coverRadius();
		initValues();
	}

	private void initValues(){
		// timerHandler is initialised as a field before the constructor body runs initView, so the
		// timer gets a non-null handler.
		customTimer = new CustomTimer(timerHandler);
		coverList = new ArrayList<CoverItem>();
		coverViewList = new ArrayList<View>();

		// The adapter keeps a reference to coverViewList; setItemList clears and refills it in
		// place before notifyDataSetChanged, so swapping in a new list would leave the adapter on
		// the old one.
		coverAdapter = new MyPagerAdapter(coverViewList);
		mViewPager.setAdapter(coverAdapter);
		flowIndicator.setCount(coverViewList.size());

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Fires for swipes and for timer-driven moves alike, keeping timer position,
				// indicator and title on the same page.
				customTimer.setCurrentPosition(position);
				flowIndicator.setSeletion(position);

				if(titleVisibe){
					// Safe to index coverList by page position because setItemList builds
					// coverViewList in the same order.
					titleView.setText(coverList.get(position).getTitle());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {


			}
		});

	}

	public void setTitleVisible(boolean visible){
		titleVisibe = visible;
		if(visible){
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);

		}
	}

	/**
	 * Sets only the title strip's background drawable; image rounding comes from radius in
	 * setItemList.
	 */
	private void coverRadius(){
		LinearLayout titleBgView=(LinearLayout) findViewById(R.id.cover_title_bgview);
		titleBgView.setBackgroundResource(R.drawable.notice_title_bg);
	}

	public void setFlowIndicatorVisiable(boolean visiable){
		this.indicatorVisiable = visiable;
		flowIndicator.setVisibility(visiable?View.VISIBLE:View.INVISIBLE);
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Takes effect only for image views made by the next setItemList call.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}


	public interface CoverItemOnClick{
		public void onClick(CoverItem item);
	}
	
	public void setItemList(ArrayList<CoverItem> noticeList,final CoverItemOnClick  onClickListener) {
		// Stops any running timer without restarting it; startCoverPageTimer has to be called
		// again after a new list.
		cancelCoverPageTimer();
		
		// Null or empty input returns early, leaving the old items displayed with the timer
		// stopped.
		if(noticeList==null||noticeList.size()==0){
			return;
		}
		
		coverList.clear();

		coverList.addAll(noticeList);
		coverViewList.clear();

		int listSize=coverList.size();
		
		for (int i = 0; i < listSize ; i++) {
			final CoverItem item = coverList.get(i);
			SimpleDraweeView pImageView = new SimpleDraweeView(getContext());
			
			pImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// A radius of 0, the default, gives square corners.
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius); 
			pImageView.getHierarchy().setRoundingParams(roundingParams);
			coverViewList.add(pImageView);

			pImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onClick(item);
					}
				}
			});
			// Items with an empty image URL still get a page and a click listener, but no image is
			// loaded.
			if(!TextUtils.isEmpty(item.getImageURL())){
				pImageView.setImageURI(Uri.parse(item.getImageURL()));
				
			}
		}
		coverAdapter.notifyDataSetChanged();
		flowIndicator.setCount(listSize);
		mViewPager.setCurrentItem(0);
		flowIndicator.setSeletion(0);
		// The indicator shows only when allowed and there are at least two pages; a single item
		// keeps it invisible.
		if(indicatorVisiable&&listSize>1){
			flowIndicator.setVisibility(View.VISIBLE);
		}else{
			flowIndicator.setVisibility(View.INVISIBLE);
		}
		

		// Applies the stored title visibility again now that the items are in place.
		setTitleVisible(titleVisibe);
		if(titleVisibe&&coverList.size()>0){
			titleView.setText(noticeList.get(0).getTitle());
		}

	}
	
	public void startCoverPageTimer() {
		cancelCoverPageTimer();
		customTimer.setTag("CoverPage");
		// No timer starts for zero or one item, so a lone cover stays still.
		if (getItemSize() > 1) {
			customTimer.startTimer(getItemSize(), 5000, 5000);
		}
	}


	public ViewPager getViewPager(){
		return mViewPager;
	}
	public void cancelCoverPageTimer() {
		customTimer.cancelTimer();
	}

	public int getItemSize(){
		if(coverList==null)
			return 0;
		return coverList.size();
	}
	
	
	/**
	 * Sets the width of this view and the pager, but the height of the pager only.
	 * getLayoutParams() must already be set, so call this after the view has been given layout
	 * params by its parent.
	 */
	public void setViewPageHeight(int width,int height){
		this.getLayoutParams().width = width;
		this.mViewPager.getLayoutParams().width = width;
		this.mViewPager.getLayoutParams().height = height;
	}

	/**
	 * Moves the pager to the timer's index; the resulting onPageSelected call refreshes the
	 * indicator and title.
	 */
	private CustomTimer.CustomTimerHandler timerHandler = new CustomTimer.CustomTimerHandler() {

		@Override
		public void timeResult(int i) {
			mViewPager.setCurrentItem(i);
		}
	};
}
