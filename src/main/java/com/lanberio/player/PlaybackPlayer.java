/*
 * Runs an online playback session for one room on two threads. A caller first picks an
 * initPlayInfo variant, which builds a PlaybackBean, and then calls startPlayback. startPlayback
 * posts 4096 to the background AsyCalback, which downloads a file from the current PLAYBACK_URL
 * route, caches it per room under the external cache dir and starts the sdk through realStart. Sdk
 * callbacks and start results go back through sendMessage2Main to handleMessage on the main
 * handler, where disposeStatucode turns status codes into PlaybackMessageCallback events. Seek
 * bars use a 0..500 scale mapped onto totalTime. Flags such as playstart, playing, isseetstart and
 * currentTime are shared by both threads.
 */
package com.lanberio.player;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.bean.PlaybackBean;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.common.DBYHelper;
import com.lanberio.module.QuickClickControl;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.FileUtil;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PreferencesUtils;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.log.LogUtils;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.PlaybackPlayerView;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class PlaybackPlayer extends BasePlayer implements SeekBar.OnSeekBarChangeListener {

    // 回放
    private PlaybackPlayerView mPlaybackPlayerView;
    /**
     * Both are filled from the sdk only when disposeStatucode receives the success code 0.
     */
    private long mBeginTime, mEndTime;
    private PlaybackMessageCallback cb;
    private PlaybackBean playbackBean;
    private String path;
    /**
     * Starts at 1 rather than 0 so that the progress divisions in durationCallBack and setProgress
     * never divide by zero before totalTimeCallBack has arrived.
     */
    private long totalTime = 1;
    /**
     * Set true on status 0 and in recovery, and false in pause and release; disposeStatucode drops
     * the buffering codes 100010 and 100011 while it is false.
     */
    public boolean playing = false;// 是否正在播放

    // 媒体加载失败次数
    int failcount = 0;

    // 下载
    private File downLoadFileDir;
    /**
     * Built lazily on the first download; downLoadFileDir is the temporary folder that each
     * download is written into before it is copied into the per-room cache.
     */
    private String downPath;

    /**
     * Stored by startTimestampCallBack; this class does not read it anywhere else.
     */
    private long realCourseStartTime;
    /**
     * True only after disposeStatucode sees code 0 and false again after a finish, a reStart or a
     * new startPlayback. seekTo, onProgressChanged and reStart all branch on it.
     */
    private boolean playstart = false;

    /**
     * Last reported playback position, in the same unit as totalTime. realStart passes it to the
     * sdk as the start position, so a restart resumes where playback was; it is reset to 0 when
     * playback finishes.
     */
    private long currentTime = 0;
    /**
     * Kept within 1..2 by setSpeedPlay and applied on the background thread through message 4368.
     */
    private float speed = 1;
    /**
     * Set when the total-time message 290 is handled; until then setProgress returns without
     * seeking.
     */
    private boolean isrelleyOk = false;
    /**
     * True while the user drags a seek bar; durationCallBack drops sdk progress during the drag so
     * the bar does not jump back under the finger.
     */
    private boolean isseetstart = false;

    // 开始拖动进度条时的时间
    private long mStartSeekTime;

    /**
     * 是否正在拖动进度条
     */
    public boolean isseeking() {
        return isseetstart;
    }


    // 是否已经执行过停止
    private boolean isdostop;
    /**
     * Index of the route that automatic failover reached. It is volatile because the download
     * callback increments it and the main handler reads it in case 311.
     */
    private volatile int internal_play_rounte_index = 0;  // 当前自动切换到的线路下标
    /**
     * True while a download is in flight, from startLocalDownLoad until either of its callbacks
     * runs; a manual changePlaybackURL is ignored during that time.
     */
    private volatile boolean startedChangeURL = false;
    /**
     * Result of PlaybackBean.checkParam. A value of -1 stops startPlayback with status 300000, and
     * 1 makes realStart use the URL-based sdk start.
     */
    int checkResult;


    /**
     * The view must not be null. It is linked to this player in both directions before init runs,
     * and OpenGL ES 2.0 support is detected once here.
     */
    public PlaybackPlayer(Context context, PlaybackPlayerView mPlaybackPlayerView) throws Exception {
        super(context);
        setLogType("TYPE_ONLineLive_PLAY : ");
        if (mPlaybackPlayerView == null) {
            throw new RuntimeException("PlaybackPlayerView不能为null");
        }
        this.mPlaybackPlayerView = mPlaybackPlayerView;
        this.mPlaybackPlayerView.setPlayer(this);
        setPlayerViewListener(mPlaybackPlayerView);
        init(context);
        isSupportOpengles20 = CommonUtils.detectOpenGLES20(context);
        LogUtils.d(logType, "isSupportOpengles20 : " + isSupportOpengles20);
    }

    /**
     * OpenAuth鉴权
     *
     * @param pid    合作商户ID
     * @param appKey 用户Key
     */
    public void authInit(String pid, String appKey) {
        sdk.initPartnerIdAndAppKey(pid, appKey);
        LogUtils.d(logType, "pid : " + pid + ",appkey : " + appKey);
    }

    /**
     * 在线回放信息设置
     *
     * @param juid      用户ID
     * @param jnickname 昵称
     * @param roomId    roomId直播间号码
     * @param playMod   播放模式
     * @param jrole     进房间角色 【1老师2为学生】
     * @param timeOut   请求超时时长
     */
    public void initPlayInfo(String juid, String jnickname, String roomId, int playMod, int jrole, int timeOut, PlaybackMessageCallback cb) {
        this.cb = cb;

        // The room path is the route prefix held in pathPreURL, then the room id, then a trailing
        // separator; realStart passes it to the sdk as the download location.
        path = pathPreURL + roomId + File.separator;

        this.roomId = roomId;
        playbackBean = new PlaybackBean(juid, jnickname, roomId, path, playMod, jrole, timeOut);
        setBasecallback(cb);

        LogUtils.d(logType, "juid : " + juid + ",jnickname : " + jnickname + ",jroomId :" + roomId + ",playMod：" + playMod + ",path:" + path);
    }

    /**
     * 在线回放信息设置
     *
     * @param code      回放CODE
     * @param jnickname 昵称
     * @param roomId    roomId直播间号码
     * @param playMod   播放模式
     * @param jrole     进房间角色 【1老师2为学生】
     * @param timeOut   请求超时时长
     * @param cb        回调接口
     */
    public void initPlayInfoByCode(String code, String jnickname, String roomId, int playMod, int jrole, int timeOut,
                                   PlaybackMessageCallback cb) {
        this.cb = cb;

        path = pathPreURL + roomId + File.separator;

        playbackBean = new PlaybackBean("", jnickname, roomId, path, playMod, jrole, timeOut);
        // A non-empty code makes realStart take the startDBYPBBYCode branch, whatever checkResult
        // is.
        playbackBean.code = code;

        setBasecallback(cb);
        LogUtils.d(logType, "code : " + code + ",jnickname : " + jnickname + ",jroomId :" + roomId + ",playMod：" + playMod + ",path:" + path);
    }

    /**
     * 切换播放源(主用:备用1：备用2)
     */
    public int changePlaybackURL(int index) {
        // A call that QuickClickControl throttles returns -1; a call ignored because a download is
        // in flight returns 0.
        if (QuickClickControl.isForbiddenTrigerSDK()) {
            return -1;
        }

        // 正在切换线路时不处理
        if (startedChangeURL) {
            return 0;
        }

        // A manual switch resets the failover counter, so a later download failure moves on from
        // route 0. With three routes, picking route 2 and then failing to download switches to
        // route 1, because the failed attempt increments the counter from 0.
        internal_play_rounte_index = 0;
        if (cb != null) {
            cb.loadStart();
        }
        interChangePlaybackURL(index);
        return 0;
    }

    /**
     * 内部切换线路
     *
     * @param index
     */
    private void interChangePlaybackURL(int index) {
        // changeURL has to run first so that the new path is already in playbackBean when reStart
        // downloads again.
        changeURL(index);
        reStart();
    }

    /**
     * 获取可以切换的线路数
     *
     * @return
     */
    public int getCanChangeUrlCounts() {
        if (Constants.GlobalConfigure.comon != null && Constants.GlobalConfigure.comon.PLAYBACK_URL != null) {
            return Constants.GlobalConfigure.comon.PLAYBACK_URL.size();
        }

        return 0;
    }

    private void reStart() {
        // Once playback has started, the sdk is paused and message 4357 stops it and downloads
        // again. Otherwise startPlayback repeats its network and parameter checks.
        if (playstart) {
            playstart = false;
            // 停止播放
            pause();
            // 停止后重新开始回放
            sendAsyThreadMessage(4357, 0, 0, null);
        } else {
            startPlayback();
        }
    }

    /**
     * 切换play底层path
     */
    private void changeURL(int index) {
        // An index outside PLAYBACK_URL only logs, so reStart then retries with the route that was
        // already set.
        if (Constants.GlobalConfigure.comon != null && Constants.GlobalConfigure.comon.PLAYBACK_URL != null
                && Constants.GlobalConfigure.comon.PLAYBACK_URL.size() > index) {
            pathPreURL = Constants.GlobalConfigure.comon.PLAYBACK_URL.get(index).url;
            // Here a separator is placed between the route URL and the room id, unlike the path
            // built in the initPlayInfo methods.
            playbackBean.path = pathPreURL + File.separator + playbackBean.jroomId + File.separator;
            LogUtils.d(logType, "currenturl : " + playbackBean.path);
        } else {
            LogUtils.d(logType, "change route null!");
        }
    }

    /**
     * 在线回放信息设置
     *
     * @param jurl    URL回放地址
     * @param roomId  roomId直播间号码
     * @param playMod 播放模式
     * @param timeOut 请求超时时长
     */
    public void initPlayInfo(String jurl, String roomId, int playMod, int timeOut, PlaybackMessageCallback cb) {
        this.cb = cb;

        path = pathPreURL + roomId + File.separator;
        // This variant has no user id or nickname; the sdk is started from jurl, which checkParam
        // is expected to report as 1.
        playbackBean = new PlaybackBean(jurl, path, playMod, timeOut, roomId);
        setBasecallback(cb);

        LogUtils.d(logType, "jurl : " + jurl + ",jroomId : " + roomId + ",playMod :" + playMod);
    }

    /**
     * 设置视频显示的view
     *
     * @param doubleVideo  双视频view
     * @param singleVideo  单视频
     */
    public void setVideoView(JYVideoView doubleVideo, JYVideoView singleVideo) {
        mPlaybackPlayerView.setVideoView(doubleVideo, singleVideo);
    }

    /**
     * 设置视频进度播放
     *
     * @param time 回放的时间
     */
    public void setProgress(String time) throws Exception {
        // 进度未回调
        if (!isrelleyOk) {
            return;
        }
        long realGo = CommonUtils.stringTime2long(time);

        // realGo is compared directly with totalTime, so both are treated as the same unit.
        if (realGo < 0 || realGo > totalTime) {
            throw new Exception("你传入的时间超出了播放时间");
        }

        // Maps the time onto the 0..500 bar. With totalTime 3600 and realGo 900 this gives
        // 500*900/3600 = 125. The long division truncates before the cast, so for realGo 1 the
        // value 500/3600 becomes 0.
        int progress = (int) ((double) (500L * realGo * 1000 / 1000 / totalTime) + 0.5);
        mPlaybackPlayerView.setSeekProgress(progress);
        // seekTo still does nothing until playstart is true, although the bar has already moved.
        seekTo((int) realGo);
    }

    public float setSpeedPlay(float speed) {
        if (QuickClickControl.isForbiddenTrigerSDK()) {
            return -1;
        }

        // Clamps the speed: 0.5 becomes 1, 3 becomes 2 and 1.5 is kept. The clamped value is
        // returned at once, while the sdk call happens later on the background thread.
        if (speed < 1) {
            this.speed = 1;
        } else if (speed > 2) {
            this.speed = 2;
        } else {
            this.speed = speed;
        }
        sendAsyThreadMessage(4368, 0, 0, null);
        return this.speed;
    }


    /**
     * 设置进度条
     *
     * @param bar 进度条
     */
    public void setSeekBar(SeekBar bar) {
        if (bar == null) {
            throw new RuntimeException("SeekBar不能为空");
        }
        mPlaybackPlayerView.setOutSeekbar(bar);
    }

    /**
     * 设置横屏模式下的进度条
     *
     * @param bar 进度条
     */
    public void setLanSeekBar(SeekBar bar) {
        if (bar == null) {
            throw new RuntimeException("SeekBar不能为空");
        }
        mPlaybackPlayerView.setLanSeekBar(bar);
    }


    protected void init(Context context) {
        super.init();

        // This logs with a fixed tag instead of logType.
        LogUtils.e("playbackcode", "init : new sdk");

        // 在线回放需要设置成false
        isLive = false;
    }

    /**
     * 停止视频播放
     */
    public int stopPlayback() {
        // 防止重复快速调用
        if (QuickClickControl.isForbiddenTrigerSDK()) {
            return -1;
        }

        // 关闭下载任务
        OkhttpUtils.getInstance().closeDownLoadTask();

        // Passing true makes the background stop clear the queued events and post 400 with the
        // stop result, which reaches the caller as statusCode 300011.
        sendAsyThreadMessage(4386, 0, 0, true);

        // Marks the sdk as stopped so that release does not call stopDBYPB a second time.
        isdostop = true;
        return 0;
    }

    /**
     * 开始回放
     */
    public void startPlayback() {
        // The network check returns early only when there is a callback to tell; with cb null, the
        // start goes ahead.
        if (!ConnectUtils.CheckNetWork(mContext) && cb != null) {
            cb.networkNotConnected();
            return;
        }

        if (playbackBean == null) {
            if (cb != null) {
                cb.statusCode(300007, "");
            }
            return;
        }

        checkResult = playbackBean.checkParam();
        if (checkResult == -1) {
            if (cb != null) {
                cb.statusCode(300000, "");
            }
            return;
        }
        // Cleared so that seeks and drag previews are ignored until the new session reports code
        // 0.
        playstart = false;
        if (cb != null) {
            cb.loadStart();
        }
        // The download and the sdk start both run on the background handler through case 4096.
        sendAsyThreadMessage(4096, 0, 0, null);
    }

    private void startLocalDownLoad() {
        // Both the success and the failure callback clear this flag, so changePlaybackURL is
        // blocked for exactly as long as the request is open.
        startedChangeURL = true;
        if (TextUtils.isEmpty(downPath)) {
            downPath = mContext.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT;
            downLoadFileDir = new File(downPath);
        }

        if (!downLoadFileDir.exists()) {
            downLoadFileDir.mkdirs();// 创建文件夹
        }

        // The request URL is the room path followed by ONLINE_PLAY_BACK_LAST_NAME, and the cached
        // copy keeps that same file name.
        StringBuffer sb = new StringBuffer();
        sb.append(playbackBean.path);
        sb.append(Constants.ONLINE_PLAY_BACK_LAST_NAME);
        OkhttpUtils.getInstance().getSyn(sb.toString(), new OkhttpUtils.ResultCallback<Object>() {

            @Override
            public void onSuccess(Object response) {
                startedChangeURL = false;
                if (response instanceof Response) {
                    Response responsee = (Response) response;

                    // 保存到临时目录
                    FileUtil.wiriteFile(new File(downLoadFileDir, Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT), responsee);
                    // 判断最终的目录是否存在
                    File parentFile = new File(mContext.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE);
                    if (!parentFile.exists()) {
                        if (!parentFile.mkdirs()) {
                            LogUtils.d(logType, "down load completed create real private store false");
                            return;
                        }
                    }

                    // 是否需要替换
                    String responeTag = FileUtil.getTag(responsee);// 服务器ID
                    String shareStoreTag = PreferencesUtils.getString(mContext, playbackBean.jroomId, "-1");// 本地ID
                    String pathTagStore = mContext.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE + playbackBean.jroomId;
                    String realPlaylocalPath = pathTagStore + File.separator + Constants.ONLINE_PLAY_BACK_LAST_NAME;
                    File pathTagStoreFile = new File(pathTagStore);
                    if (!pathTagStoreFile.exists()) {
                        pathTagStoreFile.mkdir();
                    }
                    // An empty or unreadable room folder forces a fresh copy even when the tags
                    // match, which covers a cache that was deleted after a download.
                    boolean isempty = true;
                    if (pathTagStoreFile.listFiles() == null || pathTagStoreFile.listFiles().length <= 0) {
                        isempty = true;
                    } else {
                        isempty = false;
                    }

                    // 1、tag比较 
                    // 2、检测到已经下载了的但是文件已经被删掉的现象
                    if (!shareStoreTag.equals(responeTag) || isempty) {
                        // 复制到最终目录
                        if (downLoadFileDir != null && downLoadFileDir.listFiles() != null && downLoadFileDir.listFiles().length > 0) {
                            // Takes the first entry listed in the temporary folder as the
                            // downloaded file.
                            File sourcefile = downLoadFileDir.listFiles()[0];
                            File sourcefileDto = new File(realPlaylocalPath);
                            try {
                                FileUtil.fileCopy(sourcefile, sourcefileDto);
                                PreferencesUtils.putString(mContext, playbackBean.jroomId, responeTag);
                                sourcefile.delete();
                                downLoadFileDir.delete();
                            } catch (IOException e) {
                                // 复制失败需要删除目录
                                downLoadFileDir.delete();
                                e.printStackTrace();
                                LogUtils.d(logType, " down load complete copy failed " + e.toString());
                            }

                            // This is reached even when the copy failed, so the sdk is then
                            // pointed at whatever already sits at realPlaylocalPath. Nothing
                            // starts if the temporary folder turned out to be empty.
                            realStart(realPlaylocalPath);
                        }
                    } else {
                        // 删除，然后直接播放之前的下到的
                        if (downLoadFileDir != null && downLoadFileDir.listFiles() != null && downLoadFileDir.listFiles().length > 0) {
                            downLoadFileDir.listFiles()[0].delete();
                            downLoadFileDir.delete();
                        }
                        realStart(realPlaylocalPath);
                    }

                }

            }

            @Override
            public void onFail(Exception e) {
                startedChangeURL = false;
                // The pre-increment tries the next route. With three routes, failures at routes 0,
                // 1 and 2 move on to 1 and 2, and then index 3 fails the check: the counter is
                // reset and 280/100001 reaches the caller as statusCode 100001.
                if (canChangeURL((++internal_play_rounte_index))) {  //自动切到下一个路线
                    LogUtils.d(logType, "download internal auto changePlayURl  : " + playbackBean.path + "," + "error:" + e.toString());
                    // Case 311 on the main handler calls interChangePlaybackURL with the new
                    // index, which sets the route and then downloads again.
                    sendMessage2Main(311, 311, 0, null);
                } else {
                    internal_play_rounte_index = 0;
                    LogUtils.d(logType, "download error: " + e.toString());

                    sendMessage2Main(280, 100001, 0, null);
                }
            }
        });
    }

    /**
     * 默认支持的线路
     *
     * @param index
     * @return
     */
    private boolean canChangeURL(int index) {
        boolean canChangeUrl = Constants.GlobalConfigure.comon != null
                && Constants.GlobalConfigure.comon.PLAYBACK_URL != null
                && Constants.GlobalConfigure.comon.PLAYBACK_URL.size() > index;

        return canChangeUrl;
    }

    /**
     * 真正执行处理
     *
     * @param realPlaylocalPath
     */
    private void realStart(String realPlaylocalPath) {
        LogUtils.d(logType, "realStart pathPreURL：" + realPlaylocalPath + " , downLoadURL:" + playbackBean.path);

        int startResult = 0;
        if (sdk != null) {
            // The cached file path, the domain choice and the protocol choice must all be set on
            // the sdk before any of the start calls below.
            sdk.setOnlinePlaylocalPath(realPlaylocalPath);
            sdk.switchDomain(DBYHelper.getInstance().isUsedDBNetDomain());
            sdk.switchProtocol(DBYHelper.getInstance().isUseHttpsProtocol());

            // There are three ways to start: by code when one is set; by URL when checkResult is
            // 1, rejected with 300013 if the URL fails checkURLLegality; otherwise by user id,
            // nickname and room.
            if (TextUtils.isEmpty(playbackBean.code)) {
                if (checkResult == 1) {
                    if (!checkURLLegality(playbackBean.jurl)) {
                        statusCode(300013);
                        return;
                    }
                }

                if (checkResult == 1) {
                    startResult = sdk.startDBYPBURL(playbackBean.jurl, playbackBean.path, 0, (int) currentTime, playbackBean.playMod, playbackBean.timeOut);
                } else {
                    startResult = sdk.startDBYPB(playbackBean.juid, playbackBean.jnickname, playbackBean.jroomId, playbackBean.path, 0, (int) currentTime, playbackBean.playMod, playbackBean.jrole, playbackBean.timeOut);
                }
            } else {

                startResult = sdk.startDBYPBBYCode(playbackBean.code, playbackBean.jnickname, playbackBean.path, 0, (int) currentTime, playbackBean.playMod, playbackBean.jrole, playbackBean.timeOut);
            }
        }
        LogUtils.d(logType, "startPlayback start : start result：" + startResult);
        // Whatever the start call returned goes through case 280 to disposeStatucode; 0 there
        // marks the session as started.
        sendMessage2Main(280, startResult, 0, null);
    }

    @Override
    public void recovery() {
        super.recovery();
        // playing is set before the sdk resume call runs on the background thread, so buffering
        // statuses are accepted from then on.
        playing = true;
        if (mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.resume();
        }
        sendAsyThreadMessage(4387, 0, 0, 0);
    }

    /**
     * 播放与暂停
     *
     * @param isPlay
     */
    public void play(boolean isPlay) {
        // Case 305 tells the caller the play state straight away (arg1 1 means playing). The sdk
        // call comes from 4480 for play or 4469 for pause on the background thread.
        if (!isPlay) {
            sendMessage2Main(305, 0, 0, 0);
            sendAsyThreadMessage(4469, 0, 0, 0);
        } else {
            sendMessage2Main(305, 1, 0, 0);
            sendAsyThreadMessage(4480, 0, 0, 0);
        }
    }

    @Override
    public void pause() {
        // Clearing playing at once makes disposeStatucode ignore the buffering codes 100010 and
        // 100011 until recovery.
        playing = false;
        sendAsyThreadMessage(4389, 0, 0, 0);
    }

    @Override
    public void release() {
        super.release();
        playing = false;
        if (sdk != null) {
            // The sdk callback is detached before the stop so that later sdk events are not
            // delivered to this player.
            sdk.setCallback(null);
            //这里主动调用SDK的stop操作是后台去操作
            if (!isdostop) {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        int stopResult = sdk.stopDBYPB();
                        LogUtils.d(logType, "playbackcode release  destory stopResult:" + stopResult);

                        playstart = false;
                        sdk = null;
                    }
                });
            }
        }

        if (mHandler != null) {
            // After this, sendMessage2Main finds mHandler null and drops every later main-thread
            // update.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mPlaybackPlayerView != null) {
            mPlaybackPlayerView.destory();
            mPlaybackPlayerView = null;
        }

        if (mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.stop();
        }

        ImageLoader.getinstance().destoryImageLoader();
        // 建议虚拟机回收内存
        Runtime.getRuntime().gc();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 290:
                // Arriving at total time is what allows setProgress to work.
                isrelleyOk = true;
                // 总时长
                if (cb != null) {
                    cb.getTotalTime((String) msg.obj);
                }
                break;
            case 289:
                //回调实时回放内容进度
                if (msg.arg2 == 0) {
                    mPlaybackPlayerView.setSeekProgress(msg.arg1);//UI更改
                }

                if (cb != null) {
                    cb.currentTime((String) msg.obj);// 当前播放的时间
                }
                break;
            case 263:
                // Resetting the position to 0 means a later restart begins from the start instead
                // of the end.
                currentTime = 0;
                // 播放结束
                mPlaybackPlayerView.playFinish();

                // 需要在外面将SDK给停止掉
                sendAsyThreadMessage(4386, 0, 0, false);
                if (cb != null) {
                    cb.playFinish();
                }
                playstart = false;
                break;
            case 288:
                if (cb != null) {
                    cb.connected();// 缓冲完成
                }
                break;
            case 281:
                if (cb != null) {
                    cb.loadStart();
                }
                break;
            case 280:
                // The sdk start result and download failures from the background thread all reach
                // the code mapping here.
                disposeStatucode(msg.arg1);
                break;
            case 297:
                if (cb != null) {
                    cb.connectFail("网络不太好，正在努力加载中...");
                }
                break;
            case 305:
                boolean isPlay = true;
                if (msg.arg1 != 1) {
                    isPlay = false;
                }
                if (cb != null) {
                    cb.playPuase(isPlay);
                }
                break;
            case 278:
                if (videoCallback != null) {
                    videoCallback.showvideo(msg.arg1);
                }
                break;
            //播放场景隐藏视频视图
            case 296:
                if (videoCallback != null) {
                    videoCallback.hidenVideo(msg.arg1);
                }
                break;
            case 309:
                if (cb != null) {
                    cb.connected();
                }
                break;
            case 310:
                mPlaybackPlayerView.setNoPPt();//切换去视频
                break;
            case 311:
                // Automatic failover runs on the main thread, with the index already advanced by
                // the download failure.
                interChangePlaybackURL(internal_play_rounte_index);
                break;

            case 400:
                if (cb != null) {
                    // Carries the stopDBYPB result of a stopPlayback call as the message text.
                    cb.statusCode(300011, msg.arg1 + "");
                }
                break;
        }
    }

    /**
     * 处理错误码
     *
     * @param code
     */
    @Override
    protected void disposeStatucode(int code) {
        // With no callback nothing is handled, not even code 0, so playstart stays false and
        // seeking stays disabled.
        if (cb == null) {
            return;
        }

        switch (code) {
            case 0:
                // Success: both flags are set, the begin and end times are read from the sdk, and
                // analysis collection begins.
                playstart = true;
                playing = true;

                cb.connected();// 缓冲完成
                mBeginTime = sdk.getBeginTime();
                mEndTime = sdk.getEndTime();

                initAnalysisCollectUtils();
                mAnalysisCollectUtils.start();
                LogUtils.e("code : " + code);
                break;
            case -1:
                cb.connectFail("连接超时");
                LogUtils.e("code : " + code);
                break;
            case 100010:
                // Buffering start and end are reported only while playing; 100011 goes out as 309,
                // which becomes cb.connected.
                if (!playing) {
                    return;
                }
                cb.loadStart();
                LogUtils.e("code : " + code);
                break;
            case 100011:
                if (!playing) {
                    return;
                }
                sendMessage2Main(309, 0, 0, 0);
                LogUtils.e("code : " + code);
                break;
            case 100001:
                cb.statusCode(code, "");
                break;
            case 100013:
                // Case 4357 stops the sdk and downloads again on the background thread, starting
                // from currentTime.
                sendAsyThreadMessage(4357, 0, 0, null);// 重开播放
                break;
            case 901:
                // 协议设置不符
                cb.connected();
                cb.statusCode(code, "协议设置不符");
                LogUtils.e("code : " + code);
                break;
            // These codes are accepted and ignored.
            case 2:
            case 100016:
            case 100015:
            case 100014:
            case 300:
            case 301:
                break;
            case 100002:
            case 100003:
            case 100004:
            case 100006:
            case 100012:
            case 100017:
            case 100018:
                cb.statusCode(code, "");
                break;
            case 100008:
            case 100009:
            case 100007:
                // Media load failures end the loading state, raise the caller's code and report
                // the running failure count together with the current route prefix.
                cb.connected();
                cb.statusCode(code, "");
                LogUtils.e("code : " + code);
                failcount++;
                AvDownAnalysis.getInstance().sendMediaLoadFailed(pathPreURL, failcount);
                break;
            default:
                cb.statusCode(code, "");
                cb.connectFail("网络不太好，正在努力加载中...");
                LogUtils.e("code : " + code);
                break;
        }
    }

    /**
     * 停止SDK后重新下载并开始回放
     */
    private void restart() {
        // Without an sdk, neither the stop nor the new download takes place.
        if (sdk != null) {
            int stopResult = sdk.stopDBYPB();
            LogUtils.e(logType, "restart stopResult:" + stopResult);

            startLocalDownLoad();
        }
    }

    @Override
    public void totalTimeCallBack(long totalTime) {
        this.totalTime = totalTime;
        // Stores the raw value for progress maths and posts the formatted string as case 290.
        sendMessage2Main(290, 0, 0, CommonUtils.long2TimeString(totalTime));
    }

    @Override
    public void durationCallBack(long currentTime) {
        // While the user drags, sdk progress is dropped completely, and currentTime is not updated
        // either.
        if (isseetstart) {//正在seek中停止该操作
            return;
        }

        this.currentTime = currentTime;

        if (currentTime < 0) {
            this.currentTime = 0;
        }

        if (mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.setCurrentTime(this.currentTime);
        }

        // Bar value for the main thread: at currentTime 900 with totalTime 3600 it is 900*500/3600
        // = 125. The raw value is used here, so a negative time gives a negative bar value while
        // the text shows 0.
        sendMessage2Main(289, (int) (currentTime * 500L / totalTime), 0, CommonUtils.long2TimeString(this.currentTime));
    }

    @Override
    public void playEndCallBack() {
        sendMessage2Main(263, 0, 0, null);
        // Marks the sdk as already at its end, so release skips its own stop call.
        isdostop = true;
    }


    @Override
    public void startTimestampCallBack(long startTimestamp) {
        this.realCourseStartTime = startTimestamp;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 拖动中只刷新时间显示
        if (isseetstart && playstart) {
            // Shows the time under the finger without seeking: progress 250 of 500 with totalTime
            // 3600 shows 1800.
            sendMessage2Main(289, 0, 1, CommonUtils.long2TimeString(seekBar.getProgress() * totalTime / 500));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isseetstart = true;
        // The time where the drag began; seekByTime reports it together with the target to the
        // analysis collector.
        mStartSeekTime = seekBar.getProgress() * totalTime / 500;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isseetstart = false;
        int progres = seekBar.getProgress();
        // The full bar value of 500 is shown as 499, but currentTime below is worked out from the
        // raw progress, so 500 with totalTime 3600 still seeks to 3600.
        if (progres == 500) {
            progres = 499;
        }

        if (playstart) {
            mPlaybackPlayerView.setSeekProgress(progres);
        }
        // 根据进度计算时间
        currentTime = (seekBar.getProgress() * totalTime) / 500;
        seekTo((int) currentTime);
    }

    @Override
    public int initAudioPcm(String audioFormatSpecificParameters) {
        // The audio load is recorded for analysis before the base class sets up the PCM output.
        AvDownAnalysis.getInstance().setmediaLoadTimeTemp(true, audioFormatSpecificParameters, audioHandler);
        return super.initAudioPcm(audioFormatSpecificParameters);
    }

    @Override
    public int pushPcmData(int handle, byte[] datas, int size) {
        AvDownAnalysis.getInstance().sendMediaTime(true, pathPreURL, handle);
        return super.pushPcmData(handle, datas, size);
    }

    @Override
    public int initVideoPlay(String sps) {
        // The sps string is posted as case 4464, where the background handler reads it as a user
        // id to look up a role.
        sendAsyThreadMessage(4464, 0, 0, sps);
        return super.initVideoPlay(sps);
    }

    /**
     * 销毁播放器
     *
     * @param handle
     */
    @Override
    public void destroyVideoPlayer(int handle) {
    	//未绑定视图时 defalutrole 为角色：1老师，2学生，0其他
    	int defalutrole = handle;
    	// The role has to be resolved before super.destroyVideoPlayer runs, while the handle is
    	// still found in the teacher and student maps.
    	if(!isUsedVideoViewBind()){
    		if(teacherVideoMap.containsValue(handle)){
    			defalutrole = 1;
    		}else if(studentVideoMap.containsValue(handle)){
    			defalutrole = 2;
    		}else{
    			defalutrole = 0;
    		}
    	}
    	
        super.destroyVideoPlayer(handle);
        if(!isUsedVideoViewBind()){
        	sendMessage2Main(296, defalutrole, 0, null);
        }
        
        LogUtils.d("TYPE_ONLineLive_PLAY : ", "VideoPlayer destroy defalutrole: " + defalutrole +",handle : " + handle);

    }

    /**
     * 更改进度
     *
     * @param currentTime
     */
    private void seekTo(int currentTime) {
        // Seeks before the start are dropped. Otherwise 281 puts the caller into loading, and 4352
        // performs the seek on the background thread.
        if (!playstart) {
            return;
        }
        sendMessage2Main(281, 0, 0, null);
        sendAsyThreadMessage(4352, currentTime, 0, null);
    }

    /**
     * 通知主线程刷新界面
     *
     * @param what
     * @param arg1
     * @param arg2
     * @param obj
     */
    private void sendMessage2Main(int what, int arg1, int arg2, Object obj) {
        // After release has set mHandler to null, messages are dropped without notice.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 设置水印文字
     *
     * @param content   水印文字
     * @param textColor 字体颜色
     */
    public void setWeaterMarkText(String content, int textColor) {
        if (mPlaybackPlayerView != null) {
            mPlaybackPlayerView.getValsafenDrawView().setWatermarkContent(content, textColor);
        }
    }

    @Override
    protected void initAnalysisCollectUtils() {
        super.initAnalysisCollectUtils();
    }

    @Deprecated
    public void setPushVideoType(boolean isNeedPush) {

    }

    @Override
    public void presentationOff() {
        sendMessage2Main(310, 0, 0, null);
    }

    @Override
    protected BaseAsyCalback getAsycallback() {
        // The base class uses this handler for the background messages in the 4xxx range.
        return new AsyCalback();
    }

    public class AsyCalback extends BaseAsyCalback {

        @Override
        public boolean handleMessage(Message msg) {
            // With no sdk, every message is refused, so a queued 4096 neither downloads nor
            // reports an error.
            if (sdk == null) {
                return false;
            }
            switch (msg.what) {
                case 4096:
                    startLocalDownLoad();
                    break;
                case 4368:
                    sdk.setPlaySpeed(speed);
                    break;
                case 4386:
                    if (sdk != null) {
                        int stopResult = sdk.stopDBYPB();
                        LogUtils.e(logType, "SDK_STOP result:" + stopResult);
                        isdostop = true;
                        // Only stopPlayback sends true; the internal stop on playback end sends
                        // false.
                        if (msg.obj instanceof Boolean && (Boolean) msg.obj) {
                            clearEventsInQ();
                            // 辅助释放，更新stop的状态码
                            sendMessage2Main(400, stopResult, 0, null);
                        }
                    }
                    break;
                case 4357:
                    restart();
                    break;
                case 4384:
                    realStart((String) msg.obj);
                    break;
                case 4387:
                    if (sdk != null) {
                        int recoResult = sdk.recoveryPBApi();
                        LogUtils.d(logType, "playbackcod recovery : " + recoResult);
                    }
                    break;
                case 4389:
                    if (sdk != null) {
                        int pasResult = sdk.pausePBApi();
                        if (mAnalysisCollectUtils != null) {
                            mAnalysisCollectUtils.pause();
                        }
                        LogUtils.d(logType, "playbackcod pause : " + pasResult);
                    }
                    break;
                case 4469:
                    if (sdk != null) {
                        int pauseResult = sdk.onlineplaybackpause();
                        LogUtils.d(logType, "playbackcod onlineplaybackpauseResult : " + pauseResult);
                    }
                    break;
                case 4480:
                    if (sdk != null) {
                        int playResult = sdk.onlineplaybackplay();
                        LogUtils.d(logType, "playbackcod onlineplaybackplayResult : " + playResult);
                    }
                    break;
                case 4352:
                    seekByTime(msg.arg1);
                    break;


                case 4464:
                    if (sdk != null) {
                        String uId = (String) msg.obj;
                        // Media load timing is reported only for users whose role is 1, the
                        // teacher role given in initPlayInfo.
                        int role = sdk.getRoleByUid(uId, false);
                        if (role == 1) {
                            //上报老师数据
                            AvDownAnalysis.getInstance().setmediaLoadTimeTemp(false, uId, videoCount);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * seek到指定时间，并通知界面刷新
     *
     * @param currentTime
     */
    private void seekByTime(int currentTime) {
        if (sdk == null) {
            return;
        }

        // A negative result becomes case 297, a connectFail message. Otherwise the seek is passed
        // to analysis and case 288 tells the caller that buffering is done.
        int seekResult = sdk.seekTo(currentTime);

        if (seekResult < 0) {
            sendMessage2Main(297, seekResult, 0, null);
        } else {
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.seek(mStartSeekTime, currentTime);
            }
            sendMessage2Main(288, seekResult, 0, null);
        }
    }
}
