/*
 * A TextView that follows the finger vertically, handling its own touches through an
 * OnTouchListener that consumes every event. Each move shifts the view by the finger's offset from
 * the initial touch point, then records the resulting distance to the parent's bottom as a clamped
 * bottom margin so that later layout passes keep roughly the new position.
 */
package com.norvetra.activity.study;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DragTextView extends TextView implements View.OnTouchListener {

	private String TAG = "DragTextView";

	private float mDownY;

	public DragTextView(Context context) {
		super(context);
		this.setOnTouchListener(this);
	}

	public DragTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// left and right are forced to 0
		super.onLayout(changed, 0, t, 0, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		getMeasuredHeight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			final float y = MotionEventCompat.getY(event, pointerIndex);
			// The touch Y is relative to this view, so each move shifts the view by the finger's
			// distance from where it first touched the view.
			int deltaY = (int) (y - mDownY);
			clampViewPositionVertical(deltaY);
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			mDownY = MotionEventCompat.getY(event, pointerIndex);
			break;
		}
		}
		// Returning true consumes every touch, so the view's own click and long-click handling
		// never runs.
		return true;
	}

	void clampViewPositionVertical(int top) {
		// Shifts the view immediately; the margin written below is what a later layout pass uses.
		offsetTopAndBottom(top);
		ViewParent p = getParent();
		if (p instanceof RelativeLayout) {

			RelativeLayout parent = (RelativeLayout) p;
			int bottomMargin = parent.getBottom() - getBottom();
			int maxBottomMargin = parent.getBottom() - getHeight();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			// The bottom margin is held between 0 and the parent's bottom minus the view's height:
			// parent bottom 1200, view bottom 1000 and height 100 give 200, inside the limit of
			// 1100.
			lp.bottomMargin = bottomMargin < 0 ? 0 : (bottomMargin > maxBottomMargin ? maxBottomMargin : bottomMargin);
			setLayoutParams(lp);
		}
		if (Build.VERSION.SDK_INT < 11)
			invalidate();
	}

}
