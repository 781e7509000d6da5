// Stand-in for Tencent LiteAV (com.tencent.rtmp, not served): an on-demand player with no decoder behind it; it keeps the play state it is told (url, playing, position) and reports no play events.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Times are in seconds. Nothing is decoded, so the duration stays unknown (0) and no
 * ITXVodPlayListener event is sent.
 */
public class TXVodPlayer {
    private final Context context;
    private TXVodPlayConfig config;
    private int renderMode;
    private TXCloudVideoView playerView;
    private ITXVodPlayListener listener;
    private boolean hardwareDecode;
    private boolean autoPlay = true;
    private String playUrl;
    private boolean playing;
    private float position;

    public TXVodPlayer(Context context) {
        this.context = context;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** 0 = started */
    public int startPlay(String url) {
        playUrl = url;
        position = 0;
        playing = autoPlay;
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playUrl = null;
        playing = false;
        position = 0;
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = playUrl != null;
    }

    public void seek(int time) {
        position = time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getCurrentPlaybackTime() {
        return position;
    }

    public float getDuration() {
        return 0;
    }
}
