/*
 * Lets the user pick one image, crop it square and record a voice clip, then returns the image
 * path, audio path and duration in seconds as the activity result. The FUN_TYPE extra chooses
 * record mode, which opens the picker at once, or preview mode, which shows a given image and clip
 * for playback only. The play button does two jobs: while recording it stops the recorder, and
 * once recordPath is set it toggles playback. recordPath, recordDuration and currentPlayTime are
 * shared by the button handlers, the recorder callback, the player callback and the one-second
 * timer, and mHandler must exist before playback or deletion runs.
 */
package com.norvetra.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.imageselect.PictureSelectUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;

import java.util.List;

/**
 * 图文语聊
 */
public class ChatImageVoiceActivity extends BaseActivity {

    /**
     * Extra keys used to read the launch request and, for the image and audio keys, to return the
     * finished result.
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String AUDIO_DURATION = "audio_duration";
    public static final String AUDIO_PATH = "audio_path";
    public static final String FUN_TYPE = "fun_type";

    public static final int FUN_TYPE_PREVIEW = 32;
    public static final int FUN_TYPE_RECORD = 33;

    /**
     * Request codes for startActivityForResult; the first pick is told apart from later taps on
     * the preview because cancelling it closes the whole screen.
     */
    private static final int SELETE_PHOTO_FRIST = 10;
    private static final int SELETE_PHOTO = 11;
    private static final int PICTURE_CROP = 12;

    /**
     * Both values are in whole seconds; recordDuration can come from the intent, a finished
     * recording or a reset to 0.
     */
    private int recordDuration = 0;//录制时长
    private int recordMaxTime = 60;//录制允许的最大时长

    // 当前操作类型
    private static int CURRENT_FUN_TYPE = FUN_TYPE_RECORD;


