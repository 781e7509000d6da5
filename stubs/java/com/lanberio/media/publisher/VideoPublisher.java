// Stand-in for the live-class SDK (com.lanberio, not served): the camera publisher; nothing is captured.
package com.lanberio.media.publisher;

import android.content.Context;
import android.view.SurfaceView;

public class VideoPublisher {
    public static int CURRENT_WIDTH = 640;
    public static int CURRENT_HEIGHT = 480;
    private SurfaceView surfaceView;
    private FrameCallback frameCallback;
    private boolean pushing;

    public VideoPublisher(Context context) {
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void startPublishVideo() {
        pushing = true;
    }

    public void stopPublishVideo() {
        pushing = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void exchangeCamera(int cameraId) {
    }

    public void isLand(boolean land) {
    }

    public interface FrameCallback {
        void onPreviewFrame(byte[] data, int dataLength, int cameraRotation);

        void cameraOpenFail();
    }
}
