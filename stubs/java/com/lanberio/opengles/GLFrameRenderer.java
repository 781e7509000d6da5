// Stand-in for the live-class SDK (com.lanberio, not served): the YUV renderer; nothing is drawn.
package com.lanberio.opengles;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.lanberio.callback.OpenglSupport;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

    public GLFrameRenderer(GLSurfaceView surface, DisplayMetrics metrics) {
    }

    public void setOpenglSupport(OpenglSupport support) {
    }

    public boolean isInitSuccess() {
        return false;
    }

    public void setWidth_Height(int width, int height) {
    }

    public void update(int width, int height) {
    }

    public void update(ByteBuffer y, ByteBuffer u, ByteBuffer v, ByteBuffer packed) {
    }

    public void release() {
    }

    public void releaseFinal() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