    /**
     * Created in main(), not onCreate; timeRunnable, deleteRecord and the player callbacks all use
     * it.
     */
    private Handler mHandler;
    private ImageView imagePreview;
    private ImageView recordBtn, playAudioBtn;
    private LinearLayout mRecordFunLayout;
    private Button clearRecordBtn, resetRecordBtn, sendRecordBtn;
    private TextView recordAlertView;
    private SongPlayer songPlayer;
    // 录音控制器
    private AudioRecord audioRecord;
    //语音播放路径
    private String recordPath, imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_voice);

        imagePreview = (ImageView) findViewById(R.id.iamge_voice_preview_view);
        recordBtn = (ImageView) findViewById(R.id.record_btn_view);
        playAudioBtn = (ImageView) findViewById(R.id.record_play_btn_view);
        mRecordFunLayout = (LinearLayout) findViewById(R.id.record_fun_view);
        clearRecordBtn = (Button) findViewById(R.id.clear_record_btn);
        resetRecordBtn = (Button) findViewById(R.id.reset_record_btn);
        sendRecordBtn = (Button) findViewById(R.id.send_record_btn);
        recordAlertView = (TextView) findViewById(R.id.record_alert_msg_view);
        mRecordFunLayout.setVisibility(View.GONE);

        initTopBar();
        initViewListener();
        initSongPlayer();
        audioRecord = AudioRecord.getInstance();
        // Replaces the default of 60 with the person's limit, which is passed to the recorder and
        // drives the countdown in progress().
        recordMaxTime = getPerson().getRecordMaxTime();
    }


    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.chat_image_voice_topbar);
        // A missing Title extra falls back to the default string resource.
        String title = getIntent().getStringExtra("Title");
        if (title == null) {
            title = getString(R.string.image_voice);
        }
        topBar.setTitle(title);
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnClick() {

            }
        });
    }

    // 开始录音
    private synchronized void startRecord() {
        // Clearing recordPath here is what makes playRecord treat the next play-button tap as
        // "stop recording" rather than "play".
        recordPath = null;
        recordDuration = 0;
        mRecordFunLayout.setVisibility(View.GONE);
        recordBtn.setVisibility(View.INVISIBLE);
        recordBtn.setEnabled(false);
        playAudioBtn.setVisibility(View.VISIBLE);
        playAudioBtn.setImageResource(R.drawable.audio_stop_btn);
        //停止当前正在播放的音频
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));

        // Results come back through audioRecordCallBack: success sets recordPath and
        // recordDuration, progress updates the label.
        audioRecord.start(audioRecordCallBack, recordMaxTime);
    }

    // 删除录音
    private void deleteRecord() {
        // Returns to the initial record state: playback stopped, counter cleared, record button
        // shown and enabled again.
        if (songPlayer.getPlayerState()) {
            songPlayer.stop();
        }
        // Without removing the timer, a pending tick would overwrite the "click to record" prompt
        // with a play time.
        mHandler.removeCallbacks(timeRunnable);
        currentPlayTime = 0;
        recordPath = null;
        recordDuration = 0;
        recordAlertView.setText(R.string.jx_click_record);
        playAudioBtn.setVisibility(View.GONE);
        mRecordFunLayout.setVisibility(View.GONE);
        recordBtn.setVisibility(View.VISIBLE);
        recordBtn.setEnabled(true);
    }

    private void initViewListener() {
        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seletePhoto(SELETE_PHOTO);
            }
        });

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecord();
            }
        });

        // 播放、停止录音
        playAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both stopping a recording and playing one back go through the RECORD_AUDIO
                // permission request; playRecord runs only once it is granted.
                microphonePermission();
            }
        });

        // 取消请求
        clearRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // 删除录音
        resetRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetRecordDialog();
            }
        });

        sendRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A recording is required to send; the image path is returned as is and can be
                // null if no crop finished.
                if (TextUtils.isEmpty(recordPath)) {
                    Helper.toast(ChatImageVoiceActivity.this, getString(R.string.lack_voice_file));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(IMAGE_PATH, imagePath);
                    intent.putExtra(AUDIO_PATH, recordPath);
                    intent.putExtra(AUDIO_DURATION, recordDuration);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void main() {
        // The handler must be set up before any playback, since timeRunnable is posted to it.
        mHandler = new Handler();
        // 当前操作的类型
        CURRENT_FUN_TYPE = getIntent().getIntExtra(FUN_TYPE, FUN_TYPE_RECORD);
        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        recordPath = getIntent().getStringExtra(AUDIO_PATH);
        recordDuration = getIntent().getIntExtra(AUDIO_DURATION, 0);
        // Reads the launch extras first, because the button state depends on the mode and, in
        // preview mode, on the given duration and image.
        initRecordBtnState();
    }

    // 初始化按钮状态
    private void initRecordBtnState() {
        // Setting the height to the display width makes the preview square, matching the square
        // crop.
        imagePreview.getLayoutParams().height = DeviceUtil.getDisplayWidth(this);

        // Preview mode disables recording and re-picking, so only playback of the passed-in clip
        // is possible.
        if (CURRENT_FUN_TYPE == FUN_TYPE_PREVIEW) {
            recordBtn.setVisibility(View.INVISIBLE);
            recordBtn.setEnabled(false);
            imagePreview.setEnabled(false);
            recordAlertView.setText(formatRecordTime(recordDuration));
            NorvetraImageLoader.getInstance().load(this, imagePath, imagePreview);
        } else if (CURRENT_FUN_TYPE == FUN_TYPE_RECORD) {
            playAudioBtn.setVisibility(View.GONE);
            recordAlertView.setText(R.string.jx_click_record);
            imagePreview.setEnabled(true);
            seletePhoto(SELETE_PHOTO_FRIST);
        }

    }

    private void initSongPlayer() {
        songPlayer = SongPlayer.getInstance();
        songPlayer.setPlayCallBack(new SongPlayCallBack() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {
                // Stopping or finishing playback restores the total duration label and halts the
                // counter.
                recordAlertView.setText(formatRecordTime(recordDuration));
                playAudioBtn.setImageResource(R.drawable.audio_play_btn);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }

            @Override
            public void onComplete() {
                recordAlertView.setText(formatRecordTime(recordDuration));
                playAudioBtn.setImageResource(R.drawable.audio_play_btn);
                mHandler.removeCallbacks(timeRunnable);
                currentPlayTime = 0;
            }
        });
    }

    int currentPlayTime = 0;
    /**
     * Shows elapsed play seconds once per second until the count passes recordDuration; for
     * recordDuration 3 it shows 00:00 through 00:03, then removes itself when currentPlayTime
     * reaches 4.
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
     * Splits seconds into minutes and seconds with zero padding, e.g. 75 gives minute 1, second
     * 15, shown as "01:15"; 9 gives "00:09".
     */
    private String formatRecordTime(int time) {
        // XX：XX
        int minute = time / 60;
        int second = time % 60;
        StringBuilder sb = new StringBuilder();
        if (minute == 0) {
            sb.append("00");
        } else if (minute < 10) {
            sb.append("0").append(minute);
        } else if (minute < 60) {
            sb.append(minute);
        }
        sb.append(":");
        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append(second);
        }

        return sb.toString();
    }

    private void resetRecordDialog() {
        String message = getString(R.string.delete_alert);
        DialogUtil.showSureDialog(this, message, new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                deleteRecord();
            }

            @Override
            public void onClearClick() {

            }
        });

    }

    private void backAlertDialog() {
        // Back is ignored while a recording is running.
        if (audioRecord.isRecording()) {
            return;
        }
        // In record mode with an image already chosen, the user confirms before losing it;
        // otherwise the screen closes with RESULT_CANCELED.
        if (CURRENT_FUN_TYPE == FUN_TYPE_RECORD && !TextUtils.isEmpty(imagePath)) {
            String message = getString(R.string.jx_lose_dynamic);
            DialogUtil.showSureDialog(this, message, new DialogUtil.AlertDialogListener() {
                @Override
                public void onSureClick() {
                    clearResult();
                }

                @Override
                public void onClearClick() {
                }
            });
        } else {
            clearResult();
        }
    }

    // 选择图片
    private void seletePhoto(int requestCode) {
        PictureSelectUtil.selectPhotoResult(this, requestCode);
    }


    // 选择图片完成
    private void seletePhotoFinish(int requestCode, int resultCode, Intent data) {
        // Cancelling the first pick closes the screen, but cancelling a later pick keeps the
        // current image.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == SELETE_PHOTO_FRIST) {
            clearResult();
        } else if (resultCode == Activity.RESULT_OK) {
            List<String> filePath = Matisse.obtainPathResult(data);
            // Only the first selected path is used.
            startPhotoZoom(filePath.get(0));
        }
    }

    // 裁剪
    private void startPhotoZoom(String filePath) {
        Intent intent = new Intent(this, ClipActivity.class);
        intent.putExtra("imagePath", filePath);
        // The crop screen is asked for square mode, matching the square preview.
        intent.putExtra("crop_mode", ClipActivity.CropMode.SQUARE);
        startActivityForResult(intent, PICTURE_CROP);
    }

    // 裁减完成
    private void photoZoomResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The cropped file path replaces the previous image.
            imagePath = data.getStringExtra("resultImagePath");
            NorvetraImageLoader.getInstance().load(this, imagePath, imagePreview);
        }
    }

    // 关闭界面
    private void clearResult() {
        // Sets RESULT_CANCELED before finishing so the caller gets no paths.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @Override
    public void onBackPressed() {
        backAlertDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELETE_PHOTO:
            case SELETE_PHOTO_FRIST:  //选择图片
                seletePhotoFinish(requestCode, resultCode, data);
                break;
            case PICTURE_CROP:
                // Cancelling the crop closes the whole screen, not just the crop step.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 取消
                    clearResult();
                } else {
                    photoZoomResult(resultCode, data);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and any running recording when the screen goes away.
        if (songPlayer.getPlayerState()) {
            songPlayer.stop();
        }
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.stop();
        }
    }

    private void microphonePermission() {
        PermissionHelper.with()
                .setAcceptListener(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionAccept() {
                        playRecord();
                    }
                })
                .request(this, getString(R.string.permission_record), Manifest.permission.RECORD_AUDIO);
    }

    private void playRecord() {
        // An empty recordPath here means a recording is running, so this stops it; the path
        // arrives later in success().
        if (TextUtils.isEmpty(recordPath)) {
            audioRecord.stop();
            playAudioBtn.setImageResource(R.drawable.audio_play_btn);

            mRecordFunLayout.setVisibility(View.VISIBLE);
            mRecordFunLayout.setEnabled(true);
        } else {
            // With a clip present the button toggles: stop if playing, otherwise play from the
            // start with the counter reset to 0.
            if (songPlayer.getPlayerState()) {
                playAudioBtn.setImageResource(R.drawable.audio_play_btn);
                songPlayer.stop();
            } else {
                songPlayer.setAudioPath(recordPath);
                songPlayer.play();

                playAudioBtn.setImageResource(R.drawable.audio_stop_btn);
                currentPlayTime = 0;
                // Posted at once, so 00:00 appears right away and then each second.
                mHandler.post(timeRunnable);
            }
        }
    }

    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
        @Override
        public void start() {
        }

        @Override
        public void success(String audioPath, int audioTime) {
            // The division is on ints, so 2500 ms gives 2 seconds before rounding.
            int time = Math.round(audioTime / 1000);
            recordPath = audioPath;
            recordDuration = time;

            playAudioBtn.setImageResource(R.drawable.audio_play_btn);
            // Restores the gray color in case progress() turned the label red during the last ten
            // seconds.
            recordAlertView.setTextColor(Color.parseColor("#FF7e7e7e"));
            recordAlertView.setText(formatRecordTime(time));

            mRecordFunLayout.setVisibility(View.VISIBLE);
            mRecordFunLayout.setEnabled(true);
        }

        @Override
        public void permissionError() {
            // The record state is reset before the dialog, which names the app and the recording
            // permission.
            deleteRecord();
            String permTips = String.format(getString(R.string.permission_tips), getString(omrecorder.R.string.app_name), getString(R.string.permission_record));
            DialogUtil.showSimpleDialog(ChatImageVoiceActivity.this, permTips, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


        @Override
        public void micSize(int db) {
        }

        @Override
        public void progress(int progress) {
            // For recordMaxTime 60 and progress 52000 ms this gives 52 s, so timeDif is 8 and the
            // label shows the countdown in red instead of the time.
            int progressToSecond = Math.round(progress / 1000);
            recordAlertView.setText(formatRecordTime(progressToSecond));
            int timeDif = recordMaxTime - progressToSecond;
            if (timeDif <= 10) {
                String tip = String.format(getString(R.string.last_voice_time), timeDif);
                recordAlertView.setText(tip);
                recordAlertView.setTextColor(Color.RED);
            }
        }

        @Override
        public void error(String message) {
            Helper.toast(ChatImageVoiceActivity.this, message);

            // The label goes back to the last known duration and only the record button is shown,
            // so the user can try again.
            recordAlertView.setText(formatRecordTime(recordDuration));

            mRecordFunLayout.setVisibility(View.GONE);
            playAudioBtn.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            recordBtn.setEnabled(true);
        }

        // Sent when recording ends, pairing with the pause broadcast sent in startRecord.
        @Override
        public void onFinish() {
            //录音结束 发送广播
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }
    };


}
