/*
 * Draws the square crop overlay with the same shaded bands and white outline as the 4:3 overlay.
 * Here the box is a square whose side is the view width minus BORDERDISTANCE on each side,
 * centered vertically.
 */
package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SquareClipView extends View {
	/**
	 * 截取的方框离屏幕的距离
	 */
	public static final int BORDERDISTANCE = 50;
	private Paint mPaint = new Paint();

	public SquareClipView(Context context) {
		this(context, null);
	}

	public SquareClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		
		// Example: width 1080 and height 1920 give side 980, top (1920-980)/2 = 470 and bottom
		// (1920+980)/2 = 1450.
		int rectHeight = (width - BORDERDISTANCE * 2);//正方形
		//绘制阴影
		mPaint.setColor(Color.parseColor("#AA000000"));
		canvas.drawRect(0, 0, width, (height - rectHeight)  / 2, mPaint);
		canvas.drawRect(0, (height + rectHeight)  / 2, width, height,
				mPaint);
		canvas.drawRect(0, (height - rectHeight)  / 2, BORDERDISTANCE, (height + rectHeight)  / 2,
				mPaint);
		canvas.drawRect(width - BORDERDISTANCE, (height - rectHeight)  / 2, width,
				(height + rectHeight)  / 2, mPaint);
		
		//绘制边框
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		// 画四个边
		canvas.drawLine(BORDERDISTANCE, (height - rectHeight)  / 2, width
				- BORDERDISTANCE, (height - rectHeight)  / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height + rectHeight)  / 2, width
				- BORDERDISTANCE, (height + rectHeight)  / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height - rectHeight)  / 2,
				BORDERDISTANCE, (height + rectHeight)  / 2, mPaint);
		canvas.drawLine(width - BORDERDISTANCE, (height - rectHeight)  / 2, width
				- BORDERDISTANCE, (height + rectHeight)  / 2, mPaint);
	}
}
