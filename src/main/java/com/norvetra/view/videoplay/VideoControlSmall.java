/*
 * Shows a small video player control overlay that inflates its own layout and routes taps and
 * seek-bar releases to a VideoController callback set through setVideoController. The layout has a
 * top bar (title and direction icon), a bottom bar (pause button, seek bar and time labels) and a
 * loading/error panel. The player pushes state back in through setLoadState,
 * updateVodVideoProgress and updatePlayState. setLoadState disables the bottom bar while loading
 * or in error, and onShow reads that enabled flag to decide whether the bar may reappear. onClick
 * calls the controller without a null check, so the controller should be set before the view takes
 * taps.
 */
package com.norvetra.view.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridaza.chs.R;
import com.tencent.liteav.demo.play.utils.TCTimeUtils;
import com.tencent.liteav.demo.play.view.TCPointSeekBar;

/**
 * 点播模块：实现基本的播放器控制功能
 */

public class VideoControlSmall extends RelativeLayout implements View.OnClickListener, TCPointSeekBar.OnSeekBarChangeListener {
    private static final String TAG = "TCVodControllerSmall";
    /**
     * Only LOADING and ERROR have their own branches in setLoadState; SUCCESS, or any other value,
     * takes the final branch that hides the loading panel.
     */
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    protected LayoutInflater mLayoutInflater;
    private LinearLayout mLayoutTop;
    private TextView mTvTitle;

    private LinearLayout mLayoutBottom;
    protected TCPointSeekBar mSeekBarProgress;
    private TextView mTvDuration;
    private TextView mTvCurrent;

    private LinearLayout mLoadingLayout;
    private ProgressBar progressBar;
    private TextView mLoadingView;


    private ImageView refreshView;
    private ImageView directionView;


    /**
     * Stays null until setVideoController is called; only onStopTrackingTouch checks it for null.
     */
    private VideoController videoController;

    private ImageView mIvPause;

    /**
     * Implemented by the view's host. onClick and changePlayState use onClickBack, onReload,
     * onDirectionChange, isPlaying, pause and resume; seek is called when a drag ends. getDuration
     * and hide are not called in this class.
     */
    public interface VideoController {
        void pause();

        void resume();

        void seek(int progress);

        boolean isPlaying();

        int getDuration();

        void onClickBack();

        void onReload();

        void onDirectionChange(View view);

        void hide();
    }

    /**
     * Each constructor calls initViews, so every view field is bound however the view is created.
     */
    public VideoControlSmall(Context context) {
        super(context);
        initViews();
    }

    public VideoControlSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoControlSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setVideoController(VideoController controller) {
        videoController = controller;
    }

