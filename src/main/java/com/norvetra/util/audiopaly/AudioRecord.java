/*
 * Records microphone audio through one shared instance into a new timestamped .amr file under
 * BasePath.CHAT_PATH. start(call, second) stops any earlier recorder and starts a MediaRecorder,
 * then runs two loops. A Handler polls the amplitude every 300 ms for micSize, and a
 * CustomChronometer2 listener reports progress, enforces the limit and checks that the file grows.
 * The state flag gates both loops, and the Handler is created on the thread that calls start,
 * which therefore needs a Looper.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.norvetra.base.BasePath;
import com.norvetra.util.CustomChronometer2;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.io.IOException;

public class AudioRecord {
    private static AudioRecord mAudioRecord;

    private final String TAG = "AudioRecord";
    private MediaRecorder mMediaRecorder;
    private String filePath;                        //缓存文件地址
    private File recordFile;                 //缓存文件
    /**
     * File length right after recording starts. Later sizes are compared with it to tell whether
     * any audio was written.
     */
    private long defaultSize;

    private Handler handler;
    private AudioRecordCallBack callBack;
    private int recordTime;
    /**
     * True from a successful start until stopRecord. stop() and both loops check it.
     */
    private boolean state;
    private int maxMillis = MAX_RECORD_TIME * 1000;          //最大录音时间为60秒
    public static final int MAX_RECORD_TIME = 60;

    private CustomChronometer2 mChronometer = new CustomChronometer2();

    public static AudioRecord getInstance() {
        if (mAudioRecord == null) {
            mAudioRecord = new AudioRecord();
        }
        return mAudioRecord;
    }

    private AudioRecord() {
    }

    /**
     * second is a limit in seconds stored as milliseconds: 30 gives 30000, and -1 gives
     * Integer.MAX_VALUE. An earlier recorder is released first, but its file is not deleted.
     */
    public void start(final AudioRecordCallBack call, final int second) {
        callBack = call;
        //录音最大时间，单位为秒
        maxMillis = second == -1 ? Integer.MAX_VALUE : second * 1000;
        stopRecord();
        recordFile = null;
        filePath = null;
        start();
    }

    private void start() {
        try {
            // The file is named by the current time in milliseconds, so each start writes to a new
            // file.
            filePath = new StringBuilder(BasePath.CHAT_PATH)
                    .append(System.currentTimeMillis()).append(".amr").toString();
            FileManager fManager = FileManager.getInstance();
            fManager.createDir(BasePath.CHAT_PATH);
            recordFile = fManager.createFile(filePath);
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Helper.log(TAG, "mMediaRecorder onError-what:" + what + ", extra:" + extra);
                }
            });
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Helper.log(TAG, "mMediaRecorder onInfo-what:" + what + ", extra:" + extra);
                }
            });
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Older API levels get the 3GP container and newer ones raw AMR-NB. The encoder is
            // AMR-NB either way.
            mMediaRecorder.setOutputFormat(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 ?
                    MediaRecorder.OutputFormat.THREE_GPP : MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioSamplingRate(8000);  // 设置采样频率
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置AMR格式编码
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            defaultSize = recordFile.length();
            state = true;
            callBack.start();
            startTime();
            Helper.log(TAG, "onTouch mMediaRecorder:" + mMediaRecorder + " maxSecond:" + maxMillis);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // cancel reports onFinish and deletes the file before the error is passed on.
            cancel();
            callBack.error("录音设备启动失败，请退出程序后再次进入");
        } catch (IOException e) {
            e.printStackTrace();
            cancel();
            callBack.error("录音失败,请稍后重试");
        } catch (RuntimeException e) {
            // Reached only by runtime failures other than IllegalStateException, which is caught
            // above. These are reported as a permission problem.
            e.printStackTrace();
            cancel();
            callBack.permissionError();
        }
    }

    private void deleteAudioFile() {
        // 文件存在则删除
        if (recordFile != null && recordFile.exists()) {
            Helper.log(TAG, "savePictrue delete file length:" + filePath + " , " + recordFile.length());
            recordFile.delete();
        }
    }

    /**
     * 音量监听更新变化
     */
    private Runnable micRunnable = new Runnable() {
        public void run() {
            if (state) {
                int a = mMediaRecorder.getMaxAmplitude();
                // Maps the amplitude range 0 to 32767 onto 0 to 5, then adds 1 below: 16384 gives
                // 3, reported as 4.
                int value = a * 6 / 32768;
                // Re-posts itself only while recording, so the loop ends on the first run after
                // state turns false.
                handler.postDelayed(micRunnable, 300);
                if (callBack != null)
                    callBack.micSize(value + 1);
            }
        }
    };

    private void startTime() {
        // Removes the loop left on an earlier handler so only one amplitude loop runs.
        if (handler != null) handler.removeCallbacks(micRunnable);
        handler = new Handler();
        handler.post(micRunnable);
        mChronometer.onChronometerListener(mOnChronometerListener);
        if (maxMillis < 0) {
            mChronometer.start();
        } else {
            mChronometer.start(maxMillis);
        }
    }

    CustomChronometer2.OnChronometerListener2 mOnChronometerListener = new CustomChronometer2.OnChronometerListener2() {

        @Override
        public void onChronometerFinish(int time, int count) {
            Helper.log("onChronometerFinish" + time + ", " + count);
            // Reaching the chronometer's end finishes like a manual stop, with its time as the
            // duration.
            recordTime = time;
            stop();
        }

        @Override
        public void onChronometerTick(int time, int count) {
            if (state) {
                if (callBack != null)
                    callBack.progress(time);
                Helper.log(TAG, "fileSize :" + FileManager.getInstance().formatFileSize(getAudioFileSize()) + ", defaultSize:" + defaultSize);
                recordTime = time;
                // 录音3秒后文件仍未增长，视为没有录音权限
                if (time >= 3000 && getAudioFileSize() <= defaultSize) {
                    // stopRecord clears state, so later ticks and stop() do nothing. The callback
                    // gets onFinish and then permissionError.
                    stopRecord();
                    deleteAudioFile();
                    callBack.onFinish();
                    callBack.permissionError();
                } else if (time > maxMillis) {//超过最大录音时间
                    // Clamps the reported duration to the limit: a tick at 60300 with a 60000
                    // limit reports 60000.
                    recordTime = maxMillis;
                    stop();
                }
            }
        }
    };

    private long getAudioFileSize() {
        return recordFile.exists() ? recordFile.length() : 0;
    }

    public boolean isRecording() {
        return state;
    }

    public void stop() {
        Helper.log(TAG, "stop : " + recordTime);
        // Returns early when not recording, so a second call, or one after cancel or the
        // permission check, reports nothing.
        if (!state) return;
        Helper.log(TAG, "file length1:" + recordFile.length() + ", filePath:" + filePath);
        stopRecord();
        callBack.onFinish();
        // Checked after the recorder is released. Under 2000 ms (for example 1500) is too short,
        // and a file no larger than at start is a failure; both delete the file. Otherwise success
        // gets the path and the duration.
        if (recordTime < 2000) {
            callBack.error("录音时间太短!");
            deleteAudioFile();
        } else if (getAudioFileSize() <= defaultSize) {
            callBack.error("录音失败,请稍后重试 ");
            deleteAudioFile();
        } else {
            callBack.success(filePath, recordTime);
        }
    }

    /**
     * Abandons the recording: onFinish, then release and delete, with no success or error
     * callback.
     */
    public void cancel() {
        Helper.log(TAG, "cancel");
        if (callBack != null)
            callBack.onFinish();
        stopRecord();
        deleteAudioFile();
    }

    private void stopRecord() {
        // The null check allows calls when nothing is recording, and clearing state also ends the
        // amplitude loop.
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        state = false;
        mChronometer.stop();
    }

    public int getCurrentTime() {
        return mChronometer.getCurrentTime();
    }

    /**
     * onFinish always comes before any final success, error or permissionError.
     */
    public interface AudioRecordCallBack {
        void start();

        void progress(int time);

        void micSize(int size);

        void error(String errMsg);

        void onFinish();

        void success(String path, int time);

        void permissionError();
    }
}
