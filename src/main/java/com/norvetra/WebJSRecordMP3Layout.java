/*
 * Provides a slide-up panel that records a voice clip to MP3, lets the user play it back, and
 * uploads it to a cloud bucket. The single record button's action depends on recordPath and on the
 * recorder's state. The recorder callback fills recordPath and recordDuration when a take
 * succeeds, and that reveals the reset and send buttons. Send uploads the file through a dialog
 * and reports the duration and URL to the listener. initUCloudInfo must be called before sending,
 * because the bucket and key prefix come from it.
 */
package com.norvetra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.norvetra.library.ucloud.AudioRecordMP3;
import com.norvetra.library.ucloud.CloudFile;
import com.norvetra.library.ucloud.UploadFileDialog;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.pridaza.chs.R;

import java.io.File;

public class WebJSRecordMP3Layout extends LinearLayout implements View.OnClickListener {
    /**
     * Callbacks to the host: onRecordSuccess receives the duration in whole seconds as a string
     * plus the uploaded URL, and onRecordClear fires when the panel is cancelled.
     */
    public interface WebJSRecordListener {
        void onRecordSuccess(String recordTime, String mp3Url);

        void onRecordClear();
    }

    private Button resetRecordBtn;
    private Button sendRecordBtn;


    /**
     * Its isRecording state combines with recordPath to choose what a tap on the record button
     * does.
     */
    private AudioRecordMP3 audioRecord;
    /**
     * Path of the finished take; null or empty means nothing is ready to play or send. Only the
     * recorder's success callback sets it, and reset and setMacRecordTime clear it.
     */
    private String recordPath;
    /**
     * Length of the finished take in whole seconds; it bounds the playback timer and is reported
     * on a successful upload.
     */
    private int recordDuration;
    private ImageView recordBtn;
    private View bottomFunLayout;
    private TextView recordAlertView;
    private CircleProgressBar circleProgressBar;
    private SongPlayer songPlayer;
    private WebJSRecordListener recordListener;

    /**
     * Recording limit in seconds, passed to the recorder; the last ten seconds of it switch the
     * label to a red countdown.
     */
    private int recordMaxTime = 60;
    /**
     * Bucket and key prefix for uploads; the object key is targetPath followed directly by the
     * generated file name.
     */
    private String backetName;
    private String targetPath;


    public WebJSRecordMP3Layout(@NonNull Context context) {
        this(context, null);

    }

