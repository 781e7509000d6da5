// Stand-in for the live-class SDK (com.lanberio, not served): the playback player's view; it keeps its seek bars and draws no video or whiteboard.
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.player.PlaybackPlayer;
import com.lanberio.player.base.PlayerViewListener;

import java.util.ArrayList;

public class PlaybackPlayerView extends FrameLayout implements PlayerViewListener {
    private PlaybackPlayer player;
    private JYVideoView teacherVideo, selfVideo;
    private SeekBar outSeekBar, lanSeekBar;
    private final ValsafenDrawView drawView;

    public PlaybackPlayerView(Context context) {
        this(context, null);
    }

    public PlaybackPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawView = new ValsafenDrawView(context);
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(PlaybackPlayer player) {
        this.player = player;
    }

    public void setVideoView(JYVideoView teacherVideo, JYVideoView selfVideo) {
        this.teacherVideo = teacherVideo;
        this.selfVideo = selfVideo;
    }

    public void setSeekProgress(int progress) {
        if (outSeekBar != null) {
            outSeekBar.setProgress(progress);
        }
        if (lanSeekBar != null) {
            lanSeekBar.setProgress(progress);
        }
    }

    /** The player follows the bar's drags. */
    public void setOutSeekbar(SeekBar bar) {
        outSeekBar = bar;
        bar.setMax(500);
        bar.setOnSeekBarChangeListener(player);
    }

    public void setLanSeekBar(SeekBar bar) {
        lanSeekBar = bar;
        bar.setMax(500);
        bar.setOnSeekBarChangeListener(player);
    }

    public void playFinish() {
    }

    public void setNoPPt() {
    }

    public ValsafenDrawView getValsafenDrawView() {
        return drawView;
    }

    public void destory() {
        player = null;
    }

    @Override
    public void setBeforePpt(int slide, int slideCount) {
    }

    @Override
    public void presentationClean() {
    }

    @Override
    public void refreshPPT(String uuid, int page, boolean init) {
    }

    @Override
    public void presentationDrawLine(ArrayList<DrawPointBean> points, int color) {
    }

    @Override
    public void pptScroll(Double pos) {
    }

    @Override
    public void presentationDrawText(DrawTextBean textBean) {
    }
}
