/*
 * Provides a slide-up recording panel whose buttons forward to a RecordManager, while its labels
 * and button animation follow the manager's callbacks. The record button toggles between recording
 * and pausing. Reset and save appear only while paused: reset discards the take and save stops it.
 * When the manager reports a finished take, the panel restores its labels and passes the duration
 * and path to the listener given in setRecordPath.
 */
package com.norvetra;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class WebRecordView extends LinearLayout implements RecordManager.IRecordListener, View.OnClickListener  {
    private RecordManager recordManager;

    private TextView timerView;
    private TextView recordTextView;
    private View layoutReset;
    private View layoutSave;
    private ImageButton recordView;
    /**
     * Recording limit in seconds, shown as the second half of the timer label.
     */
    private int maxSecond;

    public interface IRecordViewListener {
        void onRecordSuccess(int second, String mp3Url);
    }
    private IRecordViewListener listener;
    public WebRecordView(Context context) {
        this(context,null);
    }
    public WebRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.web_record_layout, this, true);
        timerView=(TextView)findViewById(R.id.count_timer);
        recordTextView=(TextView)findViewById(R.id.record_text);
        layoutReset=findViewById(R.id.rec_layout_reset);
        layoutSave=findViewById(R.id.rec_layout_save);
        recordView=(ImageButton)findViewById(R.id.record);
        recordView.setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Registers this view with the manager, so the IRecordListener methods below receive its
        // state changes.
        recordManager=RecordManager.init(this);



    }
    /**
     * Must be called before a take finishes, because onRecordFinish calls the listener without a
     * null check; it also passes the limit on to the manager.
     */
    public void setRecordPath(int maxSecond,IRecordViewListener listener ) {
        recordManager.setRecordPath( maxSecond);
        this.maxSecond=maxSecond;
        this.listener=listener;
    }

    public void showRecordView() {
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
        setVisibility(View.VISIBLE);
        Helper.log("showRecordMp3View:");
    }

    /**
     * Resets a take still in progress before hiding, so closing the panel discards it.
     */
    public void closeRecordView() {
        if(recordManager.isRecording()) {
            recordManager.resetRecord();
        }
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out));
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record) {
            recordManager.toggleRecording();

        } else if (v.getId() == R.id.reset ) {

            recordManager.resetRecord();
        }else if (v.getId() == R.id.save ) {


            recordManager.stopRecord();

        }
    }

    /**
     * Start and resume hide reset and save, which are shown only while paused.
     */
    @Override
    public void onRecordStart() {
        timerView.setText("00:00");
        recordTextView.setText("暂停录音");
        layoutReset.setVisibility(View.INVISIBLE);
        layoutSave.setVisibility(View.INVISIBLE);
        setRecordBtnAnim(true);


    }


    @Override
    public void onRecordPause() {

        recordTextView.setText("继续录音");
        layoutReset.setVisibility(View.VISIBLE);
        layoutSave.setVisibility(View.VISIBLE);
        setRecordBtnAnim(false);
    }

    @Override
    public void onRecordResume() {
        recordTextView.setText("暂停录音");
        layoutReset.setVisibility(View.INVISIBLE);
        layoutSave.setVisibility(View.INVISIBLE);
        setRecordBtnAnim(true);

    }

    @Override
    public void onRecordFinish(int recordDuration, String recordPath) {
        timerView.setText("00:00");
        recordTextView.setText("开始录音");
        layoutReset.setVisibility(View.INVISIBLE);
        layoutSave.setVisibility(View.INVISIBLE);
        setRecordBtnAnim(false);
        // Passes recordPath as the listener's mp3Url argument.
        listener.onRecordSuccess(recordDuration,recordPath);
    }

    @Override
    public void onRecordCancel() {
        timerView.setText("00:00");
        recordTextView.setText("开始录音");
        layoutReset.setVisibility(View.INVISIBLE);
        layoutSave.setVisibility(View.INVISIBLE);
        setRecordBtnAnim(false);
    }

    /**
     * Starting sets the animated background and runs it. Stopping checks the type first, since the
     * background may already be the static drawable.
     */
    private void setRecordBtnAnim(boolean isStart) {
        if(isStart) {
            recordView.setBackgroundResource(R.drawable.rec_view_record_anim);
            AnimationDrawable anim = (AnimationDrawable) recordView.getBackground();
            anim.start();
        }else {
            Drawable db = recordView.getBackground();
            if(db instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) recordView.getBackground();
                anim.stop();
            }
            recordView.setBackgroundResource(R.drawable.rec_view_record_start);
        }
    }


    @Override
    public void onRecordProgress(int currentTime) {
        updateTime(currentTime);
    }

    private void updateTime(int second) {
        // Shows elapsed time against the limit, e.g. 5 of 60 seconds gives "00:05/01:00".
        timerView.setText(formatSeconds(second)+"/"+ formatSeconds(maxSecond));
    }
    /**
     * Splits seconds into zero-padded minutes and seconds, e.g. 125 gives "02:05"; minutes are not
     * capped at 59.
     */
    private String formatSeconds(int second) {

        final int divisor = 60;
        //分
        int min = second / divisor;
        //秒
        int sec = second % divisor;
        return getTwoDecimalsValue(min) + ":" + getTwoDecimalsValue(sec);
    }

    //number 需要转换的整数
    private String getTwoDecimalsValue(int number) {
        // Only 0 to 9 get a leading zero, so negative values are written unchanged.
        if (number >= 0 && number <= 9)
            return "0" + number;//示例，当传入的 number 为5时，就转换成字符串 05
        else
            return "" + number;//示例，当其他不用在前面添加0的整数
    }


}
