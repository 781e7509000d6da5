/*
 * Shows a row of picture-book mode tabs (hear, read after, record, read, auto page turn) and
 * reports each tab click to an outside listener. Each icon/title pair is wrapped in a TabViewItem,
 * and every icon click goes through tabViewListener. Picking a mode tab disables and deselects the
 * other tabs. Clicking the selected tab again re-enables them all. The auto tab toggles on its own
 * and only changes its title between auto and manual page turning. setRecordModel decides whether
 * the read-after, record and read tabs are shown and whether the reset and disable steps touch
 * them.
 */
package com.norvetra.activity.picturebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class PictureTabView extends TableLayout {

	private TabViewItem hearView;
	private TabViewItem readAfterView;
	private TabViewItem recordView;
	private TabViewItem readView;
	private TabViewItem autoView;
	
	/**
	 * Tab of the most recent mode click (not the auto tab), used to tell a repeat click from a
	 * switch.
	 */
	private TabViewItem lastView;
	/**
	 * Currently chosen mode tab, or null when none is chosen; getModelType maps null to NORMAL.
	 */
	private TabViewItem checkView;
	
	public static final int HEAR = 1;			//听
	public static final int READ_AFTER = 2;		//跟读
	public static final int RECORD = 3;			//录音
	public static final int READ = 4;			//读
	public static final int NORMAL = 5;			//正常模式
	public static final int AUTO_MODEL = 6;		//自动翻页，手动翻页
	
	/**
	 * Starts false, so until setRecordModel(true) only the hear tab is reset or disabled.
	 */
	private boolean isRecord;

	public PictureTabView(Context context) {
		super(context);
		initLayout();
	}

	public PictureTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	private void initLayout() {
		// Must run before the TabViewItems are built, because their constructors look up child
		// views inside this inflated layout.
		LayoutInflater.from(getContext()).inflate(R.layout.study_picture_fun, this,true);
		hearView = new TabViewItem(R.id.picture_hear_btn,R.id.picture_hear_tv,HEAR);
		readAfterView = new TabViewItem(R.id.picture_read_after_btn,R.id.picture_read_after_tv,READ_AFTER);
		recordView = new TabViewItem(R.id.picture_record_btn,R.id.picture_record_tv,RECORD);
		readView = new TabViewItem(R.id.picture_read_btn,R.id.picture_read_tv,READ);
		autoView = new TabViewItem(R.id.picture_auto_btn,R.id.picture_auto_tv,AUTO_MODEL);
		
		hearView.setOnClickListener(tabViewListener);
		readAfterView.setOnClickListener(tabViewListener);
		recordView.setOnClickListener(tabViewListener);
		readView.setOnClickListener(tabViewListener);
		autoView.setOnClickListener(tabViewListener);
		
		// The view starts in auto page-turn mode with the auto title shown.
		setAutoPlay(true);
	}
	
	public boolean isAutoPlay() {
		return autoView.isSelected();
	}
	
	public void setAutoPlay(boolean selected) {
		autoView.setSelected(selected);
		autoView.setTitleView(selected ? R.string.auto_page_up : R.string.hand_page_up);
	}

	ITabViewListener tabViewListener = new ITabViewListener() {
		
		@Override
		public void onClickTabView(TabViewItem view) {
			boolean isSelected = view.isSelected();
			// The auto tab returns early, so it never changes checkView or lastView and never
			// disables the mode tabs.
			if(view.modelType == AUTO_MODEL) {
				setAutoPlay(!isSelected);
				if(listener != null){
					listener.onClickTabAutoView(!isSelected);
				}
				return;
			}else if(isSelected) {//当前是被选中的
				checkView = null;
				resetState();
			}else {
				checkView = view;
				// Disable everything first, then re-enable only the clicked tab, so it stays
				// clickable to deselect.
				setViewEnabled(false);
				cancelSelected();
				view.setSelected(true);
				view.setEnabled(true);
			}
			
			if(listener != null){
				Helper.log("onClickTabView:"+view.modelType+", "+view.isSelected()+", "+lastModeType(view.modelType));
				// The third argument compares with the previous click: clicking HEAR twice sends
				// (HEAR, true, false), then (HEAR, false, true).
				listener.onClickTabView(view.modelType,view.isSelected(),lastModeType(view.modelType));
			}
			lastView = view;
		}
	};
	
	/**
	 * Applies a mode from outside without notifying the listener. READ_AFTER and READ both light
	 * the read-after tab. Values without a case are ignored.
	 */
	public void setSelectItem(int model) {
		switch (model) {
		case HEAR: {
			setViewEnabled(false);
			cancelSelected();
			hearView.setSelected(true);
			hearView.setEnabled(true);
		}
			break;
		case READ_AFTER:
		case READ: {
			setViewEnabled(false);
			cancelSelected();
			readAfterView.setSelected(true);
			readAfterView.setEnabled(true);
		}
			break;
		case RECORD: {
			setViewEnabled(false);
			cancelSelected();
			recordView.setSelected(true);
			recordView.setEnabled(true);
		}
			break;
		case NORMAL: {
			resetState();
		}
			break;
		}
	}
	
	/**
	 * True only when the last clicked mode tab has the given type; false before any mode click.
	 */
	private boolean lastModeType(int newModelType) {
		if(lastView == null) {
			return false;
		}
		return lastView.modelType == newModelType;
	}
	
	public int getModelType() {
		if(checkView == null) {
			return NORMAL;
		}else {
			return checkView.modelType;
		}
	}

	public void resetState() {
		setViewEnabled(true);
		cancelSelected();
	}
	
	/**
	 * The record-related tabs are left alone unless record mode is on.
	 */
	private void cancelSelected() {
		hearView.setSelected(false);
		if(!isRecord) {
			return;
		}
		readAfterView.setSelected(false);
		recordView.setSelected(false);
		readView.setSelected(false);
	}
	
	private void setViewEnabled(boolean enabled) {
		hearView.setEnabled(enabled);
		if(!isRecord) {
			return;
		}
		readAfterView.setEnabled(enabled);
		recordView.setEnabled(enabled);
		readView.setEnabled(enabled);
	}
	
	public void setRecordModel(boolean isRecord) {
		this.isRecord = isRecord;
		// INVISIBLE keeps their space in the table, so the row layout does not shift.
		readAfterView.setVisiable(isRecord);
		recordView.setVisiable(isRecord);
		readView.setVisiable(isRecord);
	}

	private IPictureTabViewListener listener;

	public void setOnClickTabViewListener(IPictureTabViewListener listener){
		this.listener = listener;
	}

	public interface IPictureTabViewListener {
		/**
		 * position carries one of the mode constants, not a list index.
		 */
		void onClickTabView(int position, boolean isSelected, boolean isSwitchModel);
		void onClickTabAutoView(boolean isAutoPlay);
	}

	public interface ITabViewListener {
		public void onClickTabView(TabViewItem view);
	}

	/**
	 * Only the icon gets the click handler, so taps on the title do nothing. The listener must be
	 * set before the first click.
	 */
	class TabViewItem implements OnClickListener {
		ImageView iconView;
		TextView titleView;
		int modelType;
		ITabViewListener listener;
		
		public TabViewItem(int viewId, int textViewId, int modelType) {
			this.modelType = modelType;
			this.iconView = (ImageView) findViewById(viewId);
			this.titleView = (TextView)findViewById(textViewId);
			this.iconView.setOnClickListener(this);
		}
		
		public void setOnClickListener(ITabViewListener listener) {
			this.listener = listener;
		}
		
		void setTitleView(int resid) {
			this.titleView.setText(resid);
		}
		
		boolean isEnabled() {
			return iconView.isEnabled();
		}
		
		boolean isSelected() {
			return iconView.isSelected();
		}
		
		void setVisiable(boolean isVisiable) {
			iconView.setVisibility(isVisiable ? View.VISIBLE:View.INVISIBLE);
			titleView.setVisibility(isVisiable ? View.VISIBLE:View.INVISIBLE);
		}
		
		void setEnabled(boolean enabled) {
			iconView.setEnabled(enabled);
			titleView.setEnabled(enabled);
		}

		void setSelected(boolean selected) {
			iconView.setSelected(selected);
			titleView.setSelected(selected);
		}

		@Override
		public void onClick(View v) {
			listener.onClickTabView(this);
		}
	}

}
