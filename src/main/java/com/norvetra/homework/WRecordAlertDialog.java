/*
 * Records audio for at most a given number of seconds through the shared AudioRecord instance,
 * inside a full-screen dialog, and hands the finished file and its length to an IRecordListener.
 * The constructor builds the layout, key handling and dismiss listener once. After that, each
 * showRecordDialog call clears the last path, shows the dialog and starts the recorder with the
 * inner callback. That callback drives the mm:ss label and switches to a red countdown near the
 * limit. On success it stores the path and notifies the listener, and it closes the dialog on
 * finish, error or a permission failure. Tapping the record button stops the recorder, and each
 * dismissal sends a broadcast.
 */
package com.norvetra.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.pridaza.chs.R;

/**
 * 录音功能弹窗
 */
public class WRecordAlertDialog implements View.OnClickListener{
    /**
     * Used to build the views and the dialog, to read strings and to send the dismiss broadcast.
     */
    private Context mActivity;
    private Handler mHandler;
    private Dialog mDialog;
    private AudioRecord audioRecord;
    private ImageView recordBtn;
    /**
     * Null from each showRecordDialog until the recorder reports success. While it is empty the
     * back key stops recording and closes the dialog; after a success the back key leaves the
     * dialog open.
     */
    private String recordPath;
    /**
     * Limit in seconds. It is handed to the recorder, and the elapsed whole seconds are subtracted
     * from it to get the remaining time for the countdown.
     */
    private int maxTime;
    private IRecordListener mIRecordListener;
    private TextView currentTime;

    public WRecordAlertDialog(Context context, IRecordListener iRecordListener) {
        mActivity = context;
        mIRecordListener = iRecordListener;
        initRecordDialog();
        audioRecord = AudioRecord.getInstance();
    }

