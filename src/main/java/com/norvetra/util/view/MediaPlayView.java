/*
 * A voice-message bubble that shows a duration label, a three-frame playing animation and a
 * download spinner, and plays its URL through the shared VoicePlayerManager when tapped. A tap
 * stops playback if this view's URL is the one playing. Otherwise it stops whatever is playing and
 * starts this URL with this view's callback. The callback drives the UI: download events show or
 * hide the spinner, play starts the animation and broadcasts MUSIC_TEMP_PLAY, and stop or complete
 * restore the idle icon and broadcast MUSIC_TEMP_PLAY_FINISH. setInfo sizes the bubble from the
 * duration. If the manager is already playing this URL, setInfo also restarts the animation and
 * reattaches the callback.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.chat.view.VoiceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioPlayerCallback;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.pridaza.chs.R;

public class MediaPlayView extends LinearLayout {

	/**
	 * Holds three drawable ids, the animation frames 0 to 2; index 2 is also the idle icon.
	 */
	protected int[] playAnim;
	protected ImageView playView;
	protected TextView durationView;
	private ProgressBar progressBar;
	private AnimationDrawable voiceAnimation;

	private int width;

	/**
	 * These bounds go to VoiceUtil.getItemWidth and stay 0 until setMaxWidth is called.
	 */
	private int maxWidth;
	private int minWidth;

	private String playUrl;

	final AudioPlayerCallback callback = new AudioPlayerCallback() {
		@Override
		public void onPlay() {
			super.onPlay();
			startVoiceAnimation();
			stopDownloadAnimtion();
			// Broadcast to any receiver registered for this action when playback of this bubble
			// starts.
			getContext().sendBroadcast(
					new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		}

		@Override
		public void onStop() {
			super.onStop();
			stopVoiceAnimation();
			getContext().sendBroadcast(
					new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		}

		@Override
		public void onComplete() {
			super.onComplete();
			getContext().sendBroadcast(
					new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			stopVoiceAnimation();
		}

		@Override
		public void onDownloadStart() {
			super.onDownloadStart();
			startDownloadAnimtion();
		}

		@Override
		public void onDownloadError() {
			super.onDownloadError();
			stopDownloadAnimtion();
			Helper.toast(getContext(), "Download Audio Failed");
		}

		@Override
		public void onDownloadSuccess() {
			super.onDownloadSuccess();
			stopDownloadAnimtion();
		}
	};

	public MediaPlayView(final Context context) {
		super(context);
		initView();
	}

	public MediaPlayView(final Context context, final AttributeSet attr) {
		super(context, attr);
		initView();
	}

	private void initView() {
		width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.media_playing_anim_layout, this);
		playView = (ImageView) layout.findViewById(R.id.media_anim_view);
		durationView = (TextView) layout.findViewById(R.id.media_duration_view);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar6);
		progressBar.setVisibility(View.GONE);

		// getPlayAnimImage is public and not final, so a subclass can return other frames. It runs
		// during construction, before the subclass's own fields are initialised.
		playAnim = getPlayAnimImage();
		playView.setImageResource(playAnim[2]);
		setDurationViewColor(Color.WHITE);
		initAnim();
		initListener();
	}

	/**
	 * Builds the animation from the current playAnim: 300 ms per frame, looping until stopped. It
	 * has to run again whenever playAnim changes, as setPlayAnimImage does.
	 */
	private void initAnim() {
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[0]), 300);
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[1]), 300);
		voiceAnimation.addFrame(getResources().getDrawable(playAnim[2]), 300);
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, false);
	}

	private void startDownloadAnimtion() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void stopDownloadAnimtion() {
		progressBar.setVisibility(View.GONE);
	}

	private void startVoiceAnimation() {
		playView.setFocusable(true);
		// Replaces the static icon with the looping drawable; stopVoiceAnimation puts frame 2
		// back.
		playView.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	private void stopVoiceAnimation() {
		voiceAnimation.stop();
		playView.setImageResource(playAnim[2]);
	}

	public int[] getPlayAnimImage() {
		int[] voiceAnim = { R.drawable.media_voice_playing_white_f1,
				R.drawable.media_voice_playing_white_f2,
				R.drawable.media_voice_playing_white_f3 };
		return voiceAnim;
	}

	public void setPlayAnimImage(int[] anim) {
		// Ignores null and any array whose length is not exactly 3, because initAnim and the idle
		// icon read indexes 0 to 2.
		if (anim == null || anim.length != 3) {
			return;
		}
		playAnim = anim;
		playView.setImageResource(playAnim[2]);
		initAnim();
	}

	/**
	 * Gives the label and the spinner the same tint. The indeterminate drawable is used when there
	 * is no progress drawable, and tinting is skipped if neither exists.
	 */
	public void setDurationViewColor(int color) {
		durationView.setTextColor(color);
		Drawable drawable = progressBar.getProgressDrawable();
		if (drawable == null) {
			drawable = progressBar.getIndeterminateDrawable();
		}
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Despite the name, this sets both bounds, with minWidth as the first argument.
	 */
	public void setMaxWidth(int minWidth, int maxWidth) {
		this.maxWidth = maxWidth;
		this.minWidth = minWidth;
	}

	public void setInfo(String duration, String url) {
		setLayoutLength(duration);
		// A duration of "5" is displayed as 5 followed by a double quote.
		durationView.setText(duration + "\"");
		playUrl = url;
		final VoicePlayerManager vpm = VoicePlayerManager.getInstance();
		// Without this branch, a rebound bubble for the clip that is playing would show the idle
		// icon and get no further callback events.
		if (vpm.getPlayState() && vpm.isPlayPath(playUrl)) {
			startVoiceAnimation();
			vpm.setPlayCallBack(callback);
		} else {
			stopVoiceAnimation();
		}
	}

	/**
	 * A duration that does not parse as an integer, missing layout params, or params that are not
	 * LinearLayout ones throw inside the try, and the width stays as it was.
	 */
	private void setLayoutLength(String duration) {
		try {
			int d = Integer.valueOf(duration);
			LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
			params.width = VoiceUtil
					.getItemWidth(minWidth, maxWidth, d);
			setLayoutParams(params);
		} catch (Exception e) {
		}
	}

	private void initListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final VoicePlayerManager vpm = VoicePlayerManager.getInstance();
				// A second tap on the bubble that is playing only stops it.
				if (vpm.getPlayState() && vpm.isPlayPath(playUrl)) {
					vpm.stop();
					return;
				}
				// Stops any other clip before registering this view's callback and playing its
				// URL.
				vpm.stop();
				vpm.setPlayCallBack(callback);
				vpm.play(playUrl, callback);
			}
		});
	}
}
