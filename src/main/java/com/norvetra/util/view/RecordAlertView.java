/*
 * Builds a vertical recording prompt in code: a top row holding a voice icon and an elapsed-time
 * label, above a single-line hint label. Callers update it after construction: setTime sets the
 * clock, setChatState sets the swipe-to-cancel hint and setMaxTime sets a near-limit warning. The
 * last two write to the same hint label, so whichever is called last wins.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class RecordAlertView extends LinearLayout {
	private TextView currentTime, alertTxt;
	private ImageView alertIcon;
	
	/**
	 * Fixed view ids for the top row and the hint label, which are created in code and not
	 * inflated from a layout.
	 */
	private final static int LAYOUT_ID = 2;
	private final static int ALERT_ID = 3;
	
	public RecordAlertView(Context context) {
		super(context);
		init();
	}

	public RecordAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setBackgroundResource(R.drawable.record_alert_bg);
		this.setGravity(Gravity.CENTER);
		this.setOrientation(VERTICAL);
		// Padding is given in raw pixels, unlike the hint label's minimum width, which is
		// converted from dip.
		this.setPadding(30, 30, 30, 30);
		// Order matters: the top row is added first, so it sits above the hint label in this
		// vertical layout.
		initTopLayout();
		initAlertTxt();
	}
	
	/** 录音显示图标 + 计时 */
	private void initTopLayout() {
		LinearLayout.LayoutParams params;
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setId(LAYOUT_ID);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(HORIZONTAL);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 30);
		layout.setLayoutParams(params);
		this.addView(layout);
		
		initAlertIcon(layout);
		initTimeAlert(layout);
	}
	
	/** 录音icon显示 */
	private void initAlertIcon(LinearLayout layout) {
//		ICON
		LinearLayout.LayoutParams params;
		alertIcon = new ImageView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 20, 0);
		alertIcon.setLayoutParams(params);
		alertIcon.setImageResource(R.drawable.icon_voice_white);
		layout.addView(alertIcon);
	}
	
	/**
	 * 录音计时
	 * @param layout 计时容器
	 */
	private void initTimeAlert(LinearLayout layout) {
		LinearLayout.LayoutParams params;
		//TIME
		currentTime = new TextView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		currentTime.setLayoutParams(params);
		currentTime.setTextSize(22);
		currentTime.getPaint().setFakeBoldText(true);
		currentTime.setTextColor(getResources().getColor(R.color.white));
		layout.addView(currentTime);
	}
	
	/** 初始化录音提示信息 */
	private void initAlertTxt() {
		LinearLayout.LayoutParams params;
		alertTxt = new TextView(getContext());
		alertTxt.setId(ALERT_ID);
		alertTxt.setGravity(Gravity.CENTER);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		alertTxt.setLayoutParams(params);
		alertTxt.setSingleLine();
		alertTxt.setTextColor(getResources().getColor(R.color.white));
		// A 150dp minimum width keeps the box from shrinking around short hint text.
		alertTxt.setMinimumWidth(Helper.dip2px(getContext(), 150));
		this.addView(alertTxt);
	}
	
	/** 录音状态提示: 正在录音, 取消录音 */
	public void setChatState(boolean isAlive) {
		// True shows the white swipe-up-to-cancel hint; false shows the red release-to-cancel
		// hint.
		if(isAlive) {
			alertTxt.setText("手指上滑,取消发送");
			alertTxt.setTextColor(getResources().getColor(R.color.white));
		} else {
			alertTxt.setText("松开手指,取消发送");
			alertTxt.setTextColor(getResources().getColor(R.color.red));
		}
	}
	
	/** 音频快到最大录音时间的提示文字 */
	public void setMaxTime(String maxTime) {
		alertTxt.setText(maxTime);
		alertTxt.setTextColor(getResources().getColor(R.color.red));
	}
	
	/** 当前录音时间长度 */
	public void setTime(int currentSecond) {
		// Formats seconds as mm:ss with zero padding; for example 75 gives minute 1 and second 15,
		// producing "01:15", and 9 gives "00:09".
		int minute = currentSecond / 60;
		int second = currentSecond % 60;
		StringBuilder time = new StringBuilder();
		if(minute == 0) {
			time.append("00");
		} else if(minute < 10) {
			time.append("0").append(minute);
		} else if(minute < 60) {
			time.append(minute);
		}
		time.append(":");
		if(second < 10) {
			time.append("0").append(second);
		} else {
			time.append(second);
		}
		currentTime.setText(time.toString());
	}
}
