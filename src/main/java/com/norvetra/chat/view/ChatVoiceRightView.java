/*
 * Renders an outgoing voice message row whose bubble width grows with the clip duration, next to a
 * duration label, the inherited state icon, progress bar and avatar. initBelowLayout builds the
 * views and a looping three-frame animation once. setDetailsInfo binds each item's duration, send
 * state and click handlers. As an IPlayListener, the row lets the player start and stop the
 * animation and show or hide the progress bar while audio downloads.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class ChatVoiceRightView extends ChatItemView implements ChatPlayManager.IPlayListener {

	private TextView durationTxt;// 播放时长
	private FrameLayout voiceLayout;// 播放布局
	private AnimationDrawable voiceAnimation;// 播放动画
	private ImageView voiceImg;// 播放声音

	public ChatVoiceRightView(Context context) {
		super(context);
	}

	public ChatVoiceRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initVoiceLayout();
		initDuration();

		// Pushes the whole row to the right edge, the same as the other outgoing rows.
		LinearLayout.LayoutParams lParams = (android.widget.LinearLayout.LayoutParams) layout.getLayoutParams();
		lParams.gravity = Gravity.RIGHT;

		layout.addView(stateImg);
		layout.addView(progressBar);
		layout.addView(durationTxt);
		layout.addView(voiceLayout);
		layout.addView(avatar);
		// The animation is built after the views, but it only takes over voiceImg when
		// playAnimation runs.
		initAnimation();
	}

	private void initDuration() {
		durationTxt = new TextView(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		durationTxt.setTextColor(getResources().getColor(R.color.grey));
		lParams.rightMargin = pad;
		durationTxt.setLayoutParams(lParams);
	}

	private void initVoiceLayout() {
		voiceLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		voiceLayout.setBackgroundResource(R.drawable.chatto_bg);
		voiceLayout.setLayoutParams(lParams);
		initVoiceImg();
	}

	private void initVoiceImg() {
		int width = Helper.dip2px(getContext(), 20);
		int height = Helper.dip2px(getContext(), 25);
		voiceImg = new ImageView(getContext());
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(width,
				height);
		lParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// Starts on the last animation frame, which is also the frame stopAnimation restores, so
		// idle and stopped bubbles look the same.
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);

		voiceLayout.addView(voiceImg, lParams);
	}

	/**
	 * 初始化播放动画
	 */
	private final void initAnimation() {
		// Three frames of 300 ms each, looping every 900 ms until stopped.
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(
				getResources().getDrawable(R.drawable.chatto_voice_playing_f1),
				300);
		voiceAnimation.addFrame(
				getResources().getDrawable(R.drawable.chatto_voice_playing_f2),
				300);
		voiceAnimation.addFrame(
				getResources().getDrawable(R.drawable.chatto_voice_playing_f3),
				300);
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, true);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem chat,
	                    final ChatCallBack callback) {
		// A duration of 7 shows as 7" next to the bubble.
		durationTxt.setText(String.format("%d\"", chat.getDuration()));
		setLayoutLength(chat.getDuration());
		// Both indicators are hidden first so a recycled row does not keep the previous item's
		// state; only PROGRESS or FAIL shows one again.
		progressBar.setVisibility(View.GONE);
		stateImg.setVisibility(View.GONE);

		int state = chat.getSendType();
		if (state == ChatState.PROGRESS.value) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (state == ChatState.FAIL.value) {
			stateImg.setVisibility(View.VISIBLE);
		}

		voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClickView(ChatVoiceRightView.this, position, chat);
			}
		});

		voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				callback.onLongClickView(chat);
				return true;
			}
		});
	}

	/**
	 * A zero duration gets fresh wrap-content params; any other duration sets the bubble width
	 * from the inherited width through VoiceUtil.
	 */
	private void setLayoutLength(int duration) {
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)voiceLayout.getLayoutParams();
		if (duration == 0) {
			lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			lParams.width = VoiceUtil.getItemWidth(width, duration);
		}

		voiceLayout.setLayoutParams(lParams);
	}

	@Override
	public void playAnimation() {
		// Swaps the static frame for the animation before starting it, since the animation is not
		// shown until then.
		voiceImg.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	@Override
	public void stopAnimation() {
		voiceAnimation.stop();
		voiceImg.setImageResource(R.drawable.chatto_voice_playing_f3);
	}

	@Override
	public void startDownload() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopDownload() {
		// INVISIBLE keeps the bar's space in the row, while setDetailsInfo uses GONE.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
