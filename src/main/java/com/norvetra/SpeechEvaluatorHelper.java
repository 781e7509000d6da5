/*
 * Wraps a speech-evaluation SDK to score English pronunciation of a given text. The constructor
 * registers the app and creates the evaluator. start sets category-specific parameters and begins
 * evaluating, and the single mEvaluatorListener forwards volume, errors and the final result to
 * whichever IEvaluatorListener the last start call stored. stopEvaluating ends input so the SDK
 * scores it, and cancel aborts the evaluation and reports the cancellation.
 */
package com.norvetra;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.activity.speech.XmlResultParser;
import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;

import java.util.UUID;

public class SpeechEvaluatorHelper {
    private SpeechEvaluator mIse;
    /**
     * Used for both the vad_bos and vad_eos endpoints; it is applied at each start, so
     * setSpeakTimeout affects only later evaluations.
     */
    private int speakTimeout = 5000;


    private IEvaluatorListener listener;

    public interface IEvaluatorListener {
        public void onEvaluatorVolume(int volume);

        void onEvaluatorFailed(String error);

        void onEvaluatorSuccess(String str);

        void onEvaluatorCancel();

    }

    public SpeechEvaluatorHelper(Context context) {
        SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APPID");
        // If the evaluator is null, start reports that through onEvaluatorFailed, and cancel and
        // stopEvaluating do nothing.
        mIse = SpeechEvaluator.createEvaluator(context, null);
    }

    public void start(Context context, String category, String text, IEvaluatorListener listener) {
        // The listener is stored before the null check so that the failure and all later SDK
        // callbacks reach it.
        this.listener = listener;
        if (mIse == null) {
          listener.onEvaluatorFailed("评测引擎加载失败");
            return;
        }
        String wrapText = text;
        // Word tasks get the text prefixed with [word], so apple becomes [word]apple; other
        // categories pass the text unchanged.
        if (category.equals("read_word")) {
            wrapText = "[word]" + text;
        }
        // Parameters are set on every call, so each evaluation also gets a fresh audio file name.
        startEvaluatParams(category);

        mIse.startEvaluating(wrapText, null, mEvaluatorListener);
    }

    public void cancel() {
        if (mIse != null) {
            mIse.cancel();
            // Cancellation is reported only when an evaluator exists and start has already set a
            // listener.
            if (listener != null) {
                listener.onEvaluatorCancel();
            }
        }
    }

    /**
     * 录音完成时，调用此方法，通知sdk去解析录音
     */
    public void stopEvaluating() {
        if (mIse != null) {
            mIse.stopEvaluating();
        }
    }

    public void setSpeakTimeout(int speakTimeout) {
        this.speakTimeout = speakTimeout;
    }

    /**
     * 参数设置
     *
     * @param category 评测题型
     */
    private void startEvaluatParams(String category) {
        // 设置评测语种
        String lag = "en_us";
        mIse.setParameter("language", lag);
        // 设置评测题型 read_syll,read_word, read_sentence (段落 "read_chapter")
        mIse.setParameter("category", category);
        // 设置编码格式：utf-8
        mIse.setParameter("text_encoding", "utf-8");

        // 设置VAD前后端点
        mIse.setParameter("vad_bos", String.valueOf(speakTimeout));
        mIse.setParameter("vad_eos", String.valueOf(speakTimeout));
        mIse.setParameter("speech_timeout", "-1");

        // 设置结果等级
        mIse.setParameter("result_level", "complete");

        // 设置音频保存类型
        mIse.setParameter("audio_format", "wav");
        // 设置音频保存路径
        String ise_audio_path = BasePath.CACHE_PATH + UUID.randomUUID().toString() + ".wav";
        // A random UUID names the saved audio under CACHE_PATH, so recordings from repeated
        // evaluations do not overwrite each other.
        mIse.setParameter("ise_audio_path", ise_audio_path);
    }


    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {

            // Only the final result is handled. If XmlResultParser can parse it, it is passed on
            // as the raw XML string; otherwise it is reported as a failure that includes the text.
            // An empty result is reported as empty data.
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                Helper.log("onResult；" + result.getResultString());

                if (!TextUtils.isEmpty(builder.toString())) {
                    XmlResultParser xmlResult = new XmlResultParser();
                    if (xmlResult.parse(builder.toString()) != null) {
                        listener.onEvaluatorSuccess(builder.toString());
                    } else {
                        listener.onEvaluatorFailed("数据格式有误：" + builder.toString());
                    }
                } else {
                    listener.onEvaluatorFailed("数据为空");
                }
            }

        }

        @Override
        public void onError(SpeechError error) {
            Helper.log("onError");
            // A null error is still reported as a failure, so the caller gets a failure callback
            // either way.
            if (error != null) {
                listener.onEvaluatorFailed("Error："+error.getErrorCode() + ","+error.getErrorDescription());
            } else {
                listener.onEvaluatorFailed("Evaluator over");
            }
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Helper.log("onBeginOfSpeech");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

            // Every volume change is forwarded to the caller before being logged.
            listener.onEvaluatorVolume(volume);
            Helper.log("onVolumeChanged 当前音量：" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Helper.log("onEvent");
        }


    };
}
