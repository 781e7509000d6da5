/*
 * A LinearLayout panel that records a voice clip, plays it back and uploads it. showRecordView
 * stores the upload URL and key and resets the panel. While recordPath is empty, the round button
 * starts and stops AudioRecord. The callback's success sets recordPath and recordDuration, and
 * from then on the same button plays and stops the clip through SongPlayer. Send posts the file
 * with PridazaClient and reports the server's JSON to the WebJSRecordListener.
 */
package com.norvetra;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.pridaza.chs.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 如果在Fragment 中需要在 Fragment 生命周期中 处理
 * onPause 中 {@see WebJSRecordLayout#onPause()}
 */
public class WebJSRecordLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Limit in seconds, passed to AudioRecord.start; progress subtracts elapsed seconds from it to
     * drive the countdown text.
     */
    private int recordMaxTime=60;

    private AudioRecord audioRecord;
    private TextView recordAlertView;
    private ImageView recordBtn;
    private CircleProgressBar circleProgressBar;
    private View bottomFunLayout;

    /**
     * A Handler built without a Looper binds to the constructing thread, so timeRunnable's text
     * updates run on that thread.
     */
    Handler mHandler = new Handler();
    /**
     * 播放时间计数
     */
    int currentPlayTime=0;
    /**
     * Ticks once per second during playback, re-posting itself before updating the text. With
     * recordDuration 3 it shows 00:00 through 00:03, then on the fifth run sees 4 > 3, stops and
     * resets the counter to 0.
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
     * 录音相关
     */
    private String recordPath;
    /**
     * Whole seconds, set by success after dividing the recorder's milliseconds; reset to 0
     * whenever the panel is reset.
     */
    private int recordDuration;
    private Button resetRecordBtn;
    private Button sendRecordBtn;

    public WebJSRecordLayout(@NonNull Context context) {
        this(context, null);
    }

    public WebJSRecordLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the children become part of this layout and the findViewById
        // calls below can find them.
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
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not jump when
        // recordFinish reveals it.
        bottomFunLayout.setVisibility(View.INVISIBLE);
        audioRecord = AudioRecord.getInstance();
        initSongPlayer();
    }

    /**
     * 设置录制最长时间 一定要在 showRecordView 之前调用
     *
     * @param recordTime
     */
    public void setMacRecordTime(int recordTime) {
        // Clearing recordPath makes the next tap on the record button record again rather than
        // play.
        recordMaxTime = recordTime;
        recordPath = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_js_cancel:
                closeRecordFuncation();
                break;
            case R.id.web_js_reset:
                onClickResetRecord();
                break;
            case R.id.web_js_send:
                onClickSendRecord();
                break;
            case R.id.web_js_record_btn:
                // recordPath picks the mode: once a recording has finished, the button toggles
                // playback; before that it toggles recording.
                if(!TextUtils.isEmpty(recordPath)){
                    // If the player is playing, the tap stops it. Otherwise the tap loads the
                    // file, plays it and restarts the per-second timer from zero.
                    if (songPlayer.getPlayerState()) {
                        recordBtn.setImageResource(R.drawable.record_play_icon_normal);//播放录音
                        songPlayer.stop();
                    } else {
                        songPlayer.setAudioPath(recordPath);
                        songPlayer.play();
                        recordBtn.setImageResource(R.drawable.recprd_stop_icon_normal);//停止播放
                        currentPlayTime = 0;
                        mHandler.post(timeRunnable);
                    }
                }else {
                    if (audioRecord.isRecording()) {
                        stopRecord();//停止录制
                    } else {
                        startRecord();//开始录制
                    }
                }
                break;
            default:
                break;
        }
    }

    /*****************
     *
     *    录音模块
     *
     * **************/

    private WebJSRecordListener recordListener;

    public void setOnRecordListener(WebJSRecordListener recordListener) {
        this.recordListener=recordListener;
    }

    public interface WebJSRecordListener {
        void onRecordClear();

        void onRecordSuccess(String duration, String response);
    }

    /**********************
     *
     *    录音控制操作
     *
     * ********************/
    private String audioHttpURL;
    private String key;
    /**
     * The URL and key are kept for requestUploadAudio. The reset deletes any file left from an
     * earlier recording before the panel appears.
     */
    public void showRecordView(String audioHttpURL,String key) {
        this.audioHttpURL=audioHttpURL;
        this.key=key;
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
        setAnimation(mAnimation);
        onClickResetRecord();
        setVisibility(View.VISIBLE);
        // Logs only whether key is null, not the key itself.
        Helper.log("showRecordView:"+audioHttpURL+", key:"+(key==null));
    }

    /**
     * 只关闭界面，录音继续进行
     */
    private void closeRecordView() {
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
        setAnimation(mAnimation);
        setVisibility(View.GONE);
    }

    /**
     * 关闭录音功能 并清除录音
     */
    public void closeRecordFuncation() {
        // Recording is stopped before the reset, so the reset clears state and deletes the file.
        if(audioRecord.isRecording()){
            audioRecord.stop();
        }
        onClickResetRecord();
        if(recordListener!=null){
            recordListener.onRecordClear();
        }
        closeRecordView();
    }

    /**
     * 界面暂停时 需要停止播放
     */
    public void onPause() {
        // An empty recordPath with an active recorder means capture is in progress; otherwise only
        // playback needs stopping.
        if(TextUtils.isEmpty(recordPath) && audioRecord.isRecording()){//表示录制音频操作
            stopRecord();//停止录制
        }else if (songPlayer.getPlayerState()) {
            recordBtn.setImageResource(R.drawable.record_play_icon_normal);//播放录音
            songPlayer.stop();
        }
    }

    private void onClickResetRecord() {
        //停止播放或录制的文件操作
        if(songPlayer.getPlayerState()){
            songPlayer.stop();
        }
        if(!TextUtils.isEmpty(recordPath)){
            // The file is deleted while its path is still known; recordPath is nulled a few lines
            // below.
            FileManager.getInstance().deleteSingleFile(recordPath);
        }
        circleProgressBar.setVisibility(View.GONE);
        recordPath = null;
        recordDuration = 0;
        recordAlertView.setText(R.string.jx_click_record);
        recordBtn.setImageResource(R.drawable.record_start_preview_icon_normal);
        bottomFunLayout.setVisibility(View.INVISIBLE);
    }

    private void onClickSendRecord() {
        // Controls stay disabled until sendRecordSuccess runs, so the clip cannot be reset,
        // replayed or sent twice during the upload.
        resetRecordBtn.setEnabled(false);
        sendRecordBtn.setEnabled(false);
        recordBtn.setEnabled(false);
        if(songPlayer.getPlayerState()){
            songPlayer.stop();
        }
        circleProgressBar.setVisibility(View.VISIBLE);
        //上传录音文件
        requestUploadAudio();
    }

    /**
     * Runs after every upload attempt, successful or not. It is called from the request's onFinish
     * and from the file-not-found path.
     */
    private void sendRecordSuccess() {
        resetRecordBtn.setEnabled(true);
        sendRecordBtn.setEnabled(true);
        recordBtn.setEnabled(true);
        circleProgressBar.setVisibility(View.GONE);
    }

    private void startRecord() {
        recordBtn.setImageResource(R.drawable.record_stop_preview_icon_normal);//显示结束录制
        getContext().sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        // recordMaxTime is handed to the recorder as its limit.
        audioRecord.start(audioRecordCallBack,recordMaxTime);
    }

    /**
     * The finished file's path and duration arrive through audioRecordCallBack.success, not from
     * this call.
     */
    private void stopRecord() {
        resetRecordBtn.setEnabled(true);
        sendRecordBtn.setEnabled(true);
        recordBtn.setEnabled(true);
        audioRecord.stop();
    }

    private AudioRecord.AudioRecordCallBack audioRecordCallBack=new AudioRecord.AudioRecordCallBack() {
        // The -1 sentinel makes the first progress report always update the text; start and
        // success restore it.
        private int DEF_VALUE=-1;
        private int oldTime=DEF_VALUE;
        @Override
        public void start() {
            oldTime=DEF_VALUE;
        }

        @Override
        public void progress(int progress) {
            // progress is in milliseconds. Integer division truncates before Math.round sees it,
            // so 1999 becomes 1.
            progress = Math.round(progress/1000);
            if(oldTime!=progress){
                // With recordMaxTime 60 and progress 52, leftTime is 8. The elapsed time just
                // written is then replaced by the countdown "还可以说8秒" in red.
                int leftTime = recordMaxTime-progress;
                recordAlertView.setText(formatRecordTime(progress));
                Helper.log("RecordTime:" + progress+", "+leftTime);
                if(leftTime<=10){
                    recordAlertView.setText("还可以说"+leftTime+"秒");
                    recordAlertView.setTextColor(Color.parseColor("#FFFF0000"));
                }
                oldTime=progress;
            }
        }

        @Override
        public void error(String errMessage) {
            Helper.toast(getContext(),errMessage);
            onClickResetRecord();
        }

        @Override
        public void success(String path, int duration) {
            oldTime=DEF_VALUE;
            // Same truncation as progress: 4500 ms gives 4 seconds.
            duration = Math.round(duration/1000);
            recordPath = path;
            // Restores the grey colour in case the red countdown colour was applied.
            recordAlertView.setTextColor(Color.parseColor("#FF7e7e7e"));
            recordAlertView.setText(formatRecordTime(duration));
            recordDuration = duration;
            recordFinish();
        }

        @Override
        public void micSize(int size) {

        }

        @Override
        public void permissionError() {
            // The panel is hidden and a dialog explains the missing permission; the dialog's click
            // handler does nothing.
            closeRecordView();
            // Fills permission_tips with the app name and the record-permission label.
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
    };

    private void recordFinish(){
        recordBtn.setImageResource(R.drawable.record_play_icon_normal);
        bottomFunLayout.setVisibility(View.VISIBLE);
    }

    /**
     *
     *   文件上传至服务器相关
     *
     */

    private void requestUploadAudio() {
        // The server receives the key from showRecordView, the file and the duration in seconds.
        PridazaHttpParams pridazaHttpParams = new PridazaHttpParams();
        pridazaHttpParams.put("Key",key);
        try {
            // recordPath is set here because the send button sits in the bottom bar, which becomes
            // visible only after success. A missing file throws FileNotFoundException and restores
            // the controls.
            pridazaHttpParams.put("File",new File(recordPath));
            pridazaHttpParams.put("Duration",recordDuration);
        }catch (FileNotFoundException e){
            e.printStackTrace();
            Helper.toast(getContext(), "录音文件无效");
            sendRecordSuccess();
            return;
        }
        // Upload progress is passed straight to the circular bar. On failure only a toast appears,
        // and onFinish re-enables the controls.
        PridazaClient.post(getContext(),audioHttpURL,pridazaHttpParams, new RequestInterface() {
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                Helper.log("onProgress:" + progress);
                circleProgressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(int resultCode, JSONObject response) {
                super.onSuccess(resultCode, response);
                uploadAudioSuccess(response);
            }

            @Override
            public void onFailure(String errorString) {
                super.onFailure(errorString);
                Helper.toast(getContext(), errorString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                sendRecordSuccess();
            }
        });
    }

    /**
     * The panel closes before the listener gets the duration as text and the JSON response as
     * text; String.valueOf turns a null response into "null".
     */
    private void uploadAudioSuccess(JSONObject jsonObject) {
        closeRecordView();
        if(recordListener!=null){
            recordListener.onRecordSuccess(String.valueOf(recordDuration),String.valueOf(jsonObject));
        }
    }

    /**
     * 音频播放相关
     */
    private  SongPlayer songPlayer;
    private void initSongPlayer() {
        songPlayer = SongPlayer.getInstance();
        songPlayer.setPlayCallBack(new SongPlayCallBack() {
            @Override
            public void setProgress(int current, int total) {
                super.setProgress(current, total);
                // Playback percentage, for example current 1500 of total 6000 gives 25.
                circleProgressBar.setProgress((int) (((float) current / total)*100));
            }

            @Override
            public void onStop() {
                // onStop and onComplete do the same thing: show the full duration again, restore
                // the play icon and cancel the timer.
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

    /**
     * Formats seconds as mm:ss, for example 75 gives "01:15" and 600 gives "10:00". At 60 minutes
     * or more no minute part is written, so 3600 gives ":00".
     */
    private String formatRecordTime(int recordTime) {
        int mins = recordTime / 60;
        int secs = recordTime % 60;
        StringBuilder sb = new StringBuilder();
        if (mins == 0) {
            sb.append("00");
        } else if (mins < 10) {
            sb.append("0");
            sb.append(mins);
        } else if (mins < 60) {
            sb.append(mins);
        }
        sb.append(":");
        if (secs < 10) {
            sb.append("0");
            sb.append(secs);
        } else {
            sb.append(secs);
        }
        return sb.toString();
    }

}
