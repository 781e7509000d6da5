/*
 * Video view built on the TXVodPlayer library: it plays a URL into a TXCloudVideoView and drives a
 * VideoControlSmall overlay. The player, gesture detector and hide runnable are created lazily on
 * the first play call and reused afterwards. The overlay acts on playback through the anonymous
 * videoController and is hidden again 7 seconds after being shown. Player events update the
 * progress, the load-state text and the finish callback; negative events stop playback and show an
 * error. The host must forward onPause, onResume and onDestroy.
 */
package com.norvetra.view.videoplay;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridaza.chs.R;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class TVideoView extends RelativeLayout implements ITXVodPlayListener {
    private HideViewRunnable hideViewRunnable;
    private boolean isShowing;
    private TXVodPlayConfig mVodPlayConfig;
    private TXVodPlayer mVodPlayer;
    private LayoutInflater mLayoutInflater;
    private TXCloudVideoView videoView;
    private VideoControlSmall videoControlView;
    private IVideoPlayListener listener;
    /**
     * Stays empty until play runs; onReload replays whatever URL is stored here.
     */
    private String videoUrl = "";
    private static String TAG = "TVideoView";
    private GestureDetector mGestureDetector;
    private boolean isPlaying;
    public TVideoView(Context context) {
        super(context);
        initView();
    }
    public TVideoView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.video_layout, this);
        videoView = (TXCloudVideoView) findViewById(R.id.tx_video_view);
        videoControlView = (VideoControlSmall)findViewById(R.id.tx_video_controller);



    }

    private void initVodPlayer() {
        // Only the first call builds the player; later play calls reuse it.
        if (mVodPlayer != null) {
            return;
        }
        videoUrl = "";
        //消失控制器
        hideViewRunnable = new HideViewRunnable(videoController);

        mVodPlayer = new TXVodPlayer(getContext());
        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        mVodPlayConfig = new TXVodPlayConfig();
        // The playback cache lives in a txcache folder on external storage.
        mVodPlayConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        mVodPlayConfig.setMaxCacheItems(prefs.maxCacheItem);
        mVodPlayer.setConfig(mVodPlayConfig);

        mVodPlayer.setRenderMode(prefs.renderMode);
        mVodPlayer.setPlayerView(videoView);

        mVodPlayer.setVodListener(this);
        mVodPlayer.enableHardwareDecode(prefs.enableHWAcceleration);
        videoControlView.setVideoController(videoController);
        // The detector exists only after the first play, so taps before then do not toggle the
        // controls; onTouchEvent checks for null.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onToggleControllerView();
                return true;
            }
        });

    }
    public void setVideoListener(IVideoPlayListener listener){
        this.listener = listener;
    }

    public void setTitle(String title){
        videoControlView.setTitle(title);
    }

    public void play(String url){
        initVodPlayer();
        videoUrl = url;
        mVodPlayer.setAutoPlay(true);
        // stopPlay clears the listener, so setting it again here lets events arrive after a stop.
        mVodPlayer.setVodListener(this);
        mVodPlayer.startPlay(videoUrl);
        videoControlView.setLoadState(0, "正在努力加载");
        // Reset so the first progress event of the new playback counts as its start.
        tempProgress = -1;
    }

    protected void onToggleControllerView() {
        if (isShowing) {
            onHide();
        } else {
            onShow();
        }
    }


    public void onShow() {
        isShowing = true;
        videoControlView.onShow();

        // Removing first leaves only one pending hide, so each show restarts the full 7000 ms
        // countdown.
        getHandler().removeCallbacks(hideViewRunnable);
        getHandler().postDelayed(hideViewRunnable, 7000);
    }

    /**
     * ******************************************************
     * 视图消失
     * *******************************************************
     */
    public void onHide() {
        isShowing = false;
        videoControlView.onHide();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // A press cancels the auto-hide while the finger is down; the release starts the 7000 ms
        // countdown again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getHandler().removeCallbacks(hideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            getHandler().postDelayed(hideViewRunnable, 7000);
        }
        // Every touch event is consumed, so the gesture detector receives the whole sequence and
        // can detect single taps.
        return true;

    }
    /**
     * Last whole playback time seen, cast to int; -1 means none yet.
     */
    int tempProgress = -1;


    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        // 暂停时忽略进度事件
        if (event == 2005 && !mVodPlayer.isPlaying()) {
            return;
        }
        showLog("onPlayEvent "+event+"  "+mVodPlayer.isPlaying());

        switch (event) {
            case 2006:
                showLog("onPlayEvent 播放结束");
                if(listener != null){
                    listener.onPlayFinishVideo();
                }
                break;
            case 2005:
                int progress = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                int duration = bundle.getInt("EVT_PLAY_DURATION_MS");
                // The UI updates only when the integer playback time changes. Example: times 3.2
                // and 3.8 both cast to 3, so the second event is skipped.
                if(tempProgress != (int)mVodPlayer.getCurrentPlaybackTime()){
                    tempProgress = (int)mVodPlayer.getCurrentPlaybackTime();
                    // A time of 0 or 1 marks the start of playback: the load text changes and the
                    // controls are shown.
                    if (tempProgress <= 1) {
                        videoControlView.setLoadState(1, "开始播放");
                        onShow();
                    }
                // Milliseconds become whole seconds by truncation, so 65900 ms becomes 65.
                int pro_s = progress / 1000;
                int dur_s = duration / 1000;
                showLog("onPlayEvent PROGRESS:" + pro_s + "/" + dur_s+",     "+mVodPlayer.getCurrentPlaybackTime());
                // 更新来自外部播放器的进度
                videoControlView.updateVodVideoProgress(pro_s, dur_s);
                }
                break;
            case 2013:
                // The progress bar's maximum is set from the player's duration, cast to int.
                videoControlView.setMax((int) mVodPlayer.getDuration());
                break;
            default:
                break;
        }

        // 错误处理
        if (event < 0 && event != -2035
                && event != -2301) {

            mVodPlayer.stopPlay(true);

            String playbackErrorMsg = bundle.getString("EVT_MSG");
            if (TextUtils.isEmpty(playbackErrorMsg)) {
                playbackErrorMsg = "加载失败,请检查网络连接";
            }
            videoControlView.setLoadState(2, playbackErrorMsg);
            Toast.makeText(getContext(), playbackErrorMsg, Toast.LENGTH_SHORT).show();
        } else if (event < 0) {
            mVodPlayer.stopPlay(true);
            videoControlView.setLoadState(2, "加载失败,请检查网络连接\n点击重新加载");
        }
    }
    private void showLog(String nessage){
        Log.e(TAG, "===>"+nessage);
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }
    public void onPause() {
        // The state is captured at pause time, so onResume only restarts playback that was
        // running. Example: a video the user had already paused stays paused.
        isPlaying = mVodPlayer != null && mVodPlayer.isPlaying();
        if (isPlaying){
            mVodPlayer.pause();
            videoControlView.updatePlayState(false);
        }

    }
    public void onResume() {
        if (isPlaying){
            mVodPlayer.resume();
            videoControlView.updatePlayState(true);
        }
    }
    public void onDestroy() {
        // stopPlay clears the listener before stopping, so no events reach this view during
        // teardown.
        videoView.onDestroy();
        stopPlay();
    }
    private void stopPlay() {
        if (mVodPlayer != null) {
            mVodPlayer.setVodListener(null);
            mVodPlayer.stopPlay(false);
        }
        TXCLog.e(TAG, "stopPlay mCurrentPlayState:" );

    }

    /**
     * isPlaying, getDuration and seek use mVodPlayer without a null check, so they may only be
     * called after play has built the player.
     */
    VideoControlSmall.VideoController videoController = new VideoControlSmall.VideoController() {
        @Override
        public void onClickBack() {
            if(listener != null){
                listener.onBackPressedVideo();
            }
        }

        @Override
        public boolean isPlaying() {
            return mVodPlayer.isPlaying();
        }

        @Override
        public int getDuration() {
            return (int)mVodPlayer.getDuration();
        }

        @Override
        public void pause() {
            if(mVodPlayer != null){
                mVodPlayer.pause();
            }
        }

        @Override
        public void resume() {
            if(mVodPlayer != null){
                mVodPlayer.resume();
            }
        }

        @Override
        public void seek(int msec) {
            showLog("onPlayEvent seek:"+msec);
            mVodPlayer.seek(msec);
        }

        @Override
        public void hide() {
            onHide();
        }

        @Override
        public void onReload() {
            //重新加载
            play(videoUrl);
        }

        @Override
        public void onDirectionChange(View directionView) {
            if(listener != null){
                listener.onDirectionChange();
            }
        }
    };

    public interface IVideoPlayListener{
        void onBackPressedVideo();
        void onPlayFinishVideo();
        void onDirectionChange();
    }

    /**
     * ******************************************************
     * 消失控制器Runnable
     * *******************************************************
     */
    private static class HideViewRunnable implements Runnable {
        /**
         * Held weakly: run does nothing once the controller has been collected.
         */
        public WeakReference<VideoControlSmall.VideoController> mWefControlBase;

        public HideViewRunnable(VideoControlSmall.VideoController base) {
            mWefControlBase = new WeakReference<>(base);
        }

        @Override
        public void run() {
            if (mWefControlBase != null && mWefControlBase.get() != null) {
                mWefControlBase.get().hide();
            }
        }
    }
}
