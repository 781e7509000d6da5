/*
 * An ImageView that plays one question's audio through the shared VoicePlayerManager and animates
 * while it plays. setAudioUrl stores the URL and stops whatever the manager is playing. onClick
 * then toggles: tapping while this same URL plays stops it, and any other tap stops the manager
 * and starts this URL with this view's callback. The callback shows the two-frame animation on
 * play, shows a still frame on stop or completion, and broadcasts a start or finish intent.
 */
package com.norvetra.activity.word;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norvetra.util.audiopaly.AudioPlayerCallback;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.pridaza.chs.R;

/**
 * 试题的音频播放器
 */
public class WAudioPlayView extends ImageView implements View.OnClickListener {

	private String playUrl;
	/**
	 * Frame resource ids that initAnim reads at index 0 and 1, so any replacement array needs at
	 * least two entries.
	 */
	protected int[] playAnim = { R.drawable.word_vioce_playing_yellow_f1, R.drawable.word_vioce_playing_yellow_f2 };
	private AnimationDrawable voiceAnimation;

	public WAudioPlayView(Context context) {
		super(context);
		initAnim();
		this.setOnClickListener(this);
	}

	public WAudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnim();
		this.setOnClickListener(this);
	}

	/**
	 * initAnim must run again because the AnimationDrawable copies the frames when it is built, so
	 * changing playAnim alone would not change what is shown.
	 */
	public void setAnimDrawable(int rID, int rID2) {
		playAnim = new int[] { rID, rID2 };
		initAnim();
	}

	private void initAnim() {
		voiceAnimation = new AnimationDrawable();
		voiceAnimation.addFrame(this.getResources().getDrawable(playAnim[0]), 300);
		voiceAnimation.addFrame(this.getResources().getDrawable(playAnim[1]), 300);
		voiceAnimation.setOneShot(false);
		voiceAnimation.setVisible(true, false);

	}

	private void startVoiceAnimation() {
		this.setFocusable(true);
		this.setImageDrawable(voiceAnimation);
		voiceAnimation.start();
	}

	private void stopVoiceAnimation() {
		voiceAnimation.stop();
		// The second frame is left as a still image, so the icon stays visible after the animation
		// stops.
		this.setImageResource(playAnim[1]);
	}

	public void setAudioUrl(String url) {
		playUrl = url;
		VoicePlayerManager vpm=VoicePlayerManager.getInstance();
		 if (vpm.getPlayState()) {
			 vpm.stop();
        }
	}

	final AudioPlayerCallback callback = new AudioPlayerCallback() {
		@Override
		public void onPlay() {
			super.onPlay();
			startVoiceAnimation();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
		}

		@Override
		public void onStop() {
			super.onStop();
			stopVoiceAnimation();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
		}

		@Override
		public void onComplete() {
			super.onComplete();
			getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
			stopVoiceAnimation();
		}

	};

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(playUrl)) {
			return;
		}
		VoicePlayerManager vpm = VoicePlayerManager.getInstance();

		// A tap on the URL that is already playing only stops it; any other tap first stops
		// whatever is playing, so one sound plays at a time.
		if (vpm.getPlayState() && vpm.isPlayPath(playUrl)) {
			vpm.stop();
		} else {
			vpm.stop();
			vpm.setPlayCallBack(callback);
			vpm.play(playUrl, callback);
		}
	}

}
