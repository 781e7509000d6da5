/*
 * Base full-screen image viewer. onCreate takes photoList and the start position from the intent,
 * or from saved state after recreation, then wires a TopBar, a CustomViewPager and a
 * PhotoBrowseAdapter over that list. Taps, long presses and page changes on the pager are routed
 * to protected hooks that subclasses override: onImageClick, onImageLongClick, onImagePageSelected
 * and firstTimeTitle. The adapter holds the same list object, so a subclass edits photoList and
 * then calls notifyDataSetChanged. onSaveInstanceState stores the list and the current page so
 * that recreation restores both.
 */
package com.norvetra.priview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.CustomViewPager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BaseBrowseActivity extends BaseActivity {
	/**
	 * Extra key for the image list, used in the starting intent, in saved state and in the result
	 * returned to callers.
	 */
	public static final String PHOTO_LIST = "PhotoList";
	public static final String POSITION = "position";
	protected TopBar mTopBar;
	protected CustomViewPager mViewPager;
	protected PhotoBrowseAdapter mAdapter;
	protected ArrayList<BaseImage> photoList;
	protected LinearLayout bottomLayout;

	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			int position = mViewPager.getCurrentItem();
			onImageLongClick(position);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View view, float x, float y) {
			int position = mViewPager.getCurrentItem();
			onImageClick(position);

		}
	};

	/**
	 * 通知ViewPagr Item 选中事件
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Helper.log("ViewPage.size:" + mViewPager.getChildCount() + "  onPageSelected:" + position);
			// The counter title is set before the hook runs, so a subclass hook can replace it.
			mTopBar.setTitle((position + 1) + "/" + photoList.size());
			onImagePageSelected(position);
			// Resets the zoom of the newly selected page's large image, but only if the adapter
			// has a cached holder for that position.
			mAdapter.resetView(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int position = 0;
		setContentView(R.layout.photo_browse_layout);
		// Intent data is read only on first creation. On recreation the saved bundle wins, so
		// edits made to the list survive.
		if (savedInstanceState == null) {
			photoList = getIntent().getParcelableArrayListExtra(PHOTO_LIST);
			position = getIntent().getIntExtra(POSITION, 0);
		} else {
			photoList = savedInstanceState.getParcelableArrayList(PHOTO_LIST);
			position = savedInstanceState.getInt(POSITION, 0);
		}

		// initLayout must run after photoList is set, because the adapter and title read it.
		// Subclasses that touch bottomLayout, mTopBar or mViewPager must call super.onCreate
		// first.
		initLayout(position);

		// On 5.0 and later the status bar is painted black; on 4.4 it is made translucent instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
			Window window = getWindow();
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.BLACK);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
			getWindow().setAttributes(localLayoutParams);
		}
	}

	@Override
	protected void main() {
	}

	private void initLayout(int position) {
		/**
		 * 初始化底部图标
		 */
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_option_layout);

		mTopBar = (TopBar) findViewById(R.id.image_preview_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				BaseBrowseActivity.this.onBackPressed();
			}
		});
		mTopBar.getTitleView().setTextColor(Color.WHITE);
		mTopBar.setLeftTextColor(Color.WHITE);
		mTopBar.setRightTextColor(Color.WHITE);

		mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		mAdapter = new PhotoBrowseAdapter(this, photoList, mOnViewTapListener,
				mOnLongClickListener);
		mViewPager.setAdapter(mAdapter);

		mViewPager.setCurrentItem(position);
		// The title for the starting position is set explicitly here rather than left to the page
		// listener.
		firstTimeTitle(position);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(PHOTO_LIST, photoList);
		// The current page is saved together with the list, so onCreate restores both.
		outState.putInt(POSITION, mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Default title is the one-based index over the total; for example, position 2 of 5 images
	 * gives "3/5".
	 */
	protected void firstTimeTitle(int position) {
		mTopBar.setTitle((position + 1) + "/" + photoList.size());
	}

	/**
	 * 图片单击事件
	 * 
	 * @param position
	 *            图片位子
	 */
	protected void onImageClick(int position) {
		// By default a tap closes the viewer.
		onBackPressed();
	}

	/**
	 * ViewPager 改变 当前项通知 子类
	 * 
	 * @param position
	 */
	protected void onImagePageSelected(int position) {

	}

	/**
	 * 图片长按事件
	 * 
	 * @param position
	 *            图片位置
	 */
	protected void onImageLongClick(final int position) {

	}

}
