/*
 * Draws the 4:3 crop overlay: shades the area outside a vertically centered rectangle inset
 * BORDERDISTANCE pixels from the left and right edges, then outlines that rectangle in white with
 * 2-pixel lines.
 */
package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	/**
	 * 截取的方框离屏幕的距离
	 */
	public static final int BORDERDISTANCE = 20;
	private Paint mPaint = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		
		// Divides by 4 before multiplying, so the height is truncated to a multiple of 3. For
		// example, width 1080 gives (1080-40)/4*3 = 780, and with height 1920 the box spans y 570
		// to 1350. If the view is shorter than rectHeight, the top edge goes negative.
		int rectHeight = (width - BORDERDISTANCE * 2)/4*3;//长宽4:3
		//绘制阴影
		mPaint.setColor(Color.parseColor("#AA000000"));
		// Four bands: full-width strips above and below the box, then left and right strips beside
		// it.
		canvas.drawRect(0, 0, width, (height - rectHeight)  / 2, mPaint);
		canvas.drawRect(0, (height - rectHeight)  / 2 + rectHeight, width, height,
				mPaint);
		canvas.drawRect(0, (height - rectHeight)  / 2, BORDERDISTANCE, (height - rectHeight)  / 2 + rectHeight,
				mPaint);
		canvas.drawRect(width - BORDERDISTANCE, (height - rectHeight)  / 2, width,
				(height - rectHeight)  / 2 + rectHeight, mPaint);
		
		//绘制边框
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		// 画四个边
		canvas.drawLine(BORDERDISTANCE, (height - rectHeight)  / 2, width
				- BORDERDISTANCE, (height - rectHeight)  / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height - rectHeight)  / 2 + rectHeight, width
				- BORDERDISTANCE, (height - rectHeight)  / 2 + rectHeight, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height - rectHeight)  / 2,
				BORDERDISTANCE, (height - rectHeight)  / 2 + rectHeight, mPaint);
		canvas.drawLine(width - BORDERDISTANCE, (height - rectHeight)  / 2, width
				- BORDERDISTANCE, (height - rectHeight)  / 2 + rectHeight, mPaint);
	}
}
