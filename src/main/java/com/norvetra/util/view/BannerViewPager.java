/*
 * Shows a row of Banner images in a ViewPager, with a title strip and a page indicator from the
 * inflated layout. setItemList builds one rounded, centre-cropped image view per banner, loads its
 * cover URL and routes taps to an IBannerListener. A timer advances the pager through
 * timerHandler, and the page-change listener keeps the timer position, indicator and title in step
 * with whichever page is shown. Call setRadius before setItemList, and startCoverPageTimer after
 * it, since both read state that setItemList sets up.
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
import com.norvetra.view.plus.Banner;
import com.pridaza.chs.R;

import java.util.ArrayList;

public class BannerViewPager extends RelativeLayout{


	private TextView titleView;
	private ArrayList<Banner> coverList;
	private ArrayList<View> coverViewList;
	private MyPagerAdapter coverAdapter;


	private CustomTimer customTimer;
	private ViewPager mViewPager;


	private FlowIndicator flowIndicator;
	private boolean titleVisibe = true;
	private boolean indicatorVisiable=true;
	private float radius=0.0f;

	public BannerViewPager(Context context) {
		super(context);
		initView();
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}



	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.cover_head_viewpager, this);
		mViewPager = (ViewPager) findViewById(R.id.c_view_pager);
		titleView = (TextView) findViewById(R.id.c_title);
		flowIndicator = (FlowIndicator) findViewById(R.id.c_indicator);


		// keep the 320:150 banner ratio across screen widths
		float height = (float)DeviceUtil.getDisplayWidth(getContext())
				/ 320.0f
				* 150.0f;
		// Height follows screen width at 150/320; for example a 1080 px wide display gives 1080 /
		// 320 * 150 = 506.25, cast down to 506 px.
		mViewPager.getLayoutParams().height = (int)height;
		coverRadius();
		initValues();
	}

	private void initValues(){
		// timerHandler is a field initializer, which Java runs before the constructor body calls
		// initView, so it is already non-null here.
		customTimer = new CustomTimer(timerHandler);
		coverList = new ArrayList<Banner>();
		coverViewList = new ArrayList<View>();

		// The adapter shares coverViewList itself; setItemList refills this same list and calls
		// notifyDataSetChanged, so the list object must never be replaced.
		coverAdapter = new MyPagerAdapter(coverViewList);
		mViewPager.setAdapter(coverAdapter);
		flowIndicator.setCount(coverViewList.size());

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Runs for both user swipes and timerHandler moves, so the timer, indicator and
				// title always see the page actually shown.
				customTimer.setCurrentPosition(position);
				flowIndicator.setSeletion(position);

				if(titleVisibe){
					// coverList and coverViewList are filled in the same order, so page position i
					// maps to banner i.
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
	 * Only sets the title strip background; image corner rounding is done per view in setItemList
	 * from radius.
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
	 * Read only when setItemList builds image views, so a change affects later lists, not the ones
	 * already shown.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public interface IBannerListener{
		public void onClickBanner(Banner item);
	}
	
	public void setItemList(ArrayList<Banner> noticeList,final IBannerListener  onClickListener) {
		// The timer is stopped but not restarted here; callers must call startCoverPageTimer again
		// afterwards.
		cancelCoverPageTimer();
		
		// A null or empty list leaves the previous banners in place, with their timer stopped.
		if(noticeList==null||noticeList.size()==0){
			return;
		}
		
		coverList.clear();

		coverList.addAll(noticeList);
		coverViewList.clear();

		int listSize=coverList.size();
		
		for (int i = 0; i < listSize ; i++) {
			final Banner item = coverList.get(i);
			SimpleDraweeView pImageView = new SimpleDraweeView(getContext());
			
			pImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// With the default radius of 0 the corners stay square.
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius); 
			pImageView.getHierarchy().setRoundingParams(roundingParams);
			coverViewList.add(pImageView);

			pImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onClickBanner(item);
					}
				}
			});
			// An empty cover URL still adds a clickable page; it just shows no image.
			if(!TextUtils.isEmpty(item.getCoverUrl())){
				pImageView.setImageURI(Uri.parse(item.getCoverUrl()));
				
			}
		}
		coverAdapter.notifyDataSetChanged();
		flowIndicator.setCount(listSize);
		mViewPager.setCurrentItem(0);
		flowIndicator.setSeletion(0);
		// One banner hides the indicator even when indicatorVisiable is true, since there is
		// nothing to page through.
		if(indicatorVisiable&&listSize>1){
			flowIndicator.setVisibility(View.VISIBLE);
		}else{
			flowIndicator.setVisibility(View.INVISIBLE);
		}
		

		// Reapplies the stored title visibility to the freshly filled pager.
		setTitleVisible(titleVisibe);
		if(titleVisibe&&coverList.size()>0){
			titleView.setText(noticeList.get(0).getTitle());
		}

	}
	
	public void startCoverPageTimer() {
		cancelCoverPageTimer();
		customTimer.setTag("CoverPage");
		// With zero or one banner no timer is started, so a single page never auto-advances.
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
	 * Moves the pager to the index the timer reports; setCurrentItem then fires onPageSelected,
	 * which updates the title and indicator.
	 */
	private CustomTimer.CustomTimerHandler timerHandler = new CustomTimer.CustomTimerHandler() {

		@Override
		public void timeResult(int i) {
			mViewPager.setCurrentItem(i);
		}
	};
}
