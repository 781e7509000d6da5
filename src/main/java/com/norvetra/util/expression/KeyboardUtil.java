/*
 * Detects the soft keyboard opening or closing by watching the layout passes of the activity's
 * content view. It compares the visible frame's bottom with a remembered full height. State lives
 * in static fields shared by every attached activity, and mIsSoftKeyboardPop keeps the last
 * decision.
 */
package com.norvetra.util.expression;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardUtil {
	
	private static int mNowh = -1, mOldh = -1, minKeyboardHeight = -1;
	protected static int mScreenHeight;
	private static int mDecorHeight;
	protected static boolean mIsSoftKeyboardPop;

	public static void attach(final Activity activity, final SoftKeyboardSizeWatchLayout.OnResizeListener listener) {
		
		ViewGroup activityRoot = (ViewGroup) activity.findViewById(android.R.id.content);
		
		minKeyboardHeight = activity.getResources().getDisplayMetrics().widthPixels / 3; //当屏幕高度和布局高度差值大于该值，则可判定软键盘打开
		
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

				// The first visible bottom is taken as full screen height and is taken again when the
				// window height changes. The keyboard is assumed closed at that moment.
				int decorHeight = activity.getWindow().getDecorView().getHeight();
				if(mScreenHeight == 0 || decorHeight != mDecorHeight){
					mDecorHeight = decorHeight;
					mScreenHeight = r.bottom;
					mOldh = -1;
				}
				
				// Example: a full bottom of 1920 and a visible bottom of 1100 give mNowh 820; with
				// a display width of 1080 the threshold is 360, so this reports a pop of 820.
				mNowh = mScreenHeight - r.bottom;
				// The first pass after a reset only records the height, so no event fires until a
				// later pass sees a different value.
				if (mOldh != -1) {
					if (mNowh != mOldh) {
						if (mNowh > minKeyboardHeight) {
							mIsSoftKeyboardPop = true;
							if (listener != null) {
								listener.OnSoftPop(mNowh);
							}
						} else {
							mIsSoftKeyboardPop = false;
							if (listener != null) {
								listener.OnSoftClose();
							}
						}
					}
				}
				
				// Storing the height on every pass means an unchanged height fires nothing, so
				// each open or close is reported once.
				mOldh = mNowh;

			}
		};
		activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

	}
}
