// Stand-in for the live-class SDK (com.lanberio, not served): the live player's view; it keeps its surfaces and draws no video or whiteboard.
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.LivePlayer;
import com.lanberio.player.base.PlayerViewListener;

import java.util.ArrayList;

public class LivePlayerView extends FrameLayout implements PlayerViewListener {
    private LivePlayer player;
    private JYVideoView teacherVideo, selfVideo;
    private GLFrameSurface dbSurfaceview;
    private LocalVideoSurfaceView localVideoSurface;
    private SurfaceView surfaceView;
    private boolean openVideo;
    private final ValsafenDrawView drawView;

    public LivePlayerView(Context context) {
        this(context, null);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawView = new ValsafenDrawView(context);
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(LivePlayer player) {
        this.player = player;
    }

    public void setVideoView(JYVideoView teacherVideo, JYVideoView selfVideo) {
        this.teacherVideo = teacherVideo;
        this.selfVideo = selfVideo;
    }

    public void setDbSurfaceview(GLFrameSurface surface) {
        dbSurfaceview = surface;
    }

    public void setLocalVideoSurface(LocalVideoSurfaceView view) {
        localVideoSurface = view;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setisOpenVideo(boolean openVideo) {
        this.openVideo = openVideo;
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
