/*
 * Shows one practice sentence with its description and lets the user record and score their own
 * reading of it, then play the recording back. setInfo binds a SpeechItem, and setSpeechViewEnable
 * supplies the SpeechEvaluator and opens or closes the play/record menu with a height animation. A
 * record click starts the evaluator with the item's title as the reference text. The last
 * evaluator result is parsed into a Result, saved onto the item with the new recording path, and
 * shown as a score badge plus per-word colouring of the title. Playback goes through the shared
 * VoicePlayerManager and the callback swaps the play icon.
 */
package com.norvetra.activity.speech;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioPlayerCallback;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.pridaza.chs.R;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechWordView extends LinearLayout implements View.OnClickListener {
    private TextView titleView, descView, scoreView;
    private ImageView playBtn, recordBtn, stateView;
    private LinearLayout menuLayout, contentLayout;
    private Animation openMenuAnim, closeMenuAnim, openAlphaAnim, closeAlphaAnim;
    /**
     * Item currently shown; setInfo must run before any click, and a successful evaluation writes
     * its result and recording path back into it.
     */
    private SpeechItem mSpeechItem;
    /**
     * Evaluator handed in by setSpeechViewEnable; both click branches call it directly, so that
     * method must have been called before the buttons are used.
     */
    private SpeechEvaluator mIse;

    public SpeechWordView(Context context) {
        super(context);
        init();
    }

    public SpeechWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.audio_speech_item, this);
        titleView = (TextView) findViewById(R.id.speech_item_title);
        descView = (TextView) findViewById(R.id.speech_desc);
        scoreView = (TextView) findViewById(R.id.score_view);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        recordBtn = (ImageView) findViewById(R.id.record_btn);
        stateView = (ImageView) findViewById(R.id.state_view);
        recordBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.speech_content_layout);
        menuLayout = (LinearLayout) findViewById(R.id.speech_menu_layout);
        // The open animation grows the menu from its current height to 100dp in 130 ms, and the
        // close animation shrinks it to 0 in 70 ms.
        int height = Helper.dip2px(getContext(), 100.0f);
        openMenuAnim = new ViewSizeChangeAnimation(menuLayout, height);
        openMenuAnim.setDuration(130);
        closeMenuAnim = new ViewSizeChangeAnimation(menuLayout, 0);
        closeMenuAnim.setDuration(70);
        openAlphaAnim = new AlphaAnimation(0.1f, 1.0f);
        closeAlphaAnim = new AlphaAnimation(1.0f, 0.1f);
    }

    /**
     * Rebinding resets the title to plain text, so any earlier word colouring is dropped unless a
     * stored result is applied again below.
     */
    public void setInfo(SpeechItem speechItem) {
        this.mSpeechItem = speechItem;
        titleView.setText(speechItem.getTitle());
        descView.setText(speechItem.getDesc());
        // A saved score is shown only when the item has a result and reports isSpeeching;
        // otherwise the badge is hidden, which also clears one left from a previous item when the
        // view is reused.
        if (speechItem.getResult() != null && speechItem.isSpeeching()) {
            formatText(speechItem.getResult());
        } else {
            scoreView.setVisibility(View.GONE);
        }
    }

    public SpeechItem getSpeechItem() {
        return mSpeechItem;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Stores the evaluator for later clicks and switches between the open look (white background,
     * dark text, full-opacity score) and the closed look (transparent background, grey text,
     * half-opacity score).
     */
    public void setSpeechViewEnable(boolean isOpen, SpeechEvaluator ise) {
        this.mIse = ise;
        // Visibility changes before the animation starts, so the closing menu stays GONE and is
        // not seen shrinking to 0.
        menuLayout.setVisibility(isOpen ? VISIBLE : GONE);
        if (isOpen) {
            this.setBackgroundColor(Color.WHITE);
            titleView.setTextColor(Color.parseColor("#191919"));
            descView.setTextColor(Color.parseColor("#595959"));
            menuLayout.startAnimation(openMenuAnim);
            scoreView.setAlpha(1.0f);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
            titleView.setTextColor(Color.parseColor("#FF767676"));
            descView.setTextColor(Color.parseColor("#FFA0A0A0"));
            menuLayout.startAnimation(closeMenuAnim);
            scoreView.setAlpha(0.5f);
        }
    }

    public void startRecord(boolean isRecord) {
        recordBtn.setImageResource(isRecord ? R.drawable.record_stop_preview_icon_normal : R.drawable.record_start_preview_icon_normal);
    }

    /**
     * Three bands on the 0-100 value: above 80, above 60, and the rest; for example 86 falls in
     * the first band, 70 in the second, and exactly 60 in the last because the checks are strict.
     */
    public void setScoreView(int score) {
        scoreView.setText(String.valueOf(score));
        scoreView.setVisibility(View.VISIBLE);
        if (score > 80) {
            scoreView.setBackgroundColor(Color.parseColor("#FF009900"));
            stateView.setImageResource(R.drawable.mediawork_unscore);
        } else if (score > 60) {
            scoreView.setBackgroundColor(Color.parseColor("#FFd4be1d"));
            stateView.setImageResource(R.drawable.mediawork_medium);
        } else {
            scoreView.setBackgroundColor(Color.parseColor("#FFff3333"));
            stateView.setImageResource(R.drawable.mediawork_unsubmit);
        }
    }

    /**
     * Reads the menu visibility, so it reports the state last set by setSpeechViewEnable.
     */
    public boolean getSpeechViewEnable() {
        return menuLayout.getVisibility() == VISIBLE;
    }


    /**
     * Animates a view's layout height from whatever it is when the animation starts to a fixed
     * pixel target, forcing a relayout on every frame.
     */
    public class ViewSizeChangeAnimation extends Animation {
        int targetHeight;
        int initialHeight;
        View view;

        public ViewSizeChangeAnimation(View view, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in the interpolated time: from 0 toward 300 px, halfway through (0.5) the
            // height is 0 + (300 - 0) * 0.5 = 150.
            int height = initialHeight + (int) ((targetHeight - initialHeight) * interpolatedTime);
            view.getLayoutParams().height = height;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // initialize runs each time the animation starts, so reusing one instance always
            // begins from the view's current height, not from the height at the first run.
            initialHeight = height;
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Playback needs a recording saved by a successful evaluation and is ignored while a
        // recording is in progress.
        if (v.getId() == R.id.play_btn) {
            if (TextUtils.isEmpty(mSpeechItem.getAudioPath())) {
                Helper.toast(getContext(), "未找到录音文件");
                return;
            }
            if (mIse.isEvaluating()) {
                return;
            }
            VoicePlayerManager playManager = VoicePlayerManager.getInstance();
            // A click on the recording that is already playing stops it; any other click stops
            // whatever is playing and starts this item's file.
            if (playManager.getPlayState() && playManager.isPlayPath(mSpeechItem.getAudioPath())) {
                playManager.stop();
            } else {
                playManager.stop();
                playManager.setPlayCallBack(callback);
                playManager.play(mSpeechItem.getAudioPath(), callback);
            }
        } else if (v.getId() == R.id.record_btn) {
            // The same button toggles recording; stopping only ends capture, and the score still
            // arrives later through mEvaluatorListener.
            if (mIse.isEvaluating()) {
                mIse.stopEvaluating();
            } else {
                // Each recording gets a new path, which reaches the item only if its result
                // parses.
                tempRecordPath = getTempRecordPath();
                setParams(tempRecordPath);
                startRecord(true);
                mIse.startEvaluating(mSpeechItem.getTitle(), null, mEvaluatorListener);
            }
        }
    }

    /**
     * Keeps the play icon in step with the player and broadcasts an action on start and on stop or
     * completion so that receivers elsewhere can react.
     */
    final AudioPlayerCallback callback = new AudioPlayerCallback() {
        @Override
        public void onPlay() {
            super.onPlay();
            playBtn.setImageResource(R.drawable.recprd_stop_icon_normal);
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        }

        @Override
        public void onStop() {
            super.onStop();
            playBtn.setImageResource(R.drawable.record_play_icon_normal);
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }

        @Override
        public void onComplete() {
            super.onComplete();
            playBtn.setImageResource(R.drawable.record_play_icon_normal);
            getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }
    };
    private String tempRecordPath;
    /**
     * Receives the evaluator callbacks; only the final result and errors are handled, and both end
     * the recording state shown on the button.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // The record icon is reset on every result callback, including non-final ones.
            startRecord(false);
            // Only the last callback carries the complete XML that is parsed and scored.
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                if (!TextUtils.isEmpty(builder.toString())) {
                    XmlResultParser xmlResultParser = new XmlResultParser();
                    Result parseResult = xmlResultParser.parse(builder.toString());
                    if (parseResult != null) {
                        mSpeechItem.setResult(parseResult);
                        // The recording path is saved only together with a parsed result, so the
                        // play button always plays the recording behind the displayed score.
                        mSpeechItem.setAudioPath(tempRecordPath);
                        formatText(parseResult);
                    } else {
                        Helper.toast(getContext(), "解析结果为空");
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError speechError) {
            startRecord(false);
            Helper.toast(getContext(), speechError.getErrorDescription());
        }

    };

    /**
     * Configures an English sentence-reading evaluation whose audio is written as WAV to the given
     * path; it must run before each startEvaluating call.
     */
    private void setParams(String path) {
        // 设置评测语种
        String lag = "en_us";
        // 设置评测题型
        String category = "read_sentence";
        mIse.setParameter("language", lag);
        mIse.setParameter("category", category);
        mIse.setParameter("text_encoding", "utf-8");
        // 5000 ms of silence is allowed before speech begins and 1800 ms of silence after speech
        // ends the capture.
        String vad_bos = "5000";
        String vad_eos = "1800";
        mIse.setParameter("vad_bos", vad_bos);//前端点检测(毫秒)
        mIse.setParameter("vad_eos", vad_eos);//后端点检测(毫秒)
        mIse.setParameter("speech_timeout", "-1");//最长录音时间(毫秒)
        mIse.setParameter("result_level", "complete");
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", path);
    }

    /**
     * A random UUID file name under the cache path, so every recording is a separate file.
     */
    private String getTempRecordPath() {
        return BasePath.CACHE_PATH + UUID.randomUUID().toString() + ".wav";
    }

    /**
     * Scores the whole reading and then colours the title word by word using the first sentence of
     * the result only.
     */
    private void formatText(Result mLastEvaluReult) {
        // Scores are scaled by 20 and truncated: a total_score of 4.3 becomes 86, and 3.04 becomes
        // 60.
        setScoreView((int) (mLastEvaluReult.total_score * 20));
        Sentence sentence = mLastEvaluReult.sentences.get(0);
        List<Word> words = sentence.words;
        String content = mSpeechItem.getTitle();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        for (Word word : words) {
            // Every case-insensitive occurrence of the word's text in the title is coloured,
            // including occurrences inside longer words, so "the" also colours the start of
            // "there".
            Pattern p = Pattern.compile(word.content, Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(content);
            while (matcher.find()) {
                String temp = matcher.group();
                int start = matcher.start();
                int end = start + temp.length();
                // Word colouring uses the same thresholds as the badge: above 80, above 60,
                // otherwise the lowest band.
                int score = (int) (word.total_score * 20);
                System.out.println("--->" + temp + "  " + start + ", " + end + ", " + score);
                if (score > 80) {
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF009900")), matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (score > 60) {
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFff3333")), matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        titleView.setText(builder);
    }
}
