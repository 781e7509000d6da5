/*
 * Builds a tab bar of play, record or share, and auto-page buttons from an inflated layout, and
 * reports clicks to one IPictureTabViewListener. Each button is a TabViewItem that pairs an icon
 * and a title and forwards icon clicks to the internal tabViewListener. That listener applies the
 * selection rules and then calls the outer listener. Play and record are mutually exclusive
 * through checkView. The auto button toggles on its own and never changes checkView.
 * setRecordModel decides whether the record layout or the share layout is shown.
 */
package com.norvetra.activity.picturebook.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class PicBookTabView extends TableLayout {

	public static final int PLAY = 1;
	public static final int RECORD = 2;
	public static final int SHARE = 3;
	public static final int NORMAL = 4;
	public static final int AUTO_MODEL = 5;
	/**
	 * The selected play, record or share item, or null when none is selected, which getModelType
	 * reports as NORMAL.
	 */
	private TabViewItem checkView = null;
	private TabViewItem playView = null;
	private TabViewItem recordView = null;
	private TabViewItem shareView = null;
	private TabViewItem autoView = null;
	private TableRow tableRow = null;
	/**
	 * When true, the record layout is shown and the share layout is gone, and record selection is
	 * permitted.
	 */
	private boolean isRecord = false;

	public interface IPictureTabViewListener {
		/**
		 * 点击功能按钮
		 * 
		 * @param type
		 *            PLAY / RECORD / SHARE
		 * @param isOpen
		 *            是否选中
		 */
		public void onClickTabView(int type, boolean isOpen);

		/**
		 * 是否自动播放
		 */
		public void onClickTabAutoView(boolean autoPlay);
	}

	public PicBookTabView(Context context) {
		super(context);
		initLayout();
	}

	public PicBookTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.pic_book_fun, this, true);
		tableRow = (TableRow) findViewById(R.id.pic_book_row);
		playView = new TabViewItem(R.id.picture_play_btn, R.id.picture_play_tv, PLAY);
		recordView = new TabViewItem(R.id.picture_record_btn, R.id.picture_record_tv, RECORD);
		shareView = new TabViewItem(R.id.picture_share_btn, R.id.picture_share_tv, SHARE);
		autoView = new TabViewItem(R.id.picture_auto_btn, R.id.picture_auto_tv, AUTO_MODEL);

		playView.setOnClickListener(tabViewListener);
		recordView.setOnClickListener(tabViewListener);
		shareView.setOnClickListener(tabViewListener);
		autoView.setOnClickListener(tabViewListener);
		// The defaults are auto page-turning on and record mode on.
		setAutoPlay(true);
		setRecordModel(true);
	}

	public void setFunVisable(boolean isVisible) {
		// Hiding uses INVISIBLE, so the row keeps its space. Only showing runs a 200 ms fade from
		// alpha 0 to 1.
		tableRow.setVisibility(isVisible ? VISIBLE : INVISIBLE);
		if (!isVisible) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(tableRow, "alpha", 0, 1);
		animator.setDuration(200);
		animator.start();
	}

	public boolean isAutoPlay() {
		return autoView.isSelected();
	}

	public void setAutoPlay(boolean play) {
		autoView.setSelected(play);
		autoView.setTitleView(play ? R.string.auto_page_up : R.string.hand_page_up);
	}

	/**
	 * @param type
	 *            PicBookTabView.PLAY
	 */
	public void setSelectItem(int type) {
		// Only PLAY, NORMAL and RECORD are handled. RECORD is honoured only in record mode, and
		// any other value leaves the state unchanged.
		switch (type) {
		case PLAY:
			this.cancelSelected();
			playView.setSelected(true);
			checkView = playView;
			break;
		case NORMAL:
			this.resetState();
			break;
		case RECORD:
			if (isRecord) {
				this.cancelSelected();
				recordView.setSelected(true);
				checkView = recordView;
			}
			break;
		}
	}

	public int getModelType() {
		if (null == checkView) {
			return NORMAL;
		}
		return checkView.modelType;
	}

	/**
	 * 取消选择状态
	 */
	public void resetState() {
		checkView = null;
		cancelSelected();
	}

	/**
	 * Leaves the share and auto items untouched, and clears record only in record mode.
	 */
	private void cancelSelected() {
		playView.setSelected(false);
		if (isRecord) {
			recordView.setSelected(false);
		}
	}

	public void setRecordModel(boolean isRecord) {
		this.isRecord = isRecord;
		// Exactly one of the share and record layouts is visible at a time.
		findViewById(R.id.pic_book_share_layout).setVisibility(isRecord ? View.GONE : View.VISIBLE);
		findViewById(R.id.pic_book_record_layout).setVisibility(
				isRecord ? View.VISIBLE : View.GONE);
	}

	/**
	 * Wraps one icon and title pair. Only the icon receives clicks, and state changes go to both
	 * views so that both can reflect selection.
	 */
	class TabViewItem implements OnClickListener {
		ImageView iconView;
		TextView titleView;
		ITabViewListener listener;
		/**
		 * One of the PLAY, RECORD, SHARE or AUTO_MODEL constants, reported back to the outer
		 * listener.
		 */
		int modelType;

		public TabViewItem(int iconId, int titleId, int type) {
			modelType = type;
			iconView = (ImageView) findViewById(iconId);
			titleView = (TextView) findViewById(titleId);
			iconView.setOnClickListener(this);
		}

		void setTitleView(int str) {
			titleView.setText(str);
		}

		boolean isEnabled() {
			return iconView.isEnabled();
		}

		/**
		 * Selection is read from the icon alone.
		 */
		boolean isSelected() {
			return iconView.isSelected();
		}

		void setVisiable(boolean visiable) {
			iconView.setVisibility(visiable ? VISIBLE : INVISIBLE);
			titleView.setVisibility(visiable ? VISIBLE : INVISIBLE);
		}

		void setEnabled(boolean enabled) {
			iconView.setEnabled(enabled);
			titleView.setEnabled(enabled);
		}

		void setSelected(boolean selected) {
			iconView.setSelected(selected);
			titleView.setSelected(selected);
		}

		public void setOnClickListener(ITabViewListener listener) {
			this.listener = listener;
		}

		public void setIconRes(int resId) {
			iconView.setImageResource(resId);
		}

		@Override
		public void onClick(View v) {
			// Requires a listener to have been set, which initLayout does for all four items.
			listener.onClickTabView(this);
		}
	}

	public interface ITabViewListener {
		public void onClickTabView(TabViewItem item);
	}

	ITabViewListener tabViewListener = new ITabViewListener() {

		@Override
		public void onClickTabView(TabViewItem clickItem) {
			// The state before the click, used to decide between toggling off and selecting.
			boolean check = clickItem.isSelected();
			// The auto button flips its own selection and title, reports the new value, and
			// returns without touching checkView.
			if (clickItem.modelType == AUTO_MODEL) {
				setAutoPlay(!check);
				if (null != listener) {
					Helper.log("onClickTabView:" + clickItem.modelType + ", "
							+ clickItem.isSelected());
					listener.onClickTabAutoView(clickItem.isSelected());
				}
				return;
			} else if (getModelType() == RECORD && clickItem.modelType == PLAY) {
				Helper.toast(getContext(), "请停止录音后，再试一次");
				return;
			}
			// Clicking the selected item clears the selection. Clicking another item makes it the
			// only selection. For example, with play selected in record mode, clicking record sets
			// checkView to record, deselects play, and reports (RECORD, true).
			if (check) {
				checkView = null;
				resetState();
			} else {
				checkView = clickItem;
				cancelSelected();
				clickItem.setSelected(true);
			}
			if (null != listener) {
				Helper.log("onClickTabView:" + clickItem.modelType + ", "
						+ clickItem.isSelected());
				listener.onClickTabView(clickItem.modelType, clickItem.isSelected());
			}
		}
	};

	private IPictureTabViewListener listener;

	public void setOnClickTabViewListener(IPictureTabViewListener listener) {
		this.listener = listener;
	}

}
