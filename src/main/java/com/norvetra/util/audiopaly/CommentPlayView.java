/*
 * Shows a voice clip as a duration label followed by a speaker icon that animates while the clip
 * plays. Playback goes through the shared VoicePlayerManager. A click stops the clip if this
 * view's path is playing; otherwise it stops the current clip and plays this one with this view's
 * callback. setInfo binds duration and path, sets the width from VoiceUtil.getItemWidthDynamic
 * capped by maxWidth, and resumes the animation when this path is already playing.
 */
package com.norvetra.util.audiopaly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.chat.view.VoiceUtil;
import com.pridaza.chs.R;

public class CommentPlayView extends LinearLayout {
    private ImageView playView;
    private TextView durationView;

    private AnimationDrawable voiceAnimation;

    /**
     * Three animation frames. The third is also the still icon shown when nothing plays.
     */
    protected int[] playAnim = {R.drawable.voice_small_playing_f1,
            R.drawable.voice_small_playing_f2, R.drawable.voice_small_playing_f3};

    private String playUrl;
    private int width;  // 屏幕宽
    /**
     * 0 means no cap on the width computed in setLayoutLength.
     */
    private int maxWidth = 0;


    public CommentPlayView(Context context) {
        super(context);
        init();
    }

    public CommentPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        width = getResources().getDisplayMetrics().widthPixels;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The duration label is added first, so it sits left of the icon in the horizontal layout.
        initDuration();
        initPlayView();
        initAnim();
        initListener();
    }

    private void initDuration() {
        durationView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 3, 0);
        durationView.setPadding(0, 0, 0, 0);
        durationView.setGravity(Gravity.CENTER);
        durationView.setTextColor(Color.WHITE);
        durationView.setTextSize(14);
        durationView.setMaxEms(2);
        addView(durationView, layoutParams);
    }

    private void initPlayView() {
        playView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playView.setImageResource(playAnim[2]);
        addView(playView, layoutParams);
    }

    private void initAnim() {
        voiceAnimation = new AnimationDrawable();
        // Each frame shows for 300 ms, so one cycle of three frames takes 900 ms and repeats until
        // stopped.
        voiceAnimation.addFrame(getResources().getDrawable(playAnim[0]), 300);
        voiceAnimation.addFrame(getResources().getDrawable(playAnim[1]), 300);
        voiceAnimation.addFrame(getResources().getDrawable(playAnim[2]), 300);
        voiceAnimation.setOneShot(false);
        voiceAnimation.setVisible(true, false);
    }

    private void startVoiceAnimation() {
        playView.setFocusable(true);
        playView.setImageDrawable(voiceAnimation);
        voiceAnimation.start();
    }

    private void stopVoiceAnimation() {
        voiceAnimation.stop();
        playView.setImageResource(playAnim[2]);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setInfo(String duration, String path) {
        setLayoutLength(duration);
        durationView.setText(duration + "\"");
        playUrl = path;
        VoicePlayerManager instance = VoicePlayerManager.getInstance();
        // Rebinding the callback lets this view stop its animation when the playing clip stops or
        // ends.
        if (instance.getPlayState() && instance.isPlayPath(playUrl)) {
            startVoiceAnimation();
            instance.setPlayCallBack(callback);
        } else {
            stopVoiceAnimation();
        }
    }

    private void setLayoutLength(String duration) {
        try {
            // A non-numeric duration, or a view without layout params yet, throws here and leaves
            // the width unchanged.
            int dur = Integer.valueOf(duration);
            LayoutParams params = (LayoutParams) getLayoutParams();
            int itemWidthDynamic = VoiceUtil.getItemWidthDynamic(width, dur);
            // With maxWidth 300, a computed 420 becomes 300 and 250 stays 250. With maxWidth 0,
            // the computed width is kept.
            params.width = (itemWidthDynamic > maxWidth && maxWidth != 0) ? maxWidth : itemWidthDynamic;
            setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoicePlayerManager instance = VoicePlayerManager.getInstance();
                if (instance.getPlayState() && instance.isPlayPath(playUrl)) {
                    instance.stop();
                } else {
                    // Stopping first ends whatever clip is playing before this view's clip starts.
                    instance.stop();
                    instance.setPlayCallBack(callback);
                    instance.play(playUrl, callback);
                }
            }
        });
    }

    /**
     * onStop and onComplete restore the still icon and broadcast the finish action. onPlay starts
     * the animation and broadcasts the play action.
     */
    final AudioPlayerCallback callback = new AudioPlayerCallback() {
        @Override
        public void onStop() {
            super.onStop();
            stopVoiceAnimation();
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }

        @Override
        public void onPlay() {
            super.onPlay();
            startVoiceAnimation();
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        }

        @Override
        public void onComplete() {
            super.onComplete();
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
            stopVoiceAnimation();
        }
    };


}
