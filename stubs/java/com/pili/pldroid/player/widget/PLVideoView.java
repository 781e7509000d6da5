// Stand-in for PLDroidPlayer (com.qiniu:pldroid-player, not served): a video view with no decoder behind it; it keeps the play state it is told (path, playing, position) and reports no player events.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoView extends FrameLayout {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;

    /**
     * Stored but never called in this stub, unlike PLDroidPlayer, which reports playback events
     * through these listeners.
     */
    private PLOnErrorListener errorListener;
    private PLOnCompletionListener completionListener;
    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    /**
     * Never shown or hidden here; PLDroidPlayer toggles it while buffering.
     */
    private View bufferingIndicator;
    private int aspectRatio;
    private String videoPath;
    private boolean playing;
    private long position;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    /** The controller is anchored to this view and shown when the view is tapped. */
    public void setMediaController(final IMediaController controller) {
        controller.setAnchorView(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.show();
            }
        });
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        position = 0;
    }

    public void start() {
        playing = videoPath != null;
    }

    public void pause() {
        playing = false;
    }

    public void seekTo(long msec) {
        position = msec;
    }

    /**
     * Only seekTo sets this here; in PLDroidPlayer the position advances while the video plays.
     */
    public long getCurrentPosition() {
        return position;
    }

    public void stopPlayback() {
        videoPath = null;
        playing = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }
}