    /**
     * 录音弹窗
     */
    private void initRecordDialog() {
        // A weighted, tinted filler view takes all the space above the inflated panel, so the
        // panel sits at the bottom of a window that fills the screen.
        LinearLayout linearLayoutOut = new LinearLayout(mActivity);
        linearLayoutOut.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        TextView textView = new TextView(mActivity);
        textView.setBackgroundResource(R.color.black_transparent);
        linearLayoutOut.addView(textView, lp);
        View parent_layout = inflater.inflate(R.layout.mediawork_function_layout, null);
        linearLayoutOut.addView(parent_layout);
        //播放功能布局
        LinearLayout functionLayout = (LinearLayout) parent_layout.findViewById(R.id.w_function_layout);
        //录音播放布局
        LinearLayout recordView = (LinearLayout) inflater.inflate(R.layout.mediawork_function_record, null);
        recordView.findViewById(R.id.w_fun_record_btn).setOnClickListener(this);
        // Zero width with weight 1 lets the record panel share the function row's width with any
        // other weighted children.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.weight = 1;
        functionLayout.addView(recordView, lp1);

        currentTime = (TextView) recordView.findViewById(R.id.w_fun_record_text);
        recordBtn = (ImageView) recordView.findViewById(R.id.w_fun_record_btn);
        recordBtn.setImageResource(R.drawable.record_stop_preview_icon_normal);

        mDialog = new Dialog(mActivity, R.style.myDialog2);
        mDialog.setCanceledOnTouchOutside(false);// 点击外部不可消失
        mDialog.setCancelable(false);// 返回键不直接取消，由按键监听处理
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back-key event counts, so auto-repeats are ignored. Because the
                // dialog is not cancelable, returning false does not close it, so this explicit
                // dismiss is the only way the back key closes it, and only before a recording has
                // succeeded.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (TextUtils.isEmpty(recordPath)) {
                        audioRecord.stop();
                        mDialog.dismiss();
                    }
                }
                return false;
            }
        });
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(linearLayoutOut, lp2);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.recordShow);
        WindowManager.LayoutParams lp3 = dialogWindow.getAttributes();
        // Forcing both sizes to match parent makes the dialog cover the whole screen whatever its
        // theme's default size.
        lp3.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp3.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp3);
        mHandler = new Handler();
        initViewListener();
    }

    private void initViewListener() {
        recordBtn.setOnClickListener(this);
        // Runs on every dismissal, whatever caused it, so each shown dialog produces one finish
        // broadcast.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //通知临时播放结束
                Intent intent = new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
                mActivity.sendBroadcast(intent);
            }
        });
    }

    /**
     * 录音完成监听
     */
    interface IRecordListener {
        /**
         * recordTime arrives in whole seconds, as computed in the callback's success.
         */
        void onRecordSuccess(String recordPath, int recordTime);
    }

    @Override
    public void onClick(View v) {
        // Tapping the record button only stops the shared recorder; the label and the dialog
        // change through the callback.
        switch (v.getId()){
            case R.id.w_fun_record_btn:
                audioRecord.stop();
                break;
        }
    }

    /**
     * 显示录音Dialog并开始录音
     *
     * @param moreTime 最长录音时间（秒）
     */
    public synchronized void showRecordDialog(int moreTime) {
        // Ignored while the dialog is already showing, so a second call cannot restart a running
        // recording; synchronized keeps two threads from both passing this check.
        if (mDialog != null && !mDialog.isShowing()) {
            recordPath = null;
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            maxTime = moreTime;
            mDialog.show();
            // The dialog is shown before recording starts. The same callback object is reused for
            // every session, so its start resets the per-session second tracker.
            audioRecord.start(audioRecordCallBack, maxTime);
        }
    }

    private AudioRecord.AudioRecordCallBack audioRecordCallBack = new AudioRecord.AudioRecordCallBack() {
        // Last whole second written to the label; -1 means none yet, so the first progress tick
        // always updates it.
        private int DEF_VALUE = -1;
        private int oldTime = DEF_VALUE;

        @Override
        public void start() {
            oldTime = DEF_VALUE;
        }

        @Override
        public void success(String recordPath, int recordTime) {
            oldTime = DEF_VALUE;
            // The int division truncates before Math.round sees the value, so milliseconds are
            // floored: 2999 ms gives 2 and 3000 ms gives 3.
            int time = Math.round(recordTime / 1000);//录制时长
            WRecordAlertDialog.this.recordPath = recordPath;
            // Resets the colour that progress may have turned red, then shows the final length.
            currentTime.setTextColor(Color.parseColor("#FF7e7e7e"));
            currentTime.setText(formatRecordTime(time));
            if (mIRecordListener != null) {
                mIRecordListener.onRecordSuccess(recordPath, time);
            }
        }

        @Override
        public void progress(int recordTime) {
            int time = Math.round(recordTime / 1000);
            // Progress can fire several times per second; the label changes only when the
            // whole-second value moves.
            if (oldTime != time) {
                int remainTime = maxTime - time;//距离结束剩余时间
                currentTime.setText(formatRecordTime(time));
                Helper.log("RecordTime:" + time +", "+remainTime);
                // In the last ten seconds the elapsed time is replaced by a red countdown: with
                // maxTime 60 and 52 s elapsed it shows 8 seconds left.
                if (remainTime <= 10) {
                    currentTime.setText("还可以说" + remainTime + "秒");
                    currentTime.setTextColor(Color.RED);
                }
                oldTime = time;
            }
        }

        @Override
        public void micSize(int err) {

        }

        @Override
        public void permissionError() {
            // The microphone could not be used, so the dialog closes and a prompt built from the
            // app name and the record permission is shown; its click handler is empty.
            mDialog.dismiss();
            String msg = String.format(mActivity.getString(R.string.permission_tips), mActivity.getString(R.string.app_name), mActivity.getString(R.string.permission_record));
            DialogUtil.showSimpleDialog(mActivity, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void error(String error) {
            Helper.toast(mActivity, error);
            mDialog.dismiss();
        }

        @Override
        public void onFinish() {
            mDialog.dismiss();
        }
    };

    /**
     * 录音时长转换为 mm:ss
     *
     * @param recordTime 录音时长
     */
    private String formatRecordTime(int recordTime) {
        // Splits seconds into minutes and leftover seconds, each padded to two digits: 75 gives
        // 01:15 and 5 gives 00:05. At 60 minutes or more nothing is written before the colon.
        int min = recordTime / 60;
        int max = recordTime % 60;
        StringBuilder time = new StringBuilder();
        if (min == 0) {
            time.append("00");
        } else if (min < 10) {
            time.append("0");
            time.append(min);
        } else if (min < 60) {
            time.append(min);
        }
        time.append(":");
        if (max < 10) {
            time.append("0");
            time.append(max);
        } else {
            time.append(max);
        }
        return time.toString();
    }
}
