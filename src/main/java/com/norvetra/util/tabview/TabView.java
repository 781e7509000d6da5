/*
 * A tab cell made of one FrameLayout that holds a centred white label and a small badge in its top
 * right corner. The attribute constructor reads a badge background and a label string resource
 * before init builds the two children, so both values are ready when the children are styled. The
 * one-argument constructor leaves both at zero, which means no label text and no badge background.
 * The badge starts hidden and is shown or hidden later only through the two public setters.
 */
package com.norvetra.util.tabview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridaza.chs.R;

public class TabView extends FrameLayout {

	private TextView message;
	private int tabMsg;
	private TextView ballTxt;
	private int balloomBackground;

	public TabView(Context context) {
		super(context);
		init();
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TabView);
		// The indices 0 and 1 follow the order of the attributes in the TabView styleable. A
		// default of 0 marks an absent attribute, and the init steps check for it before applying
		// it.
		balloomBackground = ta.getResourceId(0, 0);
		tabMsg = ta.getResourceId(1, 0);
		ta.recycle();
		init();
	}

	/**
	 * The label is added before the badge because FrameLayout draws later children on top, so the
	 * badge overlaps the label.
	 */
	private void init() {
		initMessage();
		initBallTxt();
	}

	private void initMessage() {
		message = new TextView(getContext());
		LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(message, mParams);
		message.setTextSize(15);
		message.setTextColor(Color.WHITE);
		message.setGravity(Gravity.CENTER);

		if (tabMsg != 0) {
			message.setText(tabMsg);
		}
	}

	private void initBallTxt() {
		ballTxt = new TextView(getContext());
		LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		addView(ballTxt, mParams);

		if (balloomBackground != 0) {
			ballTxt.setBackgroundResource(balloomBackground);
		}
		ballTxt.setTextSize(10);
		ballTxt.setTextColor(Color.WHITE);
		ballTxt.setGravity(Gravity.CENTER);
		ballTxt.setVisibility(View.GONE);
	}

	public void setTabBalloomCount(int count) {
		// A count of zero or less hides the badge. Counts of 100 or more are capped to the text
		// 99, so 250 shows as 99.
		if (count > 0) {
			if (count < 100) {
				ballTxt.setText("" + count);
			} else {
				ballTxt.setText("99");
			}
			ballTxt.setVisibility(View.VISIBLE);
		} else {
			ballTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Only visibility changes here, so the badge keeps whatever text the last count set.
	 */
	public void setTabBallomVisible(boolean type) {
		ballTxt.setVisibility(type ? View.VISIBLE : View.GONE);
	}
}
