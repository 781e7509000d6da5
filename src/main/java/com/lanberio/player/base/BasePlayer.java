/*
 * Receives callbacks from the SDK instance that init() registers and turns them into rendering,
 * audio and UI work. Video frames are routed by handle either to fixed teacher, student and local
 * GLFrameSurfaces (handles kept in teacherVideoMap and studentVideoMap) or to surfaces supplied
 * per handle by a VideoRenderViewBind and kept in allVideoGLSurfaceViews. Chat, PPT, drawing,
 * kick-off and status events are queued on mHandler as numbered messages, and handleMessage
 * dispatches them to BaseCallback and PlayerViewListener. Construction must happen on the UI
 * thread, surfaces must be set before frames arrive, and release() stops the handler and the
 * background thread.
 */
package com.lanberio.player.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.analysis.AuthInfoUtils;
import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.analysis.bean.AuthinfoBase;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.bean.MessageBean;
import com.lanberio.callback.ChatMsgRefreshCallback;
import com.lanberio.callback.DBCallback;
import com.lanberio.callback.DBHandlerCallback;
import com.lanberio.callback.FirstVideoFrameCallback;
import com.lanberio.callback.OpenglSupport;
import com.lanberio.callback.ReconnectionCallback;
import com.lanberio.callback.VideoCallback;
import com.lanberio.callback.VideoRenderViewBind;
import com.lanberio.common.DBYHelper;
import com.lanberio.live.DBYSDK;
import com.lanberio.media.player.AudioPlayer;
import com.lanberio.module.ChatModule;
import com.lanberio.module.QuickClickControl;
import com.lanberio.opengles.GLFrameRenderer;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.JsonUtils;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.log.LogUtils;
import com.lanberio.util.thread_check.UIThreadCheck;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BasePlayer implements DBCallback, DBHandlerCallback {
    private static final int INVAULED_HANDLE = -1; //无效的handle
    /**
     * Keyed by the handle initVideoPlay hands out. Entries are added inside a Runnable posted to
     * mHandler, but frame pushes read the map, so every access is wrapped in synchronized on the
     * map itself.
     */
    protected HashMap<Integer, GLFrameSurface> allVideoGLSurfaceViews;//使用bind方式回调，存储所有的View
    /**
     * Background thread named "javacallcpp"; mChildHandler delivers its messages to mAsyCalback.
     * The base callback swallows every message, so work only happens when a subclass overrides
     * getAsycallback.
     */
    protected HandlerThread mAsyThread;
    private BaseAsyCalback mAsyCalback;
    protected Handler mChildHandler;
    protected BaseHandler mHandler;
    protected DBYSDK sdk;
    protected boolean isSupportOpengles20;
    protected GLFrameSurface teacherFrameSurface;
    protected GLFrameSurface studentFrameSurface;
    protected GLFrameSurface localVideoFrameSurface;
    protected GLFrameRenderer renderer_teacher;
    private GLFrameRenderer renderer_student;
    protected GLFrameRenderer renderer_local_video;//本地回显的视频
    protected String mUuid;
    protected int audioHandler = 0;
    protected VideoCallback videoCallback;
    /**
     * Receives one MessageBean per getLogInfo call, holding the log type, method name and argument
     * strings.
     */
    protected List<MessageBean> logMessageBeanList = new ArrayList<>();
    protected String mApiId;
    protected String userId;
    protected String roomId;
    protected AuthinfoBase mAuthinfoBase;
    /**
     * Passed to the AnalysisCollectUtils builder in initAnalysisCollectUtils.
     */
    protected int role = 2;
    protected AnalysisCollectUtils mAnalysisCollectUtils;
    protected Context mContext;
    protected ChatMsgRefreshCallback chatMsgRefreshCallback; //聊天消息回调
    protected boolean isLive = true; //默认为直播

    private VideoRenderViewBind videoRenderViewBind; //视频view的绑定接口
    private BaseCallback mBaseCallback;
    private PlayerViewListener mPlayerViewListener;
    /**
     * Last frame size seen by each fixed renderer. Starting at -1 guarantees that the first real
     * frame differs and triggers setWidth_Height.
     */
    private int oldWidth_teacher = -1;
    private int oldHeight_teacher = -1;
    private int oldWidth_LocalVideo = -1;
    private int oldHeight_LocalVideo = -1;
    protected boolean isUseOpengl = true;

    private int oldWidth_student = -1;
    private int oldHeight_student = -1;
    /**
     * Set by codes 200000, 101 and 102 and cleared by a successful connect. Code 100 reports
     * reconnectedSuccess only while this is true.
     */
    private boolean isreconnect;
    protected String logType = "TYPE_LIVE_PLAY : ";

    protected boolean isOne2More = true; // 默认1vn
    /**
     * Passed to AvDownAnalysis.sendMediaTime when frames arrive during playback, meaning isLive is
     * false.
     */
    protected String pathPreURL = Constants.PLAYBACK_URL; // 统计路径区分（回放还是直播)统计
    /**
     * True only when logType equals the default live string. When it is false, updateAllChatMsg
     * empties the chat cache before each update.
     */
    private boolean roomType = true;

    /**
     * Timestamps from SystemClock.elapsedRealtime used by notifyChatMsg2UI to throttle chat
     * refreshes.
     */
    private long receiveChatNow;
    private long receiveChatLastTime = 0L;

    /**
     * Wall-clock time of the last status report sent to analytics. statusCode(int, String) allows
     * at most one report every 2000 ms.
     */
    private long logTimeLast = 0L; // 掉线信令上报，时间间隔

    /**
     * Maps uid to handle when no view binder is set. Frame routing searches the values with
     * containsValue, so each handle should appear in at most one of the two maps.
     */
    protected HashMap<String, Integer> teacherVideoMap = new HashMap<>();
    /**
     * Last handle given out. Starting at -1 makes the first new video handle 0. It only grows, and
     * only for uids not found by checkVideoCache.
     */
    protected int videoCount = -1; //快速切换场景中视频排序
    protected HashMap<String, Integer> studentVideoMap = new HashMap<>();
    /**
     * Time in ms of the last frame per handle. It is a ConcurrentHashMap because frame pushes
     * write it from the SDK's thread.
     */
    protected Map<Integer, Long> videoHandleUpdatesMap = new ConcurrentHashMap<>(); //绘制时刷新回调

    private ReconnectionCallback reconnectcb;
    AudioPlayer ap;
    private ChatModule chatModule;
    /**
     * Marks handles already reported to FirstVideoFrameCallback. Clearing it re-arms the callback
     * for every handle.
     */
    protected Hashtable<Integer, String> videoFirstFrame = new Hashtable<>();
    private FirstVideoFrameCallback firstVideoFrameCallback;

    /**
     * Must run on the UI thread. mHandler is created here before the background thread starts, and
     * subclass construction continues only after both exist.
     */
    protected BasePlayer(Context c) throws Exception {
        if (!UIThreadCheck.isMainThread())
            throw new Exception("call this method on uithread");
        mHandler = new BaseHandler(this);
        mContext = c;
        allVideoGLSurfaceViews = new HashMap<>();
        chatModule = new ChatModule();
        initThreadHandle();
    }

    /**
     * 回调消息：用户设置推送消息处理时间间隔
     *
     * @param time 时间间隔
     */
    public void setChatMsgFreshTime(long time) {
        chatModule.setChatMsgFreshTime(time);
    }

    /**
     * 回调消息:用户设置缓存聊天消息的最大数量
     *
     * @param limitCount 最大数量
     */
    public void setChatMsgMaxCountLimit(int limitCount) {
        chatModule.setChatMsgCountLimit(limitCount);
    }

    /**
     * When set, showMessage caches chat in chatModule and refreshes through this callback. When
     * null, each raw batch goes to BaseCallback.handleContent through message 64.
     */
    public void setChatMsgRefreshCallback(ChatMsgRefreshCallback c) {
        chatMsgRefreshCallback = c;
    }

    /**
     * A non-null binder switches initVideoPlay, frame routing and destroyVideoPlayer to the
     * handle-keyed surface map. The mode is read again on every call.
     */
    public void setVideoRenderViewBind(VideoRenderViewBind videoRenderViewBind) {
        this.videoRenderViewBind = videoRenderViewBind;
    }

    public void setLogType(String logType) {
        this.logType = logType;
        // logType must be non-null because equals is called on it. Any value other than the
        // default live string marks the room as non-live for chat caching.
        roomType = logType.equals("TYPE_LIVE_PLAY : ");
    }

    /**
     * 高并发的时候去最大设置的间隔时间
     *
     * @param maxDiffTimeBetweenClicks 取值范围（0,51000）
     */
    public void setMaxDiffTimeBetweenClicks(long maxDiffTimeBetweenClicks) {
        // Only values from 1 to 50999 are accepted; others are ignored without error. The value is
        // a static field, so it affects every player instance.
        if (maxDiffTimeBetweenClicks > 0 && maxDiffTimeBetweenClicks < 51000)
            QuickClickControl.MAX_DIFF_TIME_BETWEEN_CLICKS = maxDiffTimeBetweenClicks;
    }

    /**
     * Only reaches renderers that already exist, so it has effect only after
     * setTeacherFrameSurface or setStudentFrameSurface. The local-video and bound renderers are
     * not touched.
     */
    public void setOpenglSupport(OpenglSupport OpenglSupport) {
        if (renderer_student != null) {
            renderer_student.setOpenglSupport(OpenglSupport);
        }
        if (renderer_teacher != null) {
            renderer_teacher.setOpenglSupport(OpenglSupport);
        }
    }

    /**
     * Forwards activity lifecycle to each GLSurfaceView. Surfaces not yet set are skipped;
     * recovery mirrors this with onResume.
     */
    public void pause() {
        if (teacherFrameSurface != null) {
            teacherFrameSurface.onPause();
        }
        if (studentFrameSurface != null) {
            studentFrameSurface.onPause();
        }
        if (localVideoFrameSurface != null) {
            localVideoFrameSurface.onPause();
        }
    }

    public void recovery() {
        if (teacherFrameSurface != null) {
            teacherFrameSurface.onResume();
        }
        if (studentFrameSurface != null) {
            studentFrameSurface.onResume();
        }
        if (localVideoFrameSurface != null) {
            localVideoFrameSurface.onResume();
        }
    }

    /**
     * Checked in the planar pushVideoDatabuffer path. When it is false, decoded frames are dropped
     * before rendering.
     */
    public void setUseOpengl(boolean isUseOpengl) {
        this.isUseOpengl = isUseOpengl;
        LogUtils.d(logType, "setOpenglSupport : " + isUseOpengl);
    }

    /**
     * surface设置onlylocal视频
     */
    public void setLocalVideoFrameSurface(GLFrameSurface SurfaceView) throws Exception {

        // initFrameSurface must come before setRenderer, because GLSurfaceView requires the EGL
        // client version to be set first, and setRenderMode only works after a renderer exists.
        // GLSurfaceView also allows setRenderer only once, so passing the same surface a second
        // time throws.
        if (SurfaceView == null) throw new Exception("surface can't be null");

        if (!UIThreadCheck.isMainThread()) throw new Exception("call this method on uithread");

        localVideoFrameSurface = SurfaceView;
        initFrameSurface(localVideoFrameSurface);

        renderer_local_video = new GLFrameRenderer(localVideoFrameSurface, localVideoFrameSurface.getResources().getDisplayMetrics());
        localVideoFrameSurface.setRenderer(renderer_local_video);
        // With RENDERMODE_WHEN_DIRTY the surface draws only when a redraw is requested, not
        // continuously.
        localVideoFrameSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * surface设置老师视频
     */
    public void setTeacherFrameSurface(GLFrameSurface SurfaceView) throws Exception {
        if (SurfaceView == null) throw new Exception("surface can't be null");
        if (!UIThreadCheck.isMainThread()) throw new Exception("call this method on uithread");
        teacherFrameSurface = SurfaceView;
        initFrameSurface(teacherFrameSurface);
        renderer_teacher = new GLFrameRenderer(teacherFrameSurface, teacherFrameSurface.getResources().getDisplayMetrics());
        SurfaceView.setRenderer(renderer_teacher);
        SurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * surface设置学生视频
     */
    public void setStudentFrameSurface(GLFrameSurface SurfaceView) throws Exception {
        if (SurfaceView == null) throw new Exception("surface can't be null");
        if (!UIThreadCheck.isMainThread()) throw new Exception("call this method on uithread");
        studentFrameSurface = SurfaceView;
        initFrameSurface(studentFrameSurface);
        renderer_student = new GLFrameRenderer(studentFrameSurface, studentFrameSurface.getResources().getDisplayMetrics());
        SurfaceView.setRenderer(renderer_student);
        SurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    /**
     * Shared setup for every surface: drawn above other views with a transparent pixel format, an
     * OpenGL ES 2 context, and the EGL context kept across onPause so pause() and recovery() need
     * not rebuild it.
     */
    private void initFrameSurface(GLFrameSurface studentFrameSurface) {
        studentFrameSurface.setZOrderOnTop(true);//设置surfaceview显示在最前面
        studentFrameSurface.setZOrderMediaOverlay(true);
        studentFrameSurface.setEGLContextClientVersion(2);
        studentFrameSurface.setPreserveEGLContextOnPause(true);
        studentFrameSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * @param buffer_y     视频数据y
     * @param buffer_u     视频数据u
     * @param buffer_v     视频数据v
     * @param width        视频流的宽
     * @param height       视频流的高
     * @param data         视频数据
     */
    private void dealLocalCameraVideo(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v
            , int width, int height, ByteBuffer data) {

        // Frames are dropped until a surface is set and its renderer reports successful GL
        // initialisation.
        if (localVideoFrameSurface == null) {
            return;
        }
        if (renderer_local_video == null) {
            return;
        }
        if(!renderer_local_video.isInitSuccess()){
            return;
        }
        // setWidth_Height runs only on a size change. For example, 640x480 frames followed by one
        // 1280x720 frame call it once for the first frame and once for the switch, not for every
        // frame.
        if (oldWidth_LocalVideo != width || oldHeight_LocalVideo != height) {
            renderer_local_video.setWidth_Height(width, height);
            LogUtils.d(logType, "dealLocalCameraVideo width: " + width + ",height : " + height);
        }
        oldWidth_LocalVideo = width;
        oldHeight_LocalVideo = height;
        // The size update runs every frame. The buffer update receives either the three planes
        // with data null, or data with the planes null, depending on which overload was used.
        renderer_local_video.update(width, height);
        renderer_local_video.update(buffer_y, buffer_u, buffer_v, data);

    }

    /**
     * @param buffer_y     视频数据y
     * @param buffer_u     视频数据u
     * @param buffer_v     视频数据v
     * @param oldWidth_teacher        视频流的宽
     * @param oldHeight_teacher       视频流的高
     * @param data         视频数据
     */
    private void dealVideoTeacher(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v
            , int oldWidth_teacher, int oldHeight_teacher, ByteBuffer data) {

        if (teacherFrameSurface == null) {
            return;
        }
        if (renderer_teacher == null) {
            return;
        }
        if(!renderer_teacher.isInitSuccess()){
            return;
        }
        if (this.oldWidth_teacher != oldWidth_teacher || this.oldHeight_teacher != oldHeight_teacher) {
            renderer_teacher.setWidth_Height(oldWidth_teacher, oldHeight_teacher);
            LogUtils.d(logType, "dealVideoTeacher width: " + oldWidth_teacher + ",height : " + oldHeight_teacher);
        }
        this.oldWidth_teacher = oldWidth_teacher;
        this.oldHeight_teacher = oldHeight_teacher;
        renderer_teacher.update(oldWidth_teacher, oldHeight_teacher);
        renderer_teacher.update(buffer_y, buffer_u, buffer_v, data);
    }

    /**
     * Entry point for a single packed buffer; the plane arguments become null.
     */
    protected void dealVideoTeacher(ByteBuffer data, int oldWidth_teacher, int oldHeight_teacher) {
        dealVideoTeacher(null, null, null, oldWidth_teacher, oldHeight_teacher, data);
    }

    /**
     * Entry point for separate Y, U and V planes; the packed buffer becomes null.
     */
    protected void dealVideoTeacher(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, int oldWidth_teacher, int oldHeight_teacher) {
        dealVideoTeacher(buffer_y, buffer_u, buffer_v, oldWidth_teacher, oldHeight_teacher, null);
    }

    /**
     * @param buffer_y     视频数据y
     * @param buffer_u     视频数据u
     * @param buffer_v     视频数据v
     * @param oldWidth_student        视频流的宽
     * @param oldHeight_student       视频流的高
     * @param data         视频数据
     */
    protected void dealVideoStudent(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v
            , int oldWidth_student, int oldHeight_student, ByteBuffer data) {

        if (studentFrameSurface == null) {
            return;
        }
        if (renderer_student == null) {
            return;
        }
        if(!renderer_student.isInitSuccess()){
            return;
        }
        if (this.oldWidth_student != oldWidth_student || this.oldHeight_student != oldHeight_student) {
            renderer_student.setWidth_Height(oldWidth_student, oldHeight_student);
            LogUtils.d(logType, "dealVideoStudent width: " + oldWidth_student + ",height : " + oldHeight_student);
        }
        this.oldWidth_student = oldWidth_student;
        this.oldHeight_student = oldHeight_student;
        renderer_student.update(oldWidth_student, oldHeight_student);
        renderer_student.update(buffer_y, buffer_u, buffer_v, data);
    }

    protected void dealVideoStudent(ByteBuffer data, int oldWidth_student, int oldHeight_student) {
        dealVideoStudent(null, null, null, oldWidth_student, oldHeight_student, data);
    }

    protected void dealVideoStudent(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, int oldWidth_student, int oldHeight_student) {
        dealVideoStudent(buffer_y, buffer_u, buffer_v, oldWidth_student, oldHeight_student, null);
    }

    /**
     * Bound-view counterparts of the fixed-surface overloads; both funnel into the private method
     * with the unused form set to null.
     */
    protected void dealDynamicVideoRender(ByteBuffer data, int width, int height, int handle) {
        dealDynamicVideoRender(null, null, null, width, height, data, handle);
    }

    protected void dealDynamicVideoRender(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, int width, int height, int handle) {
        dealDynamicVideoRender(buffer_y, buffer_u, buffer_v, width, height, null, handle);
    }

    private void dealDynamicVideoRender(ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, int width, int height, ByteBuffer data, int handle) {
        // Only the lookup is held under the lock. Rendering runs outside it, so a slow GL upload
        // does not block initVideoPlay or destroyVideoPlayer.
        GLFrameSurface target;
        synchronized (allVideoGLSurfaceViews) {
            target = allVideoGLSurfaceViews.get(handle);
        }
        if (target == null) {
            return;
        }
        GLFrameRenderer openGLRender = target.getOpenGLRender();
        // The renderer comes from initDynamicBindingView. Frames that arrive for a handle before
        // that posted setup runs find no entry above and are dropped.
        if (!openGLRender.isInitSuccess()) {
            return;
        }
        GLFrameSurface.RenderInfo renderInfo = target.getRenderInfo();
        // The size is stored in each surface's RenderInfo rather than in fields. Unlike the fixed
        // paths, update(width, height) runs only when the size changes.
        if (renderInfo.width != width || renderInfo.height != height) {
            openGLRender.setWidth_Height(width, height);
            renderInfo.width = width;
            renderInfo.height = height;
            openGLRender.update(width, height);
        }
        openGLRender.update(buffer_y, buffer_u, buffer_v, data);
    }

    protected void setBasecallback(BaseCallback cb) {
        mBaseCallback = cb;
    }

    protected void setPlayerViewListener(PlayerViewListener player) {
        mPlayerViewListener = player;
    }

    public void setReconnectionCallback(ReconnectionCallback cb) {
        reconnectcb = cb;
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    //初始化sdk
    protected void init() {
        sdk = DBYSDK.getInstance();
        sdk.setCallback(this);
        sdk.setVersion(DBYHelper.packagename + "_" + DBYHelper.mVersionName, "2.5.9.0");
        getLogInfo("normal", "init", "context");
        LogUtils.d(logType, "init : sdk");
    }

    /**
     * 在初始化加载ppt地址前设置
     */
    public void setBeforePpt(int slide, int slideCount) {
        if (mPlayerViewListener != null) {
            mPlayerViewListener.setBeforePpt(slide, slideCount);
        }
    }

    /**
     * Synchronized because SDK callbacks arrive off the UI thread. In non-live rooms every update
     * replaces the cache instead of adding to it.
     */
    protected synchronized void updateAllChatMsg(ArrayList chatBeanArray) {
        if (!roomType) {//非直播先清空缓存数据
            chatModule.clear();
        }
        chatModule.upateAllMsg(chatBeanArray);
    }

    protected void notifyChatMsg2UI() {
        // elapsedRealtime is monotonic, so a device clock change cannot stall or burst refreshes.
        receiveChatNow = SystemClock.elapsedRealtime();
        // Example with a 500 ms interval: a message at 1000 posts a refresh, one at 1300 is
        // skipped, and one at 1600 posts again. A skipped update is not rescheduled; its messages
        // reach the UI with the next refresh that passes.
        if (receiveChatNow - receiveChatLastTime >= chatModule.getChatMsgFreshTime()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (chatMsgRefreshCallback != null) {
                        // getAllChatMsg is read when the Runnable runs, so the UI receives the
                        // cache as it is then, including anything added after the post.
                        chatMsgRefreshCallback.refreshChatMsg(chatModule.getAllChatMsg());
                    }
                }
            });
            receiveChatLastTime = receiveChatNow;
        }
    }

    //上层若设置ChatMsgRefreshCallback回调，聊天消息将通过此回调返回，否则使用handleContent回调聊天消息
    @Override
    public void showMessage(ArrayList<HashMap<String, byte[]>> chatContentArrr, boolean clear) {
        // Nothing happens after release(), which sets mHandler to null.
        if (mHandler != null) {
            if (chatMsgRefreshCallback != null) {
                if (clear) {
                    chatModule.clear();
                }
                updateAllChatMsg(PlayerUtils.getChatBeanArray(chatContentArrr));
                notifyChatMsg2UI();
            } else {
                // Message 64 carries the converted list to handleMessage, which passes it to
                // BaseCallback.handleContent.
                mHandler.sendMessage2Main(64, 0, 0, PlayerUtils.getChatBeanArray(chatContentArrr));
            }
        }
    }


    private int appserrcount = 0;

    @Override
    public void statusCode(int code) {
        if (mHandler == null) return;
        // Codes in the list below are only logged. Every other code goes through message 9 to
        // disposeStatucode on mHandler.
        switch (code) {
            //这些状态码只记录日志
            case 10:
            case 200:
            case 202:
            case 300:
            case 301:
            case 400:
            case 401:
            case 100019:
            case 100020:
            case 100021:
                LogUtils.d(logType, "code " + code);
                break;
            default:
                mHandler.sendMessage2Main(9, code, 0, null);
                break;
        }

        // Only the first three codes are added to the log list. Code 10 resets the count after
        // being counted and also empties the chat cache, so the next three codes are logged again.
        if (appserrcount < 3) {
            appserrcount++;
            getLogInfo("normal", "statusCode", "code:" + code);
        }
        if (10 == code) {
            appserrcount = 0;
            chatModule.clear();
        }
    }

    @Override
    public void statusCode(int code, String date) {
        // Runs the normal status handling first. Only the analytics report is throttled: two codes
        // 1500 ms apart yield one report, two codes 2500 ms apart yield two.
        statusCode(code);
        long timeNow = System.currentTimeMillis();
        long timeInterval = timeNow - logTimeLast;
        if (timeInterval >= 2 * 1000) {
            logTimeLast = timeNow;
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.collectCodeStatusInfo(code, date);
            }
        }
    }

    @Override
    public void presentationOff() {

    }

    @Override
    public void clientkickOff() {
        // Message 17 reaches BaseCallback.kickoff on the handler's thread.
        if (mHandler != null) {
            mHandler.sendMessage2Main(17, 0, 0, null);
            getLogInfo("normal", "clientkickOff");
        }
        LogUtils.d(logType, "clientkickOff_", "uid : ", mUuid, "roomId", roomId, "userId", userId);
    }

    @Override
    public void clientOnline(String uuid, String username, int i) {

    }

    @Override
    public void teacherStatus(boolean isclass, String name) {

    }

    @Override
    public void onlineUsers(int onlineUsers) {
    }

    @Override
    public void clientOffline(String uuid) {
    }

    @Override
    public void requestStudentOpenCamera(String uuid) {

    }

    @Override
    public void clientDownHand(String uuid) {

    }

    @Override
    public void clientCanChat(boolean iscanchat) {

    }

    @Override
    public void clientBroadcast(HashMap<String, String> map) {

    }

    @Override
    public void initRoomActivityPolicy(HashMap<String, String> map) {

    }

    /**
     * One AudioPlayer serves every pcm uuid. It is created and started when none exists, and
     * every caller gets audio handle 0.
     */
    @Override
    public int initAudioPcm(String pcm_uuid) {
        getLogInfo("normal", "initAudioPcm", "uid" + pcm_uuid);
        if(ap == null){
            ap = new AudioPlayer();
            ap.startPlayer();
        }
        LogUtils.e(logType, "initAudioPcm", "uid : ", pcm_uuid, "roomId", roomId, "userId", userId);
        return 0;
    }

    @Override
    public int pushPcmData(int audioHandle, byte[] src, int length) {
        if(ap != null){
            return ap.addAudioData(src);
        }else{
            return 0;
        }
    }

    @Override
    public void destroyPcmPlayer(int audioHandle) {
        // Stops and discards the shared player whatever handle is passed, so one stream's destroy
        // silences all of them until initAudioPcm creates a new player.
        getLogInfo("normal", "destroyPcmPlayer", "handle:" + audioHandle);
        LogUtils.e(logType, "AudioPlayer destroyPcmPlayer :" + System.currentTimeMillis() + ",handle : " + audioHandle);
        if(ap != null){
            ap.stopPlayer();
            ap = null;
        }
    }

    /**
     * 检查当前视频是否已经初始化过
     */
    private int checkVideoCache(boolean isUsedVideoViewBind, String uid) {
        if (isUsedVideoViewBind) {
            return getVideoHandle(uid);
        } else {
            if (teacherVideoMap.containsKey(uid)) {
                //已经初始化过
                LogUtils.d(logType, "VideoPlayer initVideoPlay teacher  cache : " + teacherVideoMap.get(uid));
                return teacherVideoMap.get(uid);
            } else if (studentVideoMap.containsKey(uid)) {
                //已经初始化过
                LogUtils.d(logType, "VideoPlayer initVideoPlay student cache : " + studentVideoMap.get(uid));
                return studentVideoMap.get(uid);
            }
        }
        return -1;
    }

    /**
     * 初始化对象
     */
    private void initDynamicBindingView(GLFrameSurface glFrameRenderer, int handle, String uid, int roleType) {
        initFrameSurface(glFrameRenderer);
        GLFrameRenderer openGLRender = new GLFrameRenderer(glFrameRenderer, glFrameRenderer.getResources().getDisplayMetrics());
        glFrameRenderer.setRenderer(openGLRender);
        glFrameRenderer.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glFrameRenderer.setRenderInfo(new GLFrameSurface.RenderInfo(handle, uid, roleType));
        glFrameRenderer.setOpenGLRender(openGLRender);
    }

    @Override
    public int initVideoPlay(String uuid) {
        // An empty or null uuid gets -1 and uses no handle.
        if (TextUtils.isEmpty(uuid)) {
            return -1;
        }
        boolean isUsedVideoViewBind = isUsedVideoViewBind();
        int cached = checkVideoCache(isUsedVideoViewBind, uuid);
        // A known uid gets its existing handle back. Clearing videoFirstFrame makes the next frame
        // fire the first-frame callback again.
        if (cached != -1) {
            videoFirstFrame.clear(); // 直接渲染，清除缓存下次接收数据能够回调
            return cached;
        }
        // Each new uid takes the next handle: the first call returns 0, the next new uid 1. The
        // handle is consumed even when sdk is null or the role is neither 1 nor 2; such handles
        // get no map entry, so their frames are ignored.
        videoCount++;
        if (sdk != null) {
            final int roleType = sdk.getRoleByUid(uuid, isLive);
            videoFirstFrame.clear(); // 清除首帧标记，下次接收数据时重新回调
            if (isUsedVideoViewBind) {
                final String uid = uuid;
                final int handle = videoCount;
                // The binder is called on mHandler's thread. The map entry therefore appears after
                // this method has already returned the handle.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GLFrameSurface glFrameRenderer = null;
                        //查看已经绑定的或者对应uid的view
                        if (videoRenderViewBind != null) {
                            glFrameRenderer = videoRenderViewBind.bindVideoView(uid, handle, roleType);
                        }
                        if (glFrameRenderer == null) {
                            // The exception is thrown inside the posted Runnable on mHandler's
                            // thread, not to initVideoPlay's caller. It also fires when no binder
                            // is set.
                            throw new IllegalArgumentException("bindVideoView get null");
                        }
                        initDynamicBindingView(glFrameRenderer, handle, uid, roleType);
                        if (allVideoGLSurfaceViews != null) {
                            synchronized (allVideoGLSurfaceViews) {
                                allVideoGLSurfaceViews.put(handle, glFrameRenderer);
                            }
                        }
                        LogUtils.d(logType, "VideoPlayer initVideoPlay role : " + roleType + ",handle : " + handle + ",uid:" + uid);
                    }
                });
            } else {
                videoFirstFrame.clear(); // 清除首帧标记，下次接收数据时重新回调
                // Role 1 is routed to the teacher surface and role 2 to the student surface, and
                // showVideo asks the app to reveal that view.
                if (roleType == 1) {
                    teacherVideoMap.put(uuid, videoCount);
                    showVideo(1, videoCount);
                    LogUtils.d(logType, "VideoPlayer initVideoPlay teacher new : " + videoCount + ",uid:" + uuid);
                } else if (roleType == 2) {
                    studentVideoMap.put(uuid, videoCount);
                    showVideo(2, videoCount);
                    LogUtils.d(logType, "VideoPlayer initVideoPlay student new : " + videoCount + ",uid:" + uuid);
                }
            }
        }
        return videoCount;
    }

    /**
     * Matches on the handle stored in RenderInfo rather than on the map key.
     * initDynamicBindingView sets both to the same value. Returns null when no surface has that
     * handle.
     */
    public GLFrameSurface getVideoGLFrameSurfaceByHandle(int handle) {
        synchronized (allVideoGLSurfaceViews) {
            Set<Integer> set = allVideoGLSurfaceViews.keySet();
            Iterator<Integer> iterator = set.iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                GLFrameSurface value = allVideoGLSurfaceViews.get(key);
                int renderHandle = value.getRenderInfo().renderHandle;
                if (handle == renderHandle) {
                    return value;
                }
            }
        }
        return null;
    }

    protected boolean isUsedVideoViewBind() {
        return videoRenderViewBind != null;
    }

    /**
     * Returns the map key of the first bound surface whose RenderInfo uid equals uid, or -1.
     * HashMap iteration has no fixed order.
     */
    private int getVideoHandle(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return -1;
        }
        int result = -1;
        synchronized (allVideoGLSurfaceViews) {
            Set<Integer> set = allVideoGLSurfaceViews.keySet();
            Iterator<Integer> iterator = set.iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                GLFrameSurface value = allVideoGLSurfaceViews.get(key);
                //已经绑定过的view
                if (uid.equals(value.getRenderInfo().uid)) {
                    result = key;
                    LogUtils.d(logType, "VideoPlayer initVideoPlay  cache uid: " + value.getRenderInfo().uid + ",roleType :" + value.getRenderInfo().roleType);
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Does nothing without a VideoCallback. In normal mode it asks the app to show the fixed view;
     * in bind mode it hands the bound surface for this handle to showBindVideo.
     */
    private void showVideo(final int type, int handle) {
        if (videoCallback != null) {
            if (!isUsedVideoViewBind()) {
                showVideoWhenNormalWay(type);
            } else {
                if (videoRenderViewBind != null) {
                    videoRenderViewBind.showBindVideo(getVideoGLFrameSurfaceByHandle(handle));
                }
            }
        }
    }

    /**
     * pushVideoDatabuffer calls this for every frame, so a showvideo Runnable is posted per frame
     * until the app makes the surface VISIBLE, and each run clears videoFirstFrame. The fixed
     * surface for the given type must already be set.
     */
    private void showVideoWhenNormalWay(final int type) {
        //已显示时不重复回调
        if (type == 1 && teacherFrameSurface.getVisibility() == View.VISIBLE) {
            return;
        }
        if (type == 2 && studentFrameSurface.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoFirstFrame.clear();
                    if (videoCallback != null) {
                        videoCallback.showvideo(type);
                    }
                }
            });
        }

    }

    @Override
    public void destroyVideoPlayer(int handle) {
        String uid = null;
        // In bind mode the surface is fetched and hidden before it is removed and its renderer
        // released for good. An unknown handle passes null to hideBindVideo.
        if (isUsedVideoViewBind()) {
            videoFirstFrame.clear();
            if (videoRenderViewBind != null) {
                GLFrameSurface bound;
                synchronized (allVideoGLSurfaceViews) {
                    bound = allVideoGLSurfaceViews.get(handle);
                }
                videoRenderViewBind.hideBindVideo(bound);
            }
            if (allVideoGLSurfaceViews != null) {
                GLFrameSurface removed;
                synchronized (allVideoGLSurfaceViews) {
                    removed = allVideoGLSurfaceViews.remove(handle);
                }
                if (removed != null) {
                    removed.getOpenGLRender().releaseFinal();
                }
            }
        } else {
            videoFirstFrame.clear();
            // In normal mode the uid entry holding this handle is removed and the fixed renderer
            // gets release(), not releaseFinal(), so the same surface can render the next video of
            // that role.
            if (teacherVideoMap != null && teacherVideoMap.containsValue(handle)) {
                Set<String> key = teacherVideoMap.keySet();
                Iterator<String> it = key.iterator();
                while (it.hasNext()) {
                    uid = it.next();
                    // get returns an Integer that is unboxed here, so the comparison is by value.
                    if (teacherVideoMap.get(uid) == handle) {
                        it.remove();
                        break;
                    }
                }
                if (renderer_teacher != null) {
                    renderer_teacher.release();
                }

            }
            if (studentVideoMap != null && studentVideoMap.containsValue(handle)) {
                Set<String> key = studentVideoMap.keySet();
                Iterator<String> it = key.iterator();
                while (it.hasNext()) {
                    uid = it.next();
                    if (studentVideoMap.get(uid) == handle) {
                        it.remove();
                        break;
                    }
                }
                if (renderer_student != null) {
                    renderer_student.release();
                }

            }
        }
        getLogInfo("normal", "destroyVideoPlayer", "handle:" + handle);
        LogUtils.d(logType, "destroyVideoPlayer : " + handle);
    }

    @Override
    public void initPPT(String uuid, int slideCount, int pageID) {
        if (mHandler != null) {
            mHandler.sendMessage2Main(4, slideCount, pageID, uuid);
            getLogInfo("normal", "initPPT", "uuid:" + uuid, "slideCount:" + slideCount, "pageID:" + pageID);
        }
    }

    @Override
    public void drawLine(HashMap<String, String> map) {
        if (mHandler != null && map != null) {
            // Works on a copy so that removing LINECOLOR does not change the caller's map.
            map = (HashMap<String, String>) map.clone();
            int color = Color.RED;
            if (map.containsKey("LINECOLOR")) {
                String linecolor = map.get("LINECOLOR");
                // The color is written without '#' and may carry a 0x prefix; for example
                // "0xFF0000" becomes "#FF0000". Color.parseColor throws for text it cannot parse.
                // Without the key the line is red.
                color = Color.parseColor("#" + linecolor.replace("0x", ""));
                map.remove("LINECOLOR");
            }
            ArrayList<DrawPointBean> obj = CommonUtils.getDrawPoints(map);
            // The parsed color travels in arg1 of message 5, and the remaining entries become the
            // point list in obj.
            mHandler.sendMessage2Main(5, color, 0, obj);
        }
    }

    @Override
    public void presentationClean() {
        if (mHandler != null) {
            mHandler.sendMessage2Main(7, 0, 0, null);
        }
    }

    @Override
    public void pptSlideChange(int pageID) {
        if (mHandler != null) {
            mHandler.sendMessage2Main(6, pageID, 0, null);
            getLogInfo("normal", "pptSlideChange", "pageID:" + pageID);
        }
    }

    @Override
    public void drawText(DrawTextBean textBean) {
        if (mHandler != null) {
            mHandler.sendMessage2Main(8, 0, 0, textBean);
        }
    }

    @Override
    public void presentationSlideScroll(double pagePos) {
        // pagePos is boxed to a Double in obj, and case 32 of handleMessage unboxes it.
        if (mHandler != null)
            mHandler.sendMessage2Main(32, 0, 0, pagePos);
    }

    public void clear() {
        audioHandler = 0;
    }

    protected void release() {
        // Media is released first while mHandler still exists. mHandler is then emptied and set to
        // null, which turns every callback that checks mHandler into a no-op. The background
        // thread is stopped last.
        releaseMedia();
        if (chatModule != null) {
            chatModule.clear();
        }
        DBYSDK.tempLineInfo.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.destory();
            mHandler = null;
        }
        setPlayerViewListener(null);
        if (mPlayerViewListener != null) {
            mPlayerViewListener = null;
        }
        clearrcyThread();
        AvDownAnalysis.getInstance().release();
    }

    /**
     * 释放视频、音频资源
     */
    protected void releaseMedia() {
        // The shared audio player is stopped. The fixed renderers are finalised and set to null,
        // so the dealVideo methods return early afterwards.
        if (ap != null) {
            ap.stopPlayer();
        }
        teacherVideoMap.clear();
        studentVideoMap.clear();

        if (renderer_teacher != null) {
            renderer_teacher.releaseFinal();
            renderer_teacher = null;
        }
        if (renderer_student != null) {
            renderer_student.releaseFinal();
            renderer_student = null;
        }
        if (renderer_local_video != null) {
            renderer_local_video.releaseFinal();
            renderer_local_video = null;
        }
        if(allVideoGLSurfaceViews != null){
            synchronized (allVideoGLSurfaceViews) {
                // Bound surfaces get releaseFinal while the map lock is held.
                for(GLFrameSurface surface : allVideoGLSurfaceViews.values()){
                    surface.getOpenGLRender().releaseFinal();
                }
            }
        }

    }

    @Override
    public void pushLocalVideoDatabuffer(int handle, ByteBuffer buffer_y, ByteBuffer buffer_u, ByteBuffer buffer_v, int stride, int width, int height) {
        // handle and stride are not used; only the planes and size reach the local renderer.
        dealLocalCameraVideo(buffer_y, buffer_u, buffer_v, width, height, null);
    }

    @Override
    public String initVideoRecord() {
        // userId stays null until initAnalysisCollectUtils copies it from the SDK.
        return userId;
    }

    @Override
    public void destoryVideoRecord() {

    }

    @Override
    public String initRecordPcm() {
        return "";
    }

    @Override
    public void destroyRecordPcm() {

    }

    @Override
    public void pushVideoDatabuffer(int handle, ByteBuffer byteBufferY, ByteBuffer byteBufferU, ByteBuffer byteBufferV, int stride, int width, int height) {
        // Frames are dropped unless both flags are true. isSupportOpengles20 starts false and is
        // never set in this class.
        if (isSupportOpengles20) {
            if (isUseOpengl) {
                // In bind mode every frame is reported as type 1 and no first-frame callback is
                // made. In normal mode the handle's map picks teacher or student, and only teacher
                // frames send playback timing.
                if (isUsedVideoViewBind()) {//动态绑定,默认回调都是主讲
                    showVideo(1, handle);
                    if (!isLive) {//回放音视频同步时间统计
                        AvDownAnalysis.getInstance().sendMediaTime(false, pathPreURL, handle);
                    }
                    dealDynamicVideoRender(byteBufferY, byteBufferU, byteBufferV, width, height, handle);
                } else {
                    //老师或学生视频
                    if (teacherVideoMap.containsValue(handle)) {
                        showVideo(1, handle);
                        if (!isLive) {//回放音视频同步时间统计
                            AvDownAnalysis.getInstance().sendMediaTime(false, pathPreURL, handle);
                        }
                        dealVideoTeacher(byteBufferY, byteBufferU, byteBufferV, width, height);
                        dealReceiveVideoFirstFrame(1, handle);
                    } else if (studentVideoMap.containsValue(handle)) {
                        showVideo(2, handle);
                        dealVideoStudent(byteBufferY, byteBufferU, byteBufferV, width, height);
                        dealReceiveVideoFirstFrame(2, handle);
                    }
                }
                // Records the arrival time even for handles that matched no surface.
                videoHandleUpdatesMap.put(handle, System.currentTimeMillis());
            }
        }
    }

    public void setFirstVideoFrameCallback(FirstVideoFrameCallback c) {
        firstVideoFrameCallback = c;
    }

    //首屏数据回调
    private void dealReceiveVideoFirstFrame(int type, int handle) {
        // The first frame after a clear finds no marker, stores "exist" and fires the callback;
        // later frames for the same handle find the marker and do nothing.
        String tmp = videoFirstFrame.get(handle);
        if (TextUtils.isEmpty(tmp)) { // 首次接收数据，回调
            videoFirstFrame.put(handle, "exist");
            if (firstVideoFrameCallback != null) {
                firstVideoFrameCallback.receiveVideoFirstFrame(type, handle);
            }
        }
    }

    @Override
    @Deprecated
    public void pushVideoDatabuffer(int handle, ByteBuffer bytebuffer, int width, int height, int videoflag) {
        // Packed-buffer variant. It skips the GL-support checks, the playback timing and the
        // first-frame callback, and ignores videoflag.
        if (isUsedVideoViewBind()) {//动态绑定,默认回调都是主讲
            showVideo(1, handle);
            dealDynamicVideoRender(bytebuffer, width, height, handle);
        } else {
            if (teacherVideoMap.containsValue(handle)) {
                showVideo(1, handle);
                dealVideoTeacher(bytebuffer, width, height);
            } else if (studentVideoMap.containsValue(handle)) {
                showVideo(2, handle);
                dealVideoStudent(bytebuffer, width, height);
            }
        }
        videoHandleUpdatesMap.put(handle, System.currentTimeMillis());
    }

    @Override
    public void startTimestampCallBack(long startTimestamp) {
    }

    @Override
    public void playEndCallBack() {
    }

    @Override
    public void durationCallBack(long duration) {
    }

    @Override
    public void totalTimeCallBack(long totalTime) {

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Codes come from sendMessage2Main calls in this class: 9 status, 17 kick-off, 64 raw
        // chat, 4 PPT init, 5 line, 6 slide change, 7 clean, 32 scroll, 8 text. 150 runs the
        // connect-success path and reports status 150 with arg1.
        switch (msg.what) {
            case 9:
                disposeStatucode(msg.arg1);
                break;
            case 150:
                startDBYSuccess();
                mBaseCallback.connected();
                mBaseCallback.statusCode(150, msg.arg1 + "");
                break;
            case 17:
                if (mBaseCallback != null)
                    mBaseCallback.kickoff();
                break;
            case 64:
                if (mBaseCallback != null) {
                    mBaseCallback.handleContent((ArrayList) msg.obj);
                }
                break;
            case 4:
                // initPPT puts slideCount in arg1, pageID in arg2 and the uuid in obj. For
                // initPPT("u", 12, 3) this gives refreshPPT("u", 3, true) and pptMessage(3, 12).
                // The stored uuid is reused by later slide changes.
                mUuid = (String) msg.obj;
                LogUtils.d(logType, "mUuid:" + mUuid);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationClean();
                    mPlayerViewListener.refreshPPT((String) msg.obj, msg.arg2, true);
                }
                if (mBaseCallback != null) {
                    mBaseCallback.pptMessage(msg.arg2, msg.arg1);
                }
                break;
            case 5:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationDrawLine((ArrayList<DrawPointBean>) msg.obj, msg.arg1);
                }
                break;
            case 6:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationClean();
                    // Slide changes reuse the uuid from the last PPT init and pass false where
                    // init passes true.
                    mPlayerViewListener.refreshPPT(mUuid, msg.arg1, false);
                }
                break;
            case 7:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationClean();
                }
                break;
            case 32:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.pptScroll((Double) msg.obj);
                }
                break;
            case 8:
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.presentationDrawText((DrawTextBean) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    //记录上报自动轮询的每条日志接口
    protected synchronized void getLogInfo(String logtype, String methodname, String... args) {
        // Synchronized because callers run on SDK threads and the UI thread. When there are no
        // args, argv is left unset.
        MessageBean messageBean = new MessageBean();
        messageBean.setLogType(logtype);
        messageBean.setMethodName(methodname);
        if (args != null && args.length > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0, length = args.length; i < length; i++) {
                list.add(i, args[i]);
            }
            messageBean.setArgv(list);
        }
        if (logMessageBeanList != null) {
            logMessageBeanList.add(messageBean);
        }
    }

    protected void initAnalysisCollectUtils() {
        // The ids are read from the SDK on every call, but the builder runs only once, so a later
        // connect keeps the first course start time and ids in the collector.
        mApiId = sdk.getApiUid();
        roomId = sdk.getRoomId();
        userId = sdk.getUid();

        if (mAnalysisCollectUtils == null) {
            mAnalysisCollectUtils = new AnalysisCollectUtils.Builder()
                    .setCourseStartTime(System.currentTimeMillis())
                    .setSysId(userId)
                    .setRoomId(roomId)
                    .setRole(role)
                    .setLive(isLive)
                    .setCourseType(isOne2More ? "1vn" : "1v1")
                    .setApiId(mApiId).build();
        }
        initAnysis();
    }

    protected void initAnysis() {
        // Shares the one collector with the image loader and the download analysis.
        ImageLoader.getinstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
        AvDownAnalysis.getInstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
    }

    private void startDBYSuccess() {
        // Called on each successful connect. It ends the reconnect state, so a later code 100 is
        // not reported as a reconnect, and starts the collector again.
        isreconnect = false;
        if (sdk != null) {
            initAnalysisCollectUtils();
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.start();
            }
        }
    }

    protected void disposeStatucode(int code) {
        Log.e("livecode", code + "");
        // Without a BaseCallback no code is handled, including the reconnect codes that only use
        // reconnectcb.
        if (mBaseCallback == null) return;
        switch (code) {
            case 0:
                startDBYSuccess();
                mBaseCallback.connected();
                LogUtils.d(logType, "connect success roomId :" + roomId + ",userId :" + userId);
                break;
            case -1:
                mBaseCallback.connectFail("连接超时");
                LogUtils.d(logType, "connectFail 连接超时");
                break;
            case 302:
            case 900:
            case 901:
            case 902:
            case 903:
            case 10000:
                mBaseCallback.connectFail("获取课程信息失败(code=" + code + ")");
                LogUtils.d(logType, "AUTHN " + code);
                break;
            case 10001:
                mBaseCallback.connectFail("课程未开始");
                LogUtils.d(logType, "课程未开始");
                break;
            case 10003:
                mBaseCallback.connectFail("课程已结束");
                LogUtils.d(logType, "课程已结束");
                break;
            case 200000:
                // Codes 200000, 101 and 102 mark a reconnect. For example, 102 then 100 calls
                // reconnecting and then reconnectedSuccess, while 0 then 100 calls neither.
                isreconnect = true;
                if (reconnectcb != null) reconnectcb.netIsPoor();
                LogUtils.d(logType, "NET_ERROR ");
                break;
            case 200001:
                if (reconnectcb != null) {
                    reconnectcb.netIsFine();
                }
                LogUtils.d(logType, "NET_OK ");
                break;
            case 101:
                isreconnect = true;
                if (reconnectcb != null) reconnectcb.reconnectError();
                LogUtils.d(logType, "AUDIO_CONNECT_ERRs ");
                break;
            case 102:
                isreconnect = true;
                if (reconnectcb != null) {
                    reconnectcb.reconnecting();
                }
                LogUtils.d(logType, "AUDIO_RECONNECT ");
                break;
            case 100:
                if (reconnectcb != null && isreconnect) {
                    reconnectcb.reconnectedSuccess();
                }
                LogUtils.d(logType, "AUDIO_CONNECT_OK ");
                break;
            case 12:
                mBaseCallback.handleClearChat();
                mPlayerViewListener.presentationClean();//清除画布
                LogUtils.d(logType, "APPS_RECONNECT ");
                break;
            case 13://没有收到online消息
                mBaseCallback.statusCode(code, "");
                LogUtils.d(logType, "APPS_NO_CLIENTONLINE 没有收到online消息");
                break;
            case 14:
                break;
            case 104://音视频读不到数据
            case 204:
                mBaseCallback.statusCode(code, "音视频链接超时");
                LogUtils.d(logType, "音视频读包超时code ：" + code);
                break;
            case 15://网络比较慢
                mBaseCallback.statusCode(code, "net work is very bad");
                break;
            case 300013:
                mBaseCallback.statusCode(code, "URL协议与设置的协议不符,不能成功进入教室！");
                break;
            default:
                mBaseCallback.statusCode(code, "");
                LogUtils.d(logType, "disposeStatucode " + code);
                break;
        }
    }

    /**
     * Only type 1 and type 2 are handled. The visibility change is posted to mHandler and only
     * when the view is not already visible; the Runnable checks the field for null again when it
     * runs.
     */
    protected void initRender(int type) {
        if (type == 1) {
            if (teacherFrameSurface != null && teacherFrameSurface.getVisibility() != View.VISIBLE) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (teacherFrameSurface != null) {
                            teacherFrameSurface.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else if (type == 2) {
            if (studentFrameSurface != null && studentFrameSurface.getVisibility() != View.VISIBLE) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (studentFrameSurface != null) {
                            studentFrameSurface.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }
    }


    /**
     * 通过URL的GET请求获取认证信息
     */
    public void getAuthInfoByURl(String uuid) {

        // The argument is used as the request URL. The result arrives asynchronously and replaces
        // mAuthinfoBase; on failure the previous value stays.
        OkhttpUtils.getInstance().get(uuid, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                mAuthinfoBase = JsonUtils.GsonToBean(response.toString(), AuthinfoBase.class);
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * 通过API_AUTHINFO接口的表单post请求获取认证信息
     */
    public void getAuthInfoByCode(String uid, String code) {
        // Uses the built-in constant unless API_AUTHINFO is configured, in which case its first
        // entry wins; a configured list must not be empty.
        String url = Constants.AUTHINFOBASEURL;
        if (Constants.GlobalConfigure.comon != null) {
            if (Constants.GlobalConfigure.comon.API_AUTHINFO != null) {
                url = Constants.GlobalConfigure.comon.API_AUTHINFO.get(0).url;
            }
        }
        OkhttpUtils.getInstance().post(url, AuthInfoUtils.getCodeFormBody(uid, code), new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                mAuthinfoBase = JsonUtils.GsonToBean(response.toString(), AuthinfoBase.class);
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    protected boolean checkURLLegality(String url) {
        // Any occurrence of "https" in the URL counts. The result is true only when this matches
        // the https setting; an https URL with the setting off returns false.
        boolean urlHTTPS = url.contains("https");
        boolean httpsProtocol = DBYHelper.getInstance().isUseHttpsProtocol();
        boolean legality = (urlHTTPS && httpsProtocol || (!urlHTTPS && !httpsProtocol));
        return legality;
    }


    public ChatModule getChatModule() {
        return chatModule;
    }

    protected void initThreadHandle() {
        // Runs inside the BasePlayer constructor, so an override of getAsycallback executes before
        // the subclass's own field initialisers.
        mAsyThread = new HandlerThread("javacallcpp");
        mAsyThread.start();
        mAsyCalback = getAsycallback();
        mChildHandler = new Handler(mAsyThread.getLooper(), mAsyCalback);
    }

    //清除消息队列中所有事件
    protected void clearEventsInQ() {
        // Drops pending work and replaces the handler on the same looper and callback, so later
        // sends go to a fresh handler.
        mChildHandler.removeCallbacksAndMessages(null);
        mChildHandler = new Handler(mAsyThread.getLooper(), mAsyCalback);
    }

    protected BaseAsyCalback getAsycallback() {
        return new BaseAsyCalback();
    }

    private void clearrcyThread() {
        if (mAsyCalback != null) {
            mAsyCalback = null;
        }
        if (mAsyThread != null) {
            // quitSafely, available from API 18, still delivers messages already due; quit
            // discards everything pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mAsyThread.quitSafely();
            } else {
                mAsyThread.quit();
            }
            mAsyThread = null;
        }
        if (mChildHandler != null) {
            mChildHandler.removeCallbacksAndMessages(null);
            // With the handler set to null, both send helpers below become no-ops after release.
            mChildHandler = null;
        }
    }

    /**
     * Uses a pooled Message and does nothing once the handler has been cleared.
     */
    protected void sendAsyThreadMessage(int what, int arg1, int arg2, Object obj) {

        if (mChildHandler != null) {
            Message message = Message.obtain();//获得一个消息对象
            message.what = what;//设置消息的编号
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            mChildHandler.sendMessage(message);//发送异步消息
        }
    }

    protected void sendAsyThreadMessageDelay(int what, int arg1, int arg2, Object obj, int time) {
        if (mChildHandler != null) {
            Message message = Message.obtain();//获得一个消息对象
            message.what = what;//设置消息的编号

            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            // time is the delay in milliseconds before the background handler receives the
            // message.
            mChildHandler.sendMessageDelayed(message, time);//发送异步消息
        }
    }

    /**
     * Returning true marks each message as handled. Subclasses supply their own callback through
     * getAsycallback.
     */
    public class BaseAsyCalback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            return true;
        }
    }


}