    public WebJSRecordMP3Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout itself (attach is true), so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.web_js_record_layout, this, true);
        bottomFunLayout = findViewById(R.id.web_js_function_layout);
        recordAlertView = (TextView) findViewById(R.id.web_js_alert_view);
        circleProgressBar = (CircleProgressBar) findViewById(R.id.record_progress);
        recordBtn = (ImageView) findViewById(R.id.web_js_record_btn);
        findViewById(R.id.web_js_cancel).setOnClickListener(this);
        sendRecordBtn = (Button) findViewById(R.id.web_js_send);
        sendRecordBtn.setOnClickListener(this);
        resetRecordBtn = (Button) findViewById(R.id.web_js_reset);
        resetRecordBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        // Reset and send stay hidden until a take finishes; INVISIBLE keeps their space reserved.
        bottomFunLayout.setVisibility(INVISIBLE);
        audioRecord = AudioRecordMP3.getInstance();
        initSongPlayer();

    }


    /**
     * Clearing recordPath makes the next tap on the record button start a new take; the earlier
     * file is not deleted here.
     */
    public void setMacRecordTime(int time) {
        recordMaxTime = time;
        recordPath = null;

    }

    public void initUCloudInfo(String backetName, String targetPath) {
        this.backetName = backetName;
        this.targetPath = targetPath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_js_reset:
                onClickResetRecord();
                break;
            case R.id.web_js_send:
                onClickSendRecord();
                break;
            case R.id.web_js_record_btn:

                // With no finished file, a tap starts recording when idle and stops it while
                // recording. Otherwise the tap toggles playback of the finished file.
                if (TextUtils.isEmpty(recordPath) && !audioRecord.isRecording()) {
                    startRecord();
                } else if (TextUtils.isEmpty(recordPath) && audioRecord.isRecording()) {
                    stopRecord();

                } else {
                    // Stopping restores the play icon; starting restarts the per-second counter
                    // from zero by posting timeRunnable.
                    if (songPlayer.getPlayerState()) {
                        recordBtn.setImageResource(R.drawable.record_play_icon_normal);
                        songPlayer.stop();
                    } else {
                        songPlayer.setAudioPath(recordPath);
                        songPlayer.play();
                        recordBtn.setImageResource(R.drawable.recprd_stop_icon_normal);
                        currentPlayTime = 0;
                        mHandler.post(timeRunnable);
                    }

                }
                break;
            case R.id.web_js_cancel:
                closeRecordFuncation();
                break;

            default:
                break;
        }
    }

    public void setOnRecordListener(WebJSRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * Resets before showing, so any earlier take is deleted and the panel opens in its initial
     * state.
     */
    public void showRecordView() {
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
        onClickResetRecord();
        setVisibility(View.VISIBLE);
        Helper.log("showRecordMp3View:");
    }

    private void closeRecordView() {
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out));
        setVisibility(View.GONE);

    }

    /**
     * Stops the recorder directly rather than through stopRecord, then resets (deleting any
     * finished file), tells the listener and hides the panel.
     */
    public void closeRecordFuncation() {
        if (isRecording()) {
            audioRecord.stop();
        }
        onClickResetRecord();
        if (recordListener != null)
            recordListener.onRecordClear();
        closeRecordView();
    }

    /**
     * A take in progress is stopped and kept; otherwise any active playback is stopped.
     */
    public void onPause() {
        if (TextUtils.isEmpty(recordPath) && audioRecord.isRecording()) {
            stopRecord();

        } else if (songPlayer.getPlayerState()) {
            recordBtn.setImageResource(R.drawable.record_play_icon_normal);
            songPlayer.stop();
        }
    }

    /**
     * While recording, this only stops the take and leaves the panel open. Otherwise it hides the
     * panel, deleting the finished file only if it was playing at that moment.
     */
    public void cancelRecord() {
        if (isRecording()) {
            stopRecord();
        } else {
            if (songPlayer.getPlayerState()) {
                songPlayer.stop();
                FileManager.getInstance().deleteSingleFile(recordPath);
            }
            closeRecordView();
        }
    }

    public boolean isRecording() {
        return audioRecord.isRecording();
    }

    /**
     * Stops playback, deletes any finished file and clears path and duration, so the next tap on
     * the record button starts recording.
     */
    private void onClickResetRecord() {
        if (songPlayer.getPlayerState()) {
            songPlayer.stop();
        }
        if (!TextUtils.isEmpty(recordPath)) {
            FileManager.getInstance().deleteSingleFile(recordPath);
        }
        circleProgressBar.setVisibility(GONE);
        recordPath = null;
        recordDuration = 0;
        recordAlertView.setText(R.string.jx_click_record);
        recordBtn.setImageResource(R.drawable.record_start_preview_icon_normal);
        bottomFunLayout.setVisibility(INVISIBLE);
    }

    /**
     * Does nothing until a take exists. It locks all three buttons during the upload, and both
     * upload outcomes unlock them through sendRecordSuccess.
     */
    private void onClickSendRecord() {
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }
        resetRecordBtn.setEnabled(false);
        sendRecordBtn.setEnabled(false);
        recordBtn.setEnabled(false);
        if (songPlayer.getPlayerState()) {
            songPlayer.stop();
        }
        circleProgressBar.setVisibility(VISIBLE);
        // Produces "rec_<millis>.mp3". targetPath is joined without a separator, so it must carry
        // its own trailing one. recordPath is set here unless a new time limit cleared it, because
        // send only appears after recordFinish.
        String fileName = "rec_" + System.currentTimeMillis() + ".mp3";
        uploadFile(backetName, targetPath + fileName, new File(recordPath));
    }



    /**
     * Runs after both successful and failed uploads to unlock the buttons and hide the progress
     * ring.
     */
    private void sendRecordSuccess() {
        resetRecordBtn.setEnabled(true);
        sendRecordBtn.setEnabled(true);
        recordBtn.setEnabled(true);
        circleProgressBar.setVisibility(GONE);
    }
    /**
     * Sends an app-specific broadcast before starting the recorder with audioRecordCallBack and
     * the current limit.
     */
    private void startRecord() {
        recordBtn.setImageResource(R.drawable.record_stop_preview_icon_normal);
        getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        audioRecord.start(audioRecordCallBack, recordMaxTime);
    }

    /**
     * recordPath is filled only by the callback's success method, not here.
     */
    private void stopRecord() {
        resetRecordBtn.setEnabled(true);
        sendRecordBtn.setEnabled(true);
        recordBtn.setEnabled(true);
        audioRecord.stop();
    }

    /**
     * Called from the success callback: shows the play icon and reveals reset and send.
     */
    private void recordFinish() {
        recordBtn.setImageResource(R.drawable.record_play_icon_normal);
        bottomFunLayout.setVisibility(VISIBLE);
    }

    /**
     * Hides the panel and reports the duration as a string, e.g. a 12-second take gives "12",
     * together with the uploaded URL.
     */
    private void uploadAudioSuccess(String mp3Url) {
        closeRecordView();
        if (recordListener != null)
            recordListener.onRecordSuccess(String.valueOf(recordDuration), mp3Url);
    }

    private void initSongPlayer() {
        songPlayer = SongPlayer.getInstance();
        songPlayer.setPlayCallBack(new SongPlayCallBack() {

            @Override
            public void setProgress(int progress, int maxProgress) {
                super.setProgress(progress, maxProgress);
                // Converts the playback position to a percentage, e.g. 3000 of 12000 gives 0.25 ×
                // 100 = 25.
                circleProgressBar.setProgress((int) (progress / (float) maxProgress * 100));
            }

            @Override
            public void onStop() {
                // Stop and completion both restore the full-duration label and play icon, and they
                // cancel the per-second counter.
                recordAlertView.setText(formatRecordTime(recordDuration));
                recordBtn.setImageResource(R.drawable.record_play_icon_normal);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }

            @Override
            public void onComplete() {
                recordAlertView.setText(formatRecordTime(recordDuration));
                recordBtn.setImageResource(R.drawable.record_play_icon_normal);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }
        });
    }

    private AudioRecordMP3.AudioRecordCallBack audioRecordCallBack = new AudioRecordMP3.AudioRecordCallBack() {
        // oldTime holds the last second shown, so the label changes once per second; -1 means
        // nothing has been shown yet for this take.
        private int DEF_VALUE = -1;
        private int oldTime = DEF_VALUE;

        @Override
        public void start() {
            oldTime = DEF_VALUE;
        }

        @Override
        public void success(String path, int time) {
            oldTime = DEF_VALUE;
            // time is in milliseconds; integer division truncates first, so 12999 ms gives 12
            // seconds.
            int second = Math.round(time / 1000);
            recordPath = path;
            // Restores the grey colour in case the final-seconds countdown turned the label red.
            recordAlertView.setTextColor(Color.parseColor("#FF7e7e7e"));
            recordAlertView.setText(formatRecordTime(second));
            recordDuration = (second);
            recordFinish();
        }

        @Override
        public void progress(int time) {
            int second = Math.round(time / 1000);
            if (oldTime != second) {
                // Seconds left before the limit: with a limit of 60 and 52 s recorded, 8 remain,
                // which is at most 10, so a red remaining-time message replaces the elapsed time.
                int canRecordTime = recordMaxTime - second;
                recordAlertView.setText(formatRecordTime(second));
                Helper.log("RecordTime:" + second + ", " + canRecordTime);
                if (canRecordTime <= 10) {
                    recordAlertView.setText("还可以说" + canRecordTime + "秒");
                    recordAlertView.setTextColor(Color.RED);
                }
                oldTime = second;
            }
        }

        @Override
        public void error(String msg) {
            // Shows the message and resets the panel, discarding any finished file.
            Helper.toast(getContext(), msg);
            onClickResetRecord();
        }

        @Override
        public void permissionError() {
            // Hides the panel and shows a dialog built from the permission-tips template, the app
            // name and the recording-permission text.
            closeRecordView();
            String tips = String.format(getContext().getString(R.string.permission_tips), getContext().getString(omrecorder.R.string.app_name), getContext().getString(R.string.permission_record));
            DialogUtil.showSimpleDialog(getContext(), tips, new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void micSize(int size) {

        }
    };
    /**
     * Bound to the looper of the thread that constructs the view; it drives timeRunnable.
     */
    Handler mHandler = new Handler();
    /**
     * Seconds of playback shown so far; set back to zero when playback starts, stops or completes.
     */
    int currentPlayTime = 0;
    /**
     * Ticks once per second during playback until the count passes recordDuration. For example, a
     * duration of 3 shows 00:00 through 00:03, and the fifth run ends the loop.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentPlayTime > recordDuration) {
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            } else {
                mHandler.postDelayed(timeRunnable, 1000);
                recordAlertView.setText(formatRecordTime(currentPlayTime));
                currentPlayTime++;
            }

        }
    };

    /**
     * Formats seconds as mm:ss, e.g. 75 gives "01:15". From 60 minutes on, no minute digits are
     * written.
     */
    private String formatRecordTime(int second) {
        int min = second / 60;
        int scd = second % 60;
        StringBuilder sb = new StringBuilder();
        if (min == 0) {
            sb.append("00");
        } else if (min < 10) {
            sb.append("0");
            sb.append(min);
        } else if (min < 60) {
            sb.append(min);
        }
        sb.append(":");
        if (scd < 10) {
            sb.append("0");
            sb.append(scd);
        } else {
            sb.append(scd);
        }
        return sb.toString();
    }

    /**
     * Pairs the file with its object key and shows a non-cancellable upload dialog for the bucket.
     * Both outcomes dismiss the dialog and unlock the buttons, but only success closes the panel
     * and notifies the listener.
     */
    private void uploadFile(String bacletName, String targetKey, File file) {
        CloudFile cloudFile = new CloudFile(file, targetKey);
        new UploadFileDialog.Builder(getContext())
                .setCancelable(false)
                .setFile(cloudFile)
                .setTargetBucketName(bacletName)
                .setOnUploadDialogListener(new UploadFileDialog.OnUploadDialogListener() {

                    @Override
                    public void onSuccess(Dialog dialog, String url) {
                        dialog.dismiss();
                        uploadAudioSuccess(url);

                        sendRecordSuccess();
                        Toast.makeText(getContext(), "上传成功", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailed(Dialog dialog, String message) {
                        dialog.dismiss();
                        sendRecordSuccess();
                        Toast.makeText(getContext(), "上传失败:" + message, Toast.LENGTH_SHORT).show();

                    }
                }).create().show();
    }
}
