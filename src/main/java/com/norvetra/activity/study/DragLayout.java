/*
 * Lets the user drag this layout up and down inside a RelativeLayout parent by rewriting its top
 * margin, and treats a touch that ends within 10 px of where it started as a click. Because
 * onTouchEvent is overridden without calling super, the click listener is kept in a field and
 * called by hand on ACTION_UP.
 */
package com.norvetra.activity.study;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DragLayout extends RelativeLayout {

	private int _yDelta;
	boolean touchEvent = false;
	int maxTopMargin = 0;

	public DragLayout(Context context) {
		super(context);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface IDragMoveListener {
		void onMove();
	}

	private IDragMoveListener moveListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			this.maxTopMargin = getMaxTopMargin();
			// Offset between the finger and the view's top: rawY 500 with getY 300 gives 200, so a
			// later rawY of 650 places the top at 450.
			_yDelta = Y - (int) getY();
			firstY = Y;
			touchEvent = true;
			break;
		case MotionEvent.ACTION_UP:
			// A vertical travel of at most 10 px counts as a tap; the handler then returns false
			// for that event.
			touchEvent = (Math.abs(Y - firstY) <= 10) ? false : true;
			if (!touchEvent) {
				if (mOnClickListener != null)
					mOnClickListener.onClick(this);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			int newY = Y - _yDelta;
			// Positions outside 0 to maxTopMargin are skipped rather than clamped, so the view
			// stops at the last position inside the range.
			if (newY >= 0 && newY <= maxTopMargin) {
				setViewTopMargin(newY);
				touchEvent = true;
				if (moveListener != null)
					moveListener.onMove();
			}
			break;
		}
		invalidate();
		return touchEvent;
	}

	public int getMaxTopMargin() {
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout r = (RelativeLayout) getParent();
			// The lowest allowed top margin keeps the whole view inside the parent: parent height
			// 1000 and view height 200 give 800.
			maxTopMargin = r.getHeight() - getHeight();
		}
		return maxTopMargin;
	}

	public void setViewTopMargin(int topMargin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.topMargin = topMargin;
		lp.bottomMargin = 0;
		// Removing bottom alignment lets the top margin alone decide the position.
		lp.addRule(ALIGN_PARENT_BOTTOM, 0);
		setLayoutParams(lp);
	}

	private int firstY = 0;
	private View.OnClickListener mOnClickListener;

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		this.mOnClickListener = l;
	}

	public void setMoveListener(IDragMoveListener onMoveListener) {
		this.moveListener = onMoveListener;
	}

}
