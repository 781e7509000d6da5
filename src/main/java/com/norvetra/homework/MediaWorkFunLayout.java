/*
 * A bar of up to three buttons (video, record, image) for adding media. initView inflates the
 * container once and the three button layouts separately, without a parent. configLayout empties
 * the container, re-adds the buttons in an order set by the flags, and hides the whole bar when no
 * flag is set. Clicks go to the IWFunctionLayoutListener. A record click opens a
 * WRecordAlertDialog only when onClickRecord returns true, and the dialog's result comes back
 * through onRecordSuccess to the same listener. configLayout should run before recording starts,
 * because it stores the maximum record time that is passed to the dialog.
 */
package com.norvetra.homework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridaza.chs.R;

public class MediaWorkFunLayout extends RelativeLayout implements 
        View.OnClickListener, WRecordAlertDialog.IRecordListener {

    private LinearLayout funLayout;
    
    private LinearLayout videoLayout;
    
    private LinearLayout recordLayout;
    
    private LinearLayout imageLayout;
    
    private IWFunctionLayoutListener layoutListener;
    /**
     * Stored by configLayout and passed to the record dialog. It is 0 until configLayout runs, and
     * a value of 0 or less also hides the record button.
     */
    private int recordMaxTime;
    
    public MediaWorkFunLayout(Context context) {
        super(context);
        initView();
    }
    
    public MediaWorkFunLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.mediawork_function_layout, this);
        funLayout = (LinearLayout)findViewById(R.id.w_function_layout);
        
        // Inflating with a null parent leaves these views detached, so configLayout can add them
        // to funLayout with its own weighted params.
        imageLayout = (LinearLayout)mInflater.inflate(R.layout.mediawork_function_image, null);
        recordLayout = (LinearLayout)mInflater.inflate(R.layout.mediawork_function_record, null);
        videoLayout = (LinearLayout)mInflater.inflate(R.layout.mediawork_function_video, null);
        
        videoLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
    }
    
    public void configLayout(int maxRecordTime, boolean recordEnable, boolean canwithImage, boolean videoEnable) {
        this.recordMaxTime = maxRecordTime;
        // Emptying the container first is needed on repeated calls, because adding a view that
        // already has a parent throws IllegalStateException.
        funLayout.removeAllViews();
        if(!recordEnable && !canwithImage && !videoEnable) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        // A width of 0 with weight 1 shares the row equally among the added buttons; three buttons
        // each get a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        videoLayout.setVisibility(videoEnable?View.VISIBLE:View.INVISIBLE);
        // The record button needs both the flag and a positive time. For example, recordEnable
        // true with maxRecordTime 0 hides it and takes the else branch below.
        recordLayout.setVisibility((recordEnable && maxRecordTime>0)?View.VISIBLE:View.INVISIBLE);
        imageLayout.setVisibility(canwithImage?View.VISIBLE:View.INVISIBLE);
        
        // When recording is possible, all three views are added even if the video or image flag is
        // off. Those buttons stay INVISIBLE but keep their third of the width. The order is video,
        // record, image when images are allowed, and image, record, video otherwise.
        if(recordEnable && maxRecordTime > 0) {
            if(canwithImage) {
                funLayout.addView(videoLayout, params);
                funLayout.addView(recordLayout, params);
                funLayout.addView(imageLayout, params);
            } else {
                funLayout.addView(imageLayout, params);
                funLayout.addView(recordLayout, params);
                funLayout.addView(videoLayout, params);
            }
        } else {
            // Without recording, images plus video gives record (invisible, acting as a spacer),
            // then image, then video. Images alone gives a single image button, and video alone
            // gives a single video button. If only recordEnable was set with a non-positive time,
            // no button is added but the bar stays visible.
            if(canwithImage) {
                if(videoEnable) {
                    funLayout.addView(recordLayout, params);
                }
                funLayout.addView(imageLayout, params);
                if(videoEnable) {
                    funLayout.addView(videoLayout, params);
                }
            } else {
                if(videoEnable) {
                    funLayout.addView(videoLayout, params);
                }
            }
        }
    }

    public void setFunLayoutListener(IWFunctionLayoutListener listener) {
        this.layoutListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        // Dispatch uses the id of the clicked view, and the listener is set on the root of each
        // inflated button layout, so those roots must carry these ids.
        switch (v.getId()) {
        case R.id.video_layout:
            if(layoutListener!=null) {
                layoutListener.onClickVideo();
            }
            break;
        case R.id.record_layout:
            // The listener can veto recording by returning false. With no listener, nothing
            // happens.
            if(layoutListener!=null && layoutListener.onClickRecord()) {
                startRecord();
            }
            break;
        case R.id.image_layout:
            if(layoutListener!=null) {
                layoutListener.onClickImage();
            }
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Starts recording directly without the onClickRecord check, creating a new dialog on each
     * call with this layout as the result receiver.
     */
    public void startRecord() {
        new WRecordAlertDialog(getContext(), this).showRecordDialog(recordMaxTime);
    }
    
    @Override
    public void onRecordSuccess(String savePath, int timeLength) {
        if(layoutListener!=null) {
            layoutListener.onRecordSuccess(savePath, timeLength);
        }
    }
    
    interface IWFunctionLayoutListener {
        public boolean onClickRecord();
        
        public void onRecordSuccess(String savePath, int timeLength);
        
        public void onClickVideo();
        
        public void onClickImage();
    }
}
