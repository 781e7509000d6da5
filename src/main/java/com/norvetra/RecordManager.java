/*
 * Records microphone audio to a WAV file with pause and resume, counting elapsed seconds and
 * stopping itself at a limit. Public calls are delayed 100 ms on the main looper, and each
 * per-second tick is posted there from a Timer thread, so the recorder, the counter and the
 * listener are used on one thread. A null recorder means no session: the first toggle creates the
 * file and starts recording, and later toggles pause or resume. stopRecord or resetRecord end the
 * session and report finish or cancel.
 */
package com.norvetra;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.norvetra.base.BasePath;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

public class RecordManager {
    private Recorder recorder;
    private Timer timer;
    private IRecordListener listener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String recordPath;
    // 已录制了多少秒
    private int recorderSecondsElapsed;
    /**
     * Limit in seconds, set through setRecordPath; it starts at 0, so without that call the first
     * tick already reaches it and stops the recording.
     */
    private int maxSecond;
    // 是否正在录制中
    private boolean recording;

    private RecordManager() {

    }

    /**
     * The listener is called without null checks, so a non-null one must be passed.
     */
    public static RecordManager init(IRecordListener listener) {
        RecordManager r = new RecordManager();
        r.listener = listener;
        return r;
    }

    public void setRecordPath( int maxSecond) {
        this.maxSecond = maxSecond;
    }

    public void toggleRecording() {
        waitPost(new Runnable() {
            @Override
            public void run() {

                // Pausing stops the timer so paused time is not counted; resuming restarts it.
                if (isRecording()) {
                    pauseRecord();
                    stopTimer();
                    listener.onRecordPause();
                } else {
                    resumeRecord();
                    startTimer();
                }
            }
        });

    }

    private void pauseRecord() {
        recording = false;
        if (recorder != null) {
            recorder.pauseRecording();
        }

    }

    private void resumeRecord() {
        recording = true;
        if (recorder == null) {
            // Each new session gets a file named by the current millisecond under CHAT_PATH; a
            // leftover file of that name is deleted and the counter reset before recording starts.
            recordPath = new StringBuilder(BasePath.CHAT_PATH).append(System.currentTimeMillis()).append(".wav").toString();
            File file = new File(recordPath);
            if (file.exists()) {
                file.delete();
            }
            recorderSecondsElapsed = 0;
            recorder = OmRecorder.wav(new PullTransport.Default(mic()), file);
            recorder.startRecording();
            listener.onRecordStart();
        } else {
            recorder.resumeRecording();
            listener.onRecordResume();
        }
    }


    public boolean isRecording() {

        return recording;
    }


    public void stopRecord() {
        // The flag is cleared at once so queued ticks stop counting, while the recorder itself is
        // finished in the delayed task.
        if (isRecording()) {
            pauseRecord();

        }
        waitPost(new Runnable() {
            @Override
            public void run() {
                // Seconds and path are copied before finishRecording resets the counter, so the
                // listener receives the recorded length.
                int seconds = recorderSecondsElapsed;
                String path = recordPath;
                finishRecording();
                listener.onRecordFinish(seconds, path);
            }
        });
    }

    private void finishRecording() {
        if (recorder != null) {
            try {
                recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        recording = false;
        stopTimer();
        recorderSecondsElapsed = 0;
    }

    public void resetRecord() {
        if (isRecording()) {
            pauseRecord();

        }
        // The path is captured now, and onRecordCancel fires immediately, before the delayed task
        // finishes the recorder and deletes the file.
        final String path = recordPath;
        waitPost(new Runnable() {
            @Override
            public void run() {
                finishRecording();
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        listener.onRecordCancel();
    }

    private void waitPost(Runnable runnable) {
        mHandler.postDelayed(runnable, 100);
    }


    /**
     * 开始定时器
     */
    private void startTimer() {
        // Any running timer is cancelled first so that only one ticks at a time.
        stopTimer();
        timer = new Timer();
        // With zero initial delay, the first tick runs at once, so the count becomes 1 as soon as
        // recording starts or resumes; with maxSecond 10, for example, the tenth tick, about nine
        // seconds later, calls stopRecord.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Ticks come from the Timer thread and are moved to the main looper so the counter
                // and the listener are handled on one thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isRecording()) {
                            recorderSecondsElapsed++;
                            listener.onRecordProgress(recorderSecondsElapsed);
                        }
                        if (recorderSecondsElapsed >= maxSecond) {
                            stopRecord();
                        }
                    }
                });

            }
        }, 0, 1000);
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Source that pulls 16-bit stereo PCM from the microphone; each new session's WAV file uses
     * it.
     */
    public static PullableSource mic() {
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC,
                        AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_STEREO,
                        22020
                )
        );
    }

    public interface IRecordListener {
        void onRecordStart();

        void onRecordPause();

        void onRecordResume();

        void onRecordProgress(int second);

        void onRecordFinish(int second, String path);

        void onRecordCancel();
    }

}
