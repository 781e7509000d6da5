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
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

/**
 * Incoming voice message row. Views are added left to right as avatar, bubble, duration, unread
 * dot and progress bar.
 */
public class ChatVoiceLeftView extends ChatItemView implements ChatPlayManager.IPlayListener {

	private TextView durationTxt;// 播放时长
	private FrameLayout voiceLayout;// 播放布局
	private ImageView voiceImg;// 播放图
	private ImageView unReadView;// 未读图
	private AnimationDrawable voiceAnimation;// 播放动画

	public ChatVoiceLeftView(Context context) {
		super(context);
	}

	public ChatVoiceLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void initBelowLayout() {
		initVoiceLayout();
		initDuration();
		unReadView = new ImageView(getContext());
		unReadView.setImageResource(R.drawable.new_bg);
		// The unread dot is a pad x pad square, spaced pad pixels from the duration text.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(pad, pad);// 设置未读红点位置
		lParams.gravity = Gravity.CENTER_VERTICAL;
		lParams.setMargins(pad, 0, 0, 0);

		layout.addView(avatar);
		layout.addView(voiceLayout);
		layout.addView(durationTxt);
		layout.addView(unReadView, lParams);
		layout.addView(progressBar);
		initAnimation();
	}

	private void initVoiceLayout() {
		voiceLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		voiceLayout.setBackgroundResource(R.drawable.chatfrom_bg);
		voiceLayout.setLayoutParams(lParams);
		initVoiceImg();
	}

	private void initVoiceImg() {
		// The speaker icon is fixed at 20 x 25 dp and vertically centred in the bubble.
		int width = Helper.dip2px(getContext(), 20);
		int height = Helper.dip2px(getContext(), 25);
		voiceImg = new ImageView(getContext());
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(width,
				height, Gravity.CENTER_VERTICAL);
		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);

		voiceLayout.addView(voiceImg, lParams);
	}

	private void initDuration() {
		durationTxt = new TextView(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		lParams.leftMargin = pad;
		durationTxt.setTextColor(getResources().getColor(R.color.grey));
		durationTxt.setLayoutParams(lParams);
	}

	/**
	 * 初始化播放动画
	 */
	private final void initAnimation() {
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f1), 300);
		voiceAnimation.addFrame(getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f2), 300);
		voiceAnimation.addFrame(getResources().getDrawable(
				R.drawable.chatfrom_voice_playing_f3), 300);
		voiceAnimation.setOneShot(false);
		// Each frame lasts 300 ms, so one cycle takes 900 ms and loops. The restart flag resets
		// the animation to its first frame.
		voiceAnimation.setVisible(true, true);
	}

	@Override
	void setDetailsInfo(final int position, final ChatItem chat,
	                    final ChatCallBack callback) {
		// Shows the duration followed by a double-quote mark; for example, 12 displays as 12".
		durationTxt.setText(String.format("%d\"", chat.getDuration()));
		setLayoutLength(chat.getDuration());

		if (chat.isUnRead()) {
			unReadView.setVisibility(View.VISIBLE);
		} else {
			unReadView.setVisibility(View.GONE);
		}

		voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dot is hidden right away on tap, before the callback runs.
				unReadView.setVisibility(View.GONE);
				callback.onClickView(ChatVoiceLeftView.this, position, chat);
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
	 * A duration of 0 gets fresh WRAP_CONTENT params, which drops any width set by an earlier
	 * bind. Any other duration takes its width from VoiceUtil, based on `width`.
	 */
	private void setLayoutLength(int duration) {
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) voiceLayout.getLayoutParams();
		if (duration == 0) {
			lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			lParams.width = VoiceUtil.getItemWidth(width, duration);
		}

		voiceLayout.setLayoutParams(lParams);
	}

	@Override
	public void hideUnRead() {
		unReadView.setVisibility(View.GONE);
	}

	@Override
	public void playAnimation() {
		voiceImg.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	@Override
	public void stopAnimation() {
		voiceAnimation.stop();
		// Goes back to the static last frame, the same image set in initVoiceImg.
		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
	}

	@Override
	public void startDownload() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopDownload() {
		// INVISIBLE keeps the bar's space, so the row does not shift when a download ends.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
