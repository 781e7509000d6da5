/*
 * A list-row view for one recorded audio clip, with a duration label, a delete button, a download
 * spinner and a voice icon that animates during playback. The host calls setValue to give the row
 * a position and duration, and setOnClickDelListener to receive delete taps. A delete tap reports
 * the position stored by setValue. As a ChatPlayManager.IPlayListener, the row exposes play and
 * download callbacks that toggle the icon animation and the progress bar.
 */
package com.norvetra.homework;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.chat.ChatPlayManager;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class AudioContainterItemView extends RelativeLayout implements ChatPlayManager.IPlayListener {

    private ImageView  voiceView;
    private ProgressBar progressBar;
    private ImageView  deleteBtn;
    private TextView   timeView;
    
    private AnimationDrawable voiceAnimation;
    /**
     * Index reported to the delete listener. Only setValue changes it, so it stays 0 until
     * setValue runs.
     */
    private int position;
    
    private AudioViewOnClickListener listener;
    
    public AudioContainterItemView(Context context) {
        super(context);
        inflateLayout(context);
    }
    
    public AudioContainterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }
    
    private void inflateLayout(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.w_audio_container_item, this);
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar5);
        // The spinner starts hidden and only startDownload shows it.
        progressBar.setVisibility(View.INVISIBLE);
        
        // The icon and time ids come from com.eduhdsdk.R rather than the app R, so the inflated
        // layout must define those ids or findViewById returns null.
        voiceView = (ImageView)findViewById(com.eduhdsdk.R.id.icon);
        deleteBtn  = (ImageView)findViewById(R.id.del_btn);
        timeView   = (TextView)findViewById(com.eduhdsdk.R.id.time);
        
        deleteBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A tap before any listener is set is ignored.
                if(listener!=null) {
                    listener.onClickDel(position);
                }
            }
        });
        initAnimation();
    }
    
    /**
     * Three frames of 300 ms each with setOneShot(false) make a looping animation whose cycle
     * lasts 900 ms.
     */
    private void initAnimation(){
        voiceAnimation = new AnimationDrawable(); 
        voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1), 300); 
        voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2), 300); 
        voiceAnimation.addFrame(getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3), 300); 
        voiceAnimation.setOneShot(false);
        voiceAnimation.setVisible(true, true);
    }
    
    public void setOnClickDelListener(AudioViewOnClickListener listener) {
        this.listener = listener;
    }
    
    /**
     *    Shows or hides the delete button and enables it accordingly.
     *    @param visiable
     */
    public void setDeleteBtnEnabled(boolean visiable) {
        deleteBtn.setEnabled(visiable);
        // INVISIBLE rather than GONE keeps the button's space, so the time text does not shift
        // when deletion is toggled.
        deleteBtn.setVisibility(visiable?View.VISIBLE:View.INVISIBLE);
    }
    
    /**
     *    Sets the item position and the shown audio duration.
     *    @param pos
     *    @param time
     */
    public void setValue(int pos, String time) {
        this.position = pos;
        timeView.setText(time);
    }
    
    public interface AudioViewOnClickListener {
        public void onClickDel(int pos);
    }
    
    @Override
    public void playAnimation() {
        Helper.log("playAudio playAnimation:" + position);
        // The animation must be set as the icon before start, or the running frames would not be
        // drawn.
        voiceView.setImageDrawable(voiceAnimation);
        voiceAnimation.start();
    }

    @Override
    public void stopAnimation() {
        Helper.log("playAudio stopAnimation:" + position);
        voiceAnimation.stop(); 
        // Replacing the drawable with the third frame gives a fixed idle icon, whichever frame the
        // animation stopped on.
        voiceView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
    }

    @Override
    public void startDownload() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopDownload() {
        progressBar.setVisibility(View.INVISIBLE);
    }
}