    public void setLoadState(int state, String msg) {
        if (state == LOADING) {
            // The panel takes no taps while loading; only the ERROR branch makes it clickable.
            mLoadingLayout.setOnClickListener(null);
            // The disabled flag records that the bottom bar must stay hidden, because onShow
            // checks isEnabled before showing it.
            mLayoutBottom.setEnabled(false);
            mLayoutBottom.setVisibility(GONE);
            refreshView.setVisibility(GONE);
            progressBar.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingView.setText(msg);
        } else if (state == ERROR) {
            mLayoutBottom.setEnabled(false);
            mLayoutBottom.setVisibility(GONE);
            progressBar.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);

            mLoadingLayout.setVisibility(View.VISIBLE);
            // A tap on the error panel reaches onClick's layout_loading branch, which calls
            // onReload.
            mLoadingLayout.setOnClickListener(this);
            mLoadingView.setText(msg);

        } else {
            mLoadingLayout.setOnClickListener(null);
            mLoadingLayout.setVisibility(GONE);
            // Re-enabling lets later onShow calls bring the bottom bar back.
            mLayoutBottom.setEnabled(true);
            mLayoutBottom.setVisibility(VISIBLE);
        }
    }

    /**
     * The top bar always shows; the bottom bar shows only if the last setLoadState call was
     * neither LOADING nor ERROR.
     */
    void onShow() {
        mLayoutTop.setVisibility(VISIBLE);
        if (mLayoutBottom.isEnabled()) {
            mLayoutBottom.setVisibility(VISIBLE);
        }
    }

    void onHide() {
        mLayoutTop.setVisibility(GONE);
        mLayoutBottom.setVisibility(GONE);
    }

    private void initViews() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // With this view as the root, the inflated children are attached here, so the findViewById
        // calls below find them on this view.
        mLayoutInflater.inflate(R.layout.video_controller_small, this);

        mLayoutTop = (LinearLayout) findViewById(R.id.layout_top);
        directionView = (ImageView) findViewById(R.id.iv_video_direction);
        mLayoutTop.setOnClickListener(this);

        mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        refreshView = (ImageView) findViewById(R.id.refresh_view);
        mLayoutBottom.setOnClickListener(this);


        mLoadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvPause = (ImageView) findViewById(R.id.iv_pause);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mSeekBarProgress = (TCPointSeekBar) findViewById(R.id.seekbar_progress);
        mSeekBarProgress.setProgress(0);
        // The bar starts on a 0–100 scale, so progress is a percentage until setMax changes it.
        mSeekBarProgress.setMax(100);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mLoadingView = (TextView) findViewById(R.id.load_tv);
        mIvPause.setOnClickListener(this);
        mLayoutTop.setOnClickListener(this);
        directionView.setOnClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(TCPointSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(TCPointSeekBar seekBar, int progress, boolean fromUser) {

    }

    public void setMax(int max) {
        mSeekBarProgress.setMax(max);
    }

    public void setDirectionBtnVisiable(boolean isShow) {
        // INVISIBLE keeps the icon's space in the layout, so the top bar does not shift.
        directionView.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * Reads the current state from the controller, toggles it and sets the icon to the new state.
     */
    protected void changePlayState() {
        if (videoController.isPlaying()) {
            videoController.pause();
            updatePlayState(false);
        } else if (!videoController.isPlaying()) {
            videoController.resume();
            updatePlayState(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on the bottom bar match no branch and do nothing here.
        if (id == R.id.layout_top) {
            videoController.onClickBack();
        } else if (id == R.id.iv_pause) {
            changePlayState();
        } else if (id == R.id.layout_loading) {
            videoController.onReload();
        } else if(id ==R.id.iv_video_direction){
            videoController.onDirectionChange(directionView);
        }
    }

    /**
     * 更新点播控制UI
     *
     * @param progress 播放进度
     * @param duration 时长
     */
    public void updateVodVideoProgress(float progress, float duration) {
        // 拖动条
        if (!(duration > 0 && progress <= duration)) {
            // Skips the update when duration is zero or negative, or when progress is past the
            // end.
            return;
        }
        float play_progress = progress / duration;
        if (!(play_progress >= 0.0 && play_progress <= 1.0)) {
            // Rejects negative progress. For example, -5 / 120 gives a negative ratio.
            return;
        }

        // Scales the ratio to the bar's max. For example, progress 30 with duration 120 gives
        // 0.25, which is 25 with max 100 or 250 with max 1000.
        int curProgress = Math.round(play_progress * mSeekBarProgress.getMax());

        mSeekBarProgress.setProgress(curProgress);

        //文本
        if (duration >= 0 && progress <= duration) {
            // The cast to long drops any fractional part before formatting.
            mTvCurrent.setText(TCTimeUtils.formattedTime((long) progress));
            mTvDuration.setText(TCTimeUtils.formattedTime((long) duration));
        }
    }

    /**
     * 更新暂停/播放按钮状态
     *
     * @param isPlaying 当前播放状态
     */
    public void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            // While playing, the button shows the pause image; otherwise it shows the play image.
            mIvPause.setImageResource(R.drawable.ic_vod_pause_normal);
        } else {
            mIvPause.setImageResource(R.drawable.ic_vod_play_normal);
        }
    }

    /**
     * 设置标题
     *
     * @param title 当前视频的文件名
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    // 通过 SeekBar 更新播放进度
    @Override
    public void onStopTrackingTouch(TCPointSeekBar seekBar) {
        // The raw bar position is sent, so seek receives a value on the bar's scale (set by
        // setMax), not a time.
        int progress = seekBar.getProgress();
        // If no controller is set, releasing the bar moves only the bar.
        if (videoController != null) {
            videoController.seek(progress);
        }
    }


    private void showLog(String msg) {
        // Logs at error level with a "===>" prefix under TAG.
        Log.e(TAG, "===>" + msg);
    }
}
