/*
 * Provides a single shared recorder that hands all work to AudioRecord's own singleton. start
 * wraps the caller's callback in an AudioRecord callback, and each event is forwarded unchanged.
 * stop and isRecording act on that same underlying recorder, so stop ends whatever recording start
 * began.
 */
package com.norvetra.library.ucloud;

import com.norvetra.util.audiopaly.AudioRecord;

/**
 * 录音（单例），回调与 AudioRecord 相同：时间单位为毫秒，不足 2 秒的录音作废。
 * 没有 MP3 编码器可用（LAME 是本地库），录音由 AudioRecord 完成。
 */
public class AudioRecordMP3 {
    private static AudioRecordMP3 instance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; the first
     * call creates it and every later call returns it.
     */
    public static synchronized AudioRecordMP3 getInstance() {
        if (instance == null) {
            instance = new AudioRecordMP3();
        }
        return instance;
    }

    /**
     * The callback must not be null, because each event is forwarded to it without a check. second
     * is passed to AudioRecord unchanged.
     */
    public void start(final AudioRecordCallBack callBack, int second) {
        AudioRecord.getInstance().start(new AudioRecord.AudioRecordCallBack() {
            @Override
            public void start() {
                callBack.start();
            }

            @Override
            public void progress(int time) {
                callBack.progress(time);
            }

            @Override
            public void micSize(int size) {
                callBack.micSize(size);
            }

            @Override
            public void error(String errMsg) {
                callBack.error(errMsg);
            }

            @Override
            public void onFinish() {
                callBack.onFinish();
            }

            @Override
            public void success(String path, int time) {
                // Forwards the recorded file path and its time, in the units described above.
                callBack.success(path, time);
            }

            @Override
            public void permissionError() {
                callBack.permissionError();
            }
        }, second);
    }

    public void stop() {
        AudioRecord.getInstance().stop();
    }

    public boolean isRecording() {
        return AudioRecord.getInstance().isRecording();
    }

    public interface AudioRecordCallBack {
        void start();

        void progress(int time);

        void micSize(int size);

        void error(String msg);

        void onFinish();

        void success(String path, int time);

        void permissionError();
    }
}
