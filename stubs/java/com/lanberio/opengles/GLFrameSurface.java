// Stand-in for the live-class SDK (com.lanberio, not served): a video surface; no GL thread is started.
package com.lanberio.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {
    private GLFrameRenderer openGLRender;
    private RenderInfo renderInfo;

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Android's GLSurfaceView starts its GL thread here; this stub starts none, so no renderer
     * runs, and the overrides below skip that thread too.
     */
    @Override
    public void setRenderer(Renderer renderer) {
    }

    @Override
    public void setRenderMode(int renderMode) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public GLFrameRenderer getOpenGLRender() {
        return openGLRender;
    }

    public void setOpenGLRender(GLFrameRenderer openGLRender) {
        this.openGLRender = openGLRender;
    }

    public RenderInfo getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(RenderInfo renderInfo) {
        this.renderInfo = renderInfo;
    }

    public static class RenderInfo {
        public int width, height;
        public int renderHandle;
        public String uid;
        public int roleType;

        public RenderInfo(int renderHandle, String uid, int roleType) {
            this.renderHandle = renderHandle;
            this.uid = uid;
            this.roleType = roleType;
        }
    }
}
