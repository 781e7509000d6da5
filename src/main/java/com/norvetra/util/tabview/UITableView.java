/*
 * A vertical grouped table. Rows queued with addBasicItem appear only after commit, which rebuilds
 * all rows in order. Each row's background depends on its position, and clickable rows report
 * their index through ClickListener.
 */
package com.norvetra.util.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组表格：addBasicItem 加入的行在 commit 时按顺序生成 UISingleView，
 * 首行、中间行、末行用各自的背景；点击回调行的序号。
 */
public class UITableView extends LinearLayout {

	public static interface ClickListener {
		public void onClick(int index);
	}

	/**
	 * Only grows; commit reads the whole list each time.
	 */
	private final List<BasicItem> items = new ArrayList<BasicItem>();
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(BasicItem item) {
		items.add(item);
	}

	public void setClickListener(ClickListener l) {
		mClickListener = l;
	}

	public void commit() {
		// Clearing first lets commit run again without duplicating rows.
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			// Final copy so the click handler reports this row's table index rather than the id
			// passed in by UISingleView.
			final int index = i;
			BasicItem item = items.get(i);
			UISingleView row = new UISingleView(getContext(), null);
			row.setInfo(item);
			row.haveChild(item.isClickable());
			// Three items get first, middle and bottom backgrounds; a single item gets the single
			// background.
			if (items.size() == 1) {
				row.setBackgroundResource(R.drawable.table_item_bg_single);
			} else if (i == 0) {
				row.setBackgroundResource(R.drawable.table_item_bg_first);
			} else if (i == items.size() - 1) {
				row.setBackgroundResource(R.drawable.table_item_bg_bottom);
			} else {
				row.setBackgroundResource(R.drawable.table_item_bg_middle);
			}
			// Rows that are not clickable get no handler.
			if (item.isClickable()) {
				row.setClickListener(new UISingleView.ClickListener() {
					@Override
					public void onClick(int id) {
						// The listener is read at click time, so setClickListener works before or
						// after commit.
						if (mClickListener != null) {
							mClickListener.onClick(index);
						}
					}
				});
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
