/*
 * Compound view with a single button that starts and stops a take on the shared AudioRecord,
 * capped at maxTime seconds. It shows the elapsed time as mm:ss and switches to a red countdown
 * for the last ten seconds. currentTime acts as the idle flag. A click starts a take only when
 * currentTime is zero and the listener, if any, approves through canStartRecord; any other value
 * makes the click stop the take. Recorder callbacks reset the button and the label and forward
 * each finished file to the listener.
 */
package com.norvetra.homework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.pridaza.chs.R;

/**
 * 录音视图
 *
 */
public class RecordLayout extends LinearLayout implements View.OnClickListener {
    private AudioRecord audioRecord;
    private TextView timeView;
    private TextView alertView;
    private ImageView recordView;
    private IRecordListener mIRecordListener;
    private String clearStr;
    /**
     * Longest take in seconds; it is passed to AudioRecord.start and is the base of the countdown.
     */
    private int maxTime = 180;
    /**
     * Last progress value in milliseconds; zero means idle. It is reset by onFinish, error and
     * permissionError.
     */
    private int currentTime = 0;

    public void setRecordListener(IRecordListener listener) {
        mIRecordListener = listener;
    }

    /**
     * 构造方法
     */
    public RecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.w_record_layout, this);
        timeView = (TextView) findViewById(com.eduhdsdk.R.id.time);
        recordView = (ImageView) findViewById(R.id.w_record_btn_view);
        alertView = (TextView) findViewById(R.id.alert_view);
        recordView.setOnClickListener(this);
        // The label starts at 00:00.
        timeView.setText(formatRecordTime(0));
        // Every RecordLayout works with the same recorder instance, so isRecording and stopRecord
        // reflect whichever take is running.
        audioRecord = AudioRecord.getInstance();
        // Hint shown while recording; setClearButtonText replaces it before a take starts.
        clearStr = getResources().getString(R.string.clear_record);
    }

    private void startRecord() {
        currentTime = 0;
        audioRecord.start(audioRecordCallBack, maxTime);
    }

    public void setClearButtonText(String clearStr) {
        this.clearStr = clearStr;
    }

    @Override
    public void onClick(View v) {
        // Without a listener there is no limit check and the take always starts.
        if (currentTime == 0) {
            if (mIRecordListener == null) {
                startRecord();
            } else {
                if (mIRecordListener.canStartRecord()) {
                    startRecord();
                }
            }
        } else {
            audioRecord.stop();
        }
    }

    public final boolean isRecording() {
        return audioRecord.isRecording();
    }

    public final void stopRecord() {
        audioRecord.stop();
    }

    /**
     * 录音的回调
     */
    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
        @Override
        public void start() {
            recordView.setImageResource(R.drawable.audio_stop_btn);
            // While recording, the hint shows clearStr; RecordActivity sets it to the stop prompt.
            alertView.setText(clearStr);
        }

        @Override
        public void onFinish() {
            recordView.setImageResource(R.drawable.audio_record_start_btn);
            alertView.setText(getResources().getString(R.string.start_record));
            // Back to idle, so the next click starts a new take.
            currentTime = 0;
        }

        @Override
        public void success(String filePath, int duration) {
            if (mIRecordListener != null) {
                mIRecordListener.onRecordSuccess(filePath, duration);
            }
            recordView.setImageResource(R.drawable.audio_record_start_btn);
            // After a saved take, the label goes back to the normal color and shows 00:00.
            timeView.setTextColor(Color.parseColor("#FF535353"));
            timeView.setText(formatRecordTime(0));
        }

        @Override
        public void error(String message) {
            Helper.toast(timeView.getContext(), message);
            currentTime = 0;
            timeView.setText(formatRecordTime(0));
            timeView.setTextColor(Color.parseColor("#FF535353"));
        }

        @Override
        public void progress(int millisecond) {
            currentTime = millisecond;
            // Integer division gives whole seconds: 172500 ms gives 172, so with maxTime 180 temp
            // is 8 and the countdown shows 8.
            int second = Math.round(millisecond / 1000);
            int currentTime = second;
            timeView.setText(formatRecordTime(currentTime));
            timeView.setTextColor(Color.parseColor("#FF535353"));
            int temp = maxTime - second;
            // With maxTime 180, from second 170 on, the red countdown text replaces mm:ss.
            if (temp <= 10) {// 倒计时10秒--------------------
                String str = String.format(getContext().getString(R.string.last_voice_time), temp);
                timeView.setText(str);
                timeView.setTextColor(Color.RED);
            }
        }

        @Override
        public void permissionError() {
            currentTime = 0;
            // A permission failure puts the view back to idle at 00:00, the same as error but
            // without a toast.
            timeView.setText(formatRecordTime(0));
            timeView.setTextColor(Color.parseColor("#FF535353"));
        }

        @Override
        public void micSize(int db) {

        }
    };

    /**
     * Splits seconds into two-digit minutes and seconds: 75 gives "01:15" and 600 gives "10:00".
     */
    private String formatRecordTime(int second) {
        int min = second / 60;
        int temp = second % 60;

        StringBuilder builder = new StringBuilder();
        if (min == 0) {
            builder.append("00");
        } else if (min < 10) {
            builder.append("0").append(min);
        } else if (min < 60) {
            builder.append(min);
        }

        builder.append(":");
        if (temp < 10)
            builder.append("0").append(temp);
        else
            builder.append(temp);

        return builder.toString();
    }

    /**
     * 录音回调接口
     */
    interface IRecordListener {
        /* 录音成功 */
        void onRecordSuccess(String path, int duration);

        /* 是否能录音 */
        boolean canStartRecord();
    }

}
