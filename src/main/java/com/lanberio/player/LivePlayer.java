/*
 * Connects an Android client to a live interactive classroom through the inherited sdk object and
 * relays work between the UI thread and a background handler thread. Public methods check their
 * inputs and post numbered messages with sendAsyThreadMessage; AsyCalback.handleMessage makes the
 * sdk calls on that thread and reports results with sendMessage2Main; the main-thread
 * handleMessage then maps each code to LiveMessageCallback, RaiseHandCallback, AnswerCallback,
 * MicRequestCallback or DBLocalVideoCallback. ClientCallback events from the sdk feed the same two
 * queues, and VideoPublisher and AudioPublisher push captured frames back into the sdk. Callers
 * configure the player with setPlayInfo, setAuth and a callback, call start on the UI thread, and
 * finish with stopApi and release.
 */
package com.lanberio.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.RaiseHandBean;
import com.lanberio.callback.AnswerCallback;
import com.lanberio.callback.ClientCallback;
import com.lanberio.callback.DBLocalVideoCallback;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.callback.VideoPositionChange;
import com.lanberio.common.DBYHelper;
import com.lanberio.media.publisher.AudioPublisher;
import com.lanberio.media.publisher.VideoPublisher;
import com.lanberio.module.QuickClickControl;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.type.QuestionType;
import com.lanberio.type.VoteType;
import com.lanberio.util.BitmapUtils;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.LogMessageUtil;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.RoomPolicyConfig;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.log.LogUtils;
import com.lanberio.util.thread_check.UIThreadCheck;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.LivePlayerView;
import com.lanberio.widget.LocalVideoSurfaceView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播互动
 *
 */
public class LivePlayer extends BasePlayer implements VideoPublisher.FrameCallback, AudioPublisher.AudioCallback,ClientCallback {
    /**
     * Main listener. start() refuses to run without it, and lastRelease sets it to null, so every
     * main-thread dispatch checks it for null first.
     */
    private LiveMessageCallback cb;
    private String yaoqingCode;
    private String nickname;
    private boolean isOne2More = true;
    /**
     * Static, so one send-rate window is shared by all LivePlayer instances; sendMessage updates
     * it only when a message is actually queued.
     */
    private static long lastChatTime;
    private String lessonUrl;
    /**
     * Also read by async case 136, so a muted client cannot raise a hand either; clientCanChat is
     * what updates it.
     */
    private boolean canChat = true;//这个是针对禁言，默认是可以发消息的
    private RaiseHandCallback raiseHandCallback;
    /**
     * Set by startPushLocalVideo and cleared by releaseLocalVideo; changePreview is the only
     * reader.
     */
    private boolean canOpenCamera=false;
    /**
     * Created lazily by raiseHand. Case 136 sets raiseHandServer2ClientState to -1,
     * initVideoRecord sets it to 2 and initRecordPcm sets it to 0, and clientDownHand reads these
     * values to decide whether to ignore a down-hand event.
     */
    private RaiseHandBean raiseHandBean;
    private AudioPublisher audioPublisher;
    private VideoPublisher videoPublisher;
    public VideoPositionChange videoPositionChange;
    /**
     * Reset to an empty object whenever a vote starts (main case 35) and passed to
     * PlayerUtils.processVoteInfo on each vote update (case 38); the int voteResult in async case
     * 132 is a separate local.
     */
    private JSONObject voteResult;//投票的数据
    /**
     * Lets onlineUsers drop repeated counts; clear() resets it to 0 so the first count after a
     * clear is always forwarded.
     */
    private int currentOnlineStudentCount = 0;//当前在线人数
    private MicRequestCallback micRequestCallback;
    private AnswerCallback answerCallback;
    /**
     * Private, and nothing in this class assigns it, so a lessonUrl join always goes through
     * requestAuthInfo rather than sdk.startDBYURL.
     */
    private boolean RequestHttp = true;//默认通过网络请求来获取加密token；
    private LivePlayerView mLivePlayerView;
    /**
     * Set by stopApi; release checks it so it does not issue a second stopDBY.
     */
    private boolean isdostop;
    private DBLocalVideoCallback dbLocalVideoCallback;
    private String pid,appkey;
    /**
     * Set by requestStudentOpenCamera and later put into the JSON that async case 146 sends.
     */
    private String cameraTeacherId;

    /**
     * Rejects a null view before anything else, binds the view and player to each other, then init
     * starts the handler threads using the application context so the player does not hold the
     * Activity passed in. OpenGL ES 2.0 support is checked last.
     */
    public LivePlayer(Context context, LivePlayerView mLivePlayerView) throws Exception {
        super(context);
        setLogType("TYPE_LIVE_PLAY : ");
        if (mLivePlayerView == null) {
            throw new RuntimeException("传入的LivePlayerView不能为空");
        }
        this.mLivePlayerView = mLivePlayerView;
        this.mLivePlayerView.setPlayer(this);
        setPlayerViewListener(mLivePlayerView);
        init(context.getApplicationContext());
        isSupportOpengles20=CommonUtils.detectOpenGLES20(context);

    }

    /**
     * Kept for source compatibility; its argument has no effect.
     */
    @Deprecated
    public void setPushVideoType(boolean isOpenUDPVideo){}//已废弃

    public void setDbLocalVideoCallback(DBLocalVideoCallback dbLocalVideoCallback){
        this.dbLocalVideoCallback = dbLocalVideoCallback;
    }

    public void setVideoPositionChange(final VideoPositionChange videoPositionChange) {
        this.videoPositionChange = videoPositionChange;
    }


    /**
     *
     * @param pid 合作伙伴id
     * @param appkey appkey
     */
    public void setAuth(final String pid, final String appkey){
        // These are only used by the third branch of startdby, when neither lessonUrl nor
        // yaoqingCode is set; they are passed to sdk.initPartnerIdAndAppKey just before
        // sdk.startDBY.
        this.pid = pid;
        this.appkey = appkey;
        LogUtils.d(logType,"pid : "+pid);
    }


    /**
     * Preconditions are a callback and the main thread; each failure throws. With no network the
     * callback gets networkNotConnected and nothing is queued. Otherwise loading() fires and
     * message 128 makes the background thread run startdby. The join result then arrives as main
     * message 150, which only super.handleMessage can act on because the switch below has no case
     * for it.
     */
    public void start()throws Exception {
        if (cb == null) {
            throw new RuntimeException("LiveMessageCallback=null");
        }
        if (!UIThreadCheck.isMainThread()) {
            throw new Exception("call this method on uithread");
        }
        if (!ConnectUtils.CheckNetWork(mContext)) {
            cb.networkNotConnected();
            return;
        }
        cb.loading();
        sendAsyThreadMessage(128, 0, 0, null);
    }


    /**
     *
     * @param lessonUrl      课程的连接地址
     * @param nickname       昵称
     * @param isOne2more 是否为一对多的线下课
     */

    public void setPlayInfo(String lessonUrl, String nickname,boolean isOne2more) {
        // This overload does not set cb, so setLiveMessageCallback is still needed before start. A
        // non-empty lessonUrl takes priority over the invite code and the id fields in startdby.
        this.lessonUrl = lessonUrl;
        this.nickname = nickname;
        this.isOne2More = isOne2more;
        LogUtils.d(logType,"url : "+lessonUrl+",nickname:"+nickname);
    }

    /**
     *
     * @param yaoqingCode    邀请码
     * @param nickname       昵称
     * @param isOne2more 是否为一对多的线下课
     * @param cb             回调监听
     */
    public void setPlayInfo(String yaoqingCode, String nickname,boolean isOne2more, LiveMessageCallback cb) {
        // The invite code is used only when lessonUrl is empty.
        this.yaoqingCode = yaoqingCode;
        this.nickname = nickname;
        this.cb = cb;
        this.isOne2More = isOne2more;
        setBasecallback(cb);
        LogUtils.d(logType,"code : "+yaoqingCode+",nickname:"+nickname);
    }

    /**
     * 设置LiveMessageCallback
     */

    public void setLiveMessageCallback(LiveMessageCallback cb){
        // Also passes the listener to the base class with setBasecallback, as the setPlayInfo
        // overloads that take a callback do.
        this.cb = cb;
        setBasecallback(cb);
    }

    public void setRaiseHandCallback(RaiseHandCallback raiseHandCallback) {
        this.raiseHandCallback = raiseHandCallback;
    }


    public void setMicRequestCallback(MicRequestCallback micRequestCallback) {
        this.micRequestCallback = micRequestCallback;
    }

    public void setAnswerCallback(AnswerCallback answerCallback) {
        this.answerCallback = answerCallback;
    }

    /**
     *
     * @param userId                   用户id
     * @param roomId                   课程id
     * @param nickname                 昵称
     * @param role                     角色
     * @param isOne2more               是否为一对多的线下课
     * @param cb                       回调监听
     */
    public void setPlayInfo(String userId, String roomId,
                            String nickname,int role, boolean isOne2more, LiveMessageCallback cb) {
        // Used only when lessonUrl and yaoqingCode are both empty. role also decides, through
        // PlayerUtils.checkSendAV, whether async case 130 requests camera and microphone.
        this.userId = userId;
        this.roomId = roomId;
        this.nickname = nickname;
        this.cb = cb;
        this.isOne2More = isOne2more;
        this.role = role;
        setBasecallback(cb);
    }


    /**
     * 设置播放视频的两个视图
     */
    public void setVideoView(JYVideoView teacherTextureView,JYVideoView selfTextureView) {
        mLivePlayerView.setVideoView(teacherTextureView,selfTextureView);
    }


    public void setDbsurfaceview(GLFrameSurface glMain) {
        // The null check lets this be called after lastRelease has cleared mLivePlayerView.
        if (mLivePlayerView != null) {
            mLivePlayerView.setDbSurfaceview(glMain);
        }
    }


    public void setLocalVideoSurface(LocalVideoSurfaceView view) {
        mLivePlayerView.setLocalVideoSurface(view);
    }



    public int getPreViewWidth() {
        // The same static dimensions are passed to the sdk with every preview frame in
        // onPreviewFrame.
        return VideoPublisher.CURRENT_WIDTH;
    }


    public int getPreViewHeight() {
        return VideoPublisher.CURRENT_HEIGHT;
    }



    public void sendMicReq(boolean open) {
        // The flag travels as arg1 1 or 0, and async case 137 turns it back into a boolean with
        // arg1 == 1.
        sendAsyThreadMessage(137, open ? 1 : 0, 0, null);
    }

    public int closeLocalAudioVideo(){
        // Returns -1 when QuickClickControl rejects the call, and 0 otherwise, including when
        // nothing is being pushed and no request is sent. The server outcome arrives later as
        // message 149, reported as statusCode 300014 with "0" for success and "1" for failure.
        if (QuickClickControl.isForbiddenTrigerSDK()){
            return -1;
        }
        if (isStarStudentVideoPushing() || isStarStudentAudioPushing()){
            sendAsyThreadMessage(148,0,0,null);
        }
        return 0;
    }

    public int raiseHand() {
        // The bean is created before queueing so async case 136 has somewhere to record the
        // attempt. The return value 0 only means the request was queued; the actual outcome
        // reaches RaiseHandCallback through main message 68.
        if (QuickClickControl.isForbiddenRaiseHandTrigerSDK()){
            return -1;
        }
        if (raiseHandBean == null){
            raiseHandBean = new RaiseHandBean();
        }
        sendAsyThreadMessage(136, 0, 0, null);
        return 0;
    }



    public void openVideo(boolean openVideo) {
        mLivePlayerView.setisOpenVideo(openVideo);
    }

    public void vote(int answers) {
        // Only queued while an sdk exists. answers goes to sdk.sendanswerbroadcast, and a result
        // of 1 ends in answerSuccess while anything else ends in answerFial.
        if (sdk != null) {
            sendAsyThreadMessage(132, answers, 0, null);
        }
    }

    public void exchangeCamera(int cameraId) {
        // Ignored in one-to-many mode, and until both a surface view and a publisher exist; the
        // publisher is created in initVideoRecord.
        if(isOne2More){
            return;
        }
        if (mLivePlayerView.getSurfaceView() == null) {
            return;
        }
        if (videoPublisher == null) {
            return;
        }
        videoPublisher.exchangeCamera(cameraId);
    }

    public void switchToDev(int runtime){
        // Unlike most actions, this calls the sdk directly on the caller's thread.
        if(sdk != null){
            sdk.switchToDev(runtime);
        }
    }


    public int openVideoRec(boolean isOpen){
        // Returns -1 when QuickClickControl rejects the call; otherwise async case 145 passes arg1
        // == 1 to sdk.sendReceivedVideoReq.
        if (QuickClickControl.isForbiddenTrigerSDK()){
            return -1;
        }
        sendAsyThreadMessage(145, isOpen?1 : 0,0,null);
        return 0;
    }


    public void canClientDraw(boolean isCanDraw) {
        // Drawing permission only applies outside one-to-many mode.
        if (isOne2More) {
            return;
        }
        if(mLivePlayerView != null) {
            mLivePlayerView.getValsafenDrawView().canClientDraw(isCanDraw);
        }
    }


    public  void setWeaterMarkText(String markText,int color){
        if (mLivePlayerView != null) {
            mLivePlayerView.getValsafenDrawView().setWatermarkContent(markText,color);
        }
    }

    public int setUserCameraStatus(int status) {
        // Maps the caller's status to the value sent: 300012 becomes 0, 200013 becomes 100, and
        // every other value becomes 200. For example, 200013 posts 146 with arg1 100, and case 146
        // builds the JSON from cameraTeacherId and 100.
        if (QuickClickControl.isForbiddenTrigerSDK()){
            return -1;
        }
        int localStatus = 200;
        if (status == 300012) {
            localStatus = 0;
        } else if (status == 200013) {
            localStatus = 100;
        }
        sendAsyThreadMessage(146, localStatus, 0, null);
        return  0;
    }


// -----------以下为方法实现------------------------------------

    public void changePreview() {
        if (mLivePlayerView.getSurfaceView() == null)
            return;
        if (videoPublisher == null)
            return;
        if (!canOpenCamera)
            return;
    }




    /**
     * super.init runs first, then the live flag and context are stored, and finally
     * initThreadHandle, overridden below, starts the threads and the periodic stream check. The
     * parameter shadows the mContext field, which is why this.mContext is used.
     */
    private void init(final Context mContext) {
        super.init();
        this.isLive = true;
        this.mContext = mContext;
        initThreadHandle();
    }

    @Override
    protected BaseAsyCalback getAsycallback() {
        // Returns a new AsyCalback, whose handleMessage acts on the numbered messages posted with
        // sendAsyThreadMessage.
        return new AsyCalback();
    }


    /**
     * Runs on the background thread for message 4097, after initVideoRecord has created
     * videoPublisher. Without a surface view nothing starts. Registering this object as frame
     * callback is what routes camera frames into onPreviewFrame.
     */
    private void startPushLocalVideo() {
        if (mLivePlayerView.getSurfaceView() != null) {
            canOpenCamera = true;
            videoPublisher.setSurfaceView(mLivePlayerView.getSurfaceView());
            videoPublisher.setFrameCallback(LivePlayer.this);
            videoPublisher.startPublishVideo();
        }
    }


    private void releaseLocalVideo() {
        if (videoPublisher != null) {
            canOpenCamera = false;
            videoPublisher.stopPublishVideo();
        }
    }

    /**
     * Registering this object first is what routes PCM data to onGetPcmFrame once capture starts.
     */
    private void startPushLocalAudio() {
        if (audioPublisher != null) {
            audioPublisher.setAudioCallback(LivePlayer.this);
            audioPublisher.startPublishAudio();
        }
    }

    private void releaseLocalAudio() {
        if (audioPublisher != null) {
            audioPublisher.stopPublishAudio();
        }
    }



    /**
     * Background-thread handler for the numbered requests. Every path returns false.
     */
    public class AsyCalback extends BaseAsyCalback{

        @Override
        public boolean handleMessage(Message msg) {
            // Every message is dropped once sdk is null, including 151, so the periodic stream
            // check stops rescheduling itself at that point.
            if (sdk == null)
                return false;
            switch (msg.what) {
                case 128:    //开始启动
                    startdby();
                    break;
                case 129:
                    // Stop sequence: stop the session, stop analytics, cancel all pending HTTP
                    // requests, then report the stop result as main message 50, which becomes
                    // statusCode 300011 with the result as text.
                    int stopResult = sdk.stopDBY();
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.stop();
                    }
                    OkhttpUtils.getInstance().closeAllRequest();
                    sendMessage2Main(50, stopResult, 0, null);
                    LogUtils.e("LiveMessage.JSTOPDBY stopResult：" + stopResult);
                    break;
                case 130:
                    // Posted when any client comes online. In one-to-one mode a permitted role
                    // asks for both camera and microphone. In one-to-many mode it re-requests only
                    // a stream that is already being pushed, and video wins: with both pushing,
                    // only sendCamReq is sent.
                    videoFirstFrame.clear();
                    if (!isOne2More) {
                        if (PlayerUtils.checkSendAV(role)) {
                            sdk.sendCamReq(true);
                            sdk.sendMicReq(true);
                            LogUtils.d(logType, "sendCamReq sendMicReq true");
                        }
                    } else if (PlayerUtils.checkSendAV(role)) {
                        if (isStarStudentVideoPushing()) {
                            sdk.sendCamReq(true);
                            LogUtils.d(logType, "sendCamReq  true");
                        } else if (isStarStudentAudioPushing()) {
                            sdk.sendMicReq(true);
                            LogUtils.d(logType, "sendMicReq  true");
                        }
                    }
                    break;
                case 132:  //投票
                    // The send result is forwarded as main message 70.
                    int voteResult = sdk.sendanswerbroadcast(msg.arg1);
                    sendMessage2Main(70, voteResult, 0, null);
                    break;
                case 131:                   //发送文字消息
                    // The original text travels with the result in main message 71 so the main
                    // thread can echo it into the chat list.
                    String content = (String) msg.obj;
                    int textMsgResult = sdk.sendTextMsg(content);
                    sendMessage2Main(71, textMsgResult, 0, content);
                    break;
                case 134:      //切到前台
                    // Resumes the sdk and analytics together, mirroring case 133.
                    sdk.recoveryApi();
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.resume();
                    }
                    break;
                case 133:   //切到后台
                    sdk.pauseApi();
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.pause();
                    }
                    break;
                case 135:                      //画板
                    @SuppressWarnings("unchecked")
                    ArrayList<DrawPointBean> draws = (ArrayList<DrawPointBean>) msg.obj;
                    sendDrawLine(draws);
                    break;
                case 137:
                    sdk.sendMicReq(msg.arg1 == 1);
                    break;
                case 136:
                    // The raise is refused when the room policy denyRaiseHand is exactly "true" or
                    // the client is muted: main message 68 carries -1, which ends in banHand, and
                    // the early return means no down-hand timer is scheduled.
                    String canRaiseHand = RoomPolicyConfig.configMap.get("denyRaiseHand");
                    if ((canRaiseHand != null && canRaiseHand.equals("true")) || !canChat){
                        sendMessage2Main(68,-1,0,null);//禁止举手
                        return false;
                    }
                    int result = sdk.raiseHand();
                    if (raiseHandBean != null){
                        // Only a result of 1 counts as success. State -1 marks the raise as still
                        // waiting for a server-side reply.
                        raiseHandBean.raiseHand2ServerResult = result == 1;
                        raiseHandBean.raiseHandUid = userId;
                        raiseHandBean.raiseHandServer2ClientState = -1;
                    }
                    sendMessage2Main(68, result, 0, null);//反回举手的结果
                    // The delayed 147 is scheduled whatever the raise result was.
                    sendAsyThreadMessageDelay(147,0,0,null,15 * 1000);//15秒后发送下麦消息
                    break;
                case 146:
                    // cameraTeacherId comes from the last requestStudentOpenCamera and arg1 is the
                    // value mapped in setUserCameraStatus.
                    String resultJson = PlayerUtils.setSendMyCameraJson(cameraTeacherId, msg.arg1);
                    sdk.sendMsgByJson(Constants.STUDENT_OPEN_CAMERA, resultJson);
                    break;
                case 145:
                    sdk.sendReceivedVideoReq(msg.arg1 == 1);
                    break;

                case 147:
                    // The down-hand JSON is built for this client's own userId.
                    sdk.sendMsgByJson(Constants.DOWNHAND, PlayerUtils.getDownHandStr(userId));
                    break;
                case 148:
                    // Without a userId the close request is not sent, and no 149 result reaches
                    // the UI.
                    if (sdk == null || TextUtils.isEmpty(userId)){
                        LogUtils.e(logType,"CLOSE_AUDIO_VIDEO:uid null");
                        return false;
                    }
                    boolean result1 = sdk.requestCloseLocalAudioVideo(userId);
                    sendMessage2Main(149,result1 ? 0 : 1,0,null);
                    LogUtils.e(logType, "CLOSE_AUDIO_VIDEO result:" + result1);
                    break;



                // Messages 4096 to 4099 come from initRecordPcm, initVideoRecord,
                // destoryVideoRecord and destroyRecordPcm, so capture starts and stops on this
                // thread, not on the sdk callback thread.
                case 4097:
                    startPushLocalVideo();
                    break;

                case 4098:
                    releaseLocalVideo();
                    break;

                case 4096:
                    startPushLocalAudio();
                    break;

                case 4099:
                    releaseLocalAudio();
                    break;
                case 151:
                    // Re-posts itself, so the check repeats every 2000 ms while sdk exists;
                    // startCheckVideoThread posts the first one.
                    checkVideoStream();
                    sendAsyThreadMessageDelay(151, 0, 0, null, 2000);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Main-thread dispatcher. The base class sees every message first, and this switch then turns
     * codes into callbacks. Unknown codes fall through to default.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null){
            return;
        }
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:     //老师上下线
                // arg1 1 means online (statusCode 300001) and anything else means offline
                // (300002); the teacher uid in obj is not used here.
                if (cb != null) {
                    if (msg.arg1 == 1) {
                        cb.statusCode(300001, "老师上线了");
                    } else {
                        cb.statusCode(300002, "老师下线了");
                    }
                }
                break;
            case 2:        //收到人数更新人数的消息
                if (cb != null) {
                    cb.onlineUserCount(msg.arg1);
                }
                break;
            case 18:  //消息发送过于频繁
                if (cb != null) {
                    cb.statusCode(300003, "");
                }
                break;
            case 20:         //更新视频
                // Cached first-frame state is cleared before a video is shown, so the next frame
                // counts as new.
                this.videoFirstFrame.clear();
                if (videoCallback != null) {
                    videoCallback.showvideo(msg.arg1);
                }
                break;
            case 22:
                // arg1 is the destroyType from destroyVideoPlayer or hideVideoPlayerByhandle: 1
                // teacher, 2 student, 0 neither.
                this.videoFirstFrame.clear();
                if (videoCallback != null) {
                    videoCallback.hidenVideo(msg.arg1);
                }
                break;
            case 24:        //全局禁止发言
                if (cb != null) {
                    cb.statusCode(300005, "全员禁言");
                }
                break;
            case 144:              //个人禁言
                if (cb != null) {
                    cb.statusCode(300006, "你被老师禁言了");
                }
                break;
            case 35:  //开始投票
                voteResult = new JSONObject();
                // The aggregate is reset so results from an earlier vote do not mix in. A missing
                // qt key reads as 0 through optInt before the QuestionType lookup.
                JSONObject obj = (JSONObject) msg.obj;
                int questionType = obj.optInt("qt");
                if (cb != null) {
                    cb.voteStart(QuestionType.questionMap.get(questionType));
                }
                break;
            case 36: //停止投票
                if (cb != null) {
                    cb.voteEnd();
                }
                break;
            case 37: // 投票被关闭
                if (cb != null) {
                    cb.voteClose();
                }
                break;
            case 38:           //投票信息
                JSONObject object = (JSONObject) msg.obj;
                 object = PlayerUtils.processVoteInfo(object, voteResult);
                if (cb != null) {
                    cb.voteInfo(object);
                }
                break;
            case 40:
                // The local view is shown only if a surface exists to preview on.
                if (mLivePlayerView.getSurfaceView() != null && dbLocalVideoCallback != null) {
                    dbLocalVideoCallback.showLocalVideo();
                }
                break;
            case 41:
                // The local renderer is released only after capture was ever set up.
                if (videoPublisher != null) {
                    if (dbLocalVideoCallback != null) {
                        dbLocalVideoCallback.closeLocalVideo();
                    }
                    if (renderer_local_video != null) {
                        renderer_local_video.release();
                    }
                }
                break;
            case 48:
                if (micRequestCallback != null) {
                    micRequestCallback.startSendMic();
                }
                break;
            case 49:
                if (micRequestCallback != null) {
                    micRequestCallback.closeMic();
                }
                break;
            case 50:
                if (cb != null) {
                    cb.statusCode(300011, msg.arg1 + "");
                }
                break;
            case 51:
                if (raiseHandCallback != null) {
                    raiseHandCallback.requestCamera();
                }
                break;
            case 65://老师已经上线推送
                if (cb != null) {
                    cb.teacherOnline();
                }
                break;
            case 68:
                // 1 means success and 0 failure; any other value, including the -1 from a policy
                // refusal in async case 136, is reported as banHand.
                int result1 = msg.arg1;
                if (raiseHandCallback != null) {
                    if (result1 == 1){
                        raiseHandCallback.handSuccess();
                    }else if(result1 == 0) {
                        raiseHandCallback.handFail();
                    }else {
                        raiseHandCallback.banHand();
                    }
                }
                break;
            case 69:
                if (raiseHandCallback != null) {
                    raiseHandCallback.downHand();
                }
                break;

            case 70:
                // Only a broadcast result of exactly 1 counts as success.
                int voteresult = msg.arg1;
                if (answerCallback != null) {
                    if (voteresult == 1){
                        answerCallback.answerSuccess();
                    }else {
                        answerCallback.answerFial();
                    }
                }
                break;
            case 71:
                int sendresult = msg.arg1;
                String message = (String) msg.obj;
                try {
                    // Bare percent signs not followed by two hex digits become %25 and plus signs
                    // become %2B, so URLDecoder keeps them literal instead of failing or turning +
                    // into a space. For example, "50% a+b" becomes "50%25 a%2Bb" and decodes back
                    // to "50% a+b", while "%20" is still decoded to a space.
                    String messagetr = message.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
                    message = URLDecoder.decode(messagetr, "UTF-8");
                    // With a chat refresh callback, the echo goes into the shared chat list
                    // whatever sendresult is; otherwise cb.handleContent gets it only when
                    // sendresult is 0.
                    if (chatMsgRefreshCallback != null){
                        ArrayList<ChatBean> list = new ArrayList<>();
                        list.add(new ChatBean(nickname, 2, message, System.currentTimeMillis(), true));
                        updateAllChatMsg(list);
                        notifyChatMsg2UI();

                    }else {
                        if (cb != null && sendresult == 0) {
                            cb.handleContent(new ChatBean(nickname, 2, message, System.currentTimeMillis(), true));
                        }
                    }

                } catch (Exception e) {
                    // Any failure here, from decoding or a null message, is logged and the echo is
                    // dropped.
                    e.printStackTrace();
                    LogUtils.e(" LiveMessage.SENDMESSAGES UnsupportedEncodingException :" + e);

                }

                break;
            case 72:
                if (cb != null) {
                    // Posted by cameraOpenFail, the VideoPublisher failure callback.
                    cb.statusCode(300009, "摄像头打开失败，请检查是否开启摄像头权限");
                }
                break;
            case 73:
                if (cb != null) {
                    // Posted by AudioOPenFail, the AudioPublisher failure callback.
                    cb.statusCode(300010, "麦克风打开失败，请检查是否开启录音权限");
                }
                break;
            case 149:
                if (cb != null){
                    cb.statusCode(300014,msg.arg1 + "");
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void teacherStatus(boolean online, String teacherUID) {
        // Called from the sdk callback and sent to the main thread, where case 1 picks the status
        // code.
        sendMessage2Main(1,online ? 1 : 0,0,teacherUID);
    }


    @Override
    public void onlineUsers(int number) {
        // Counts are suppressed while denyOnlineNumber is set to anything other than "false", and
        // a count equal to the last one is dropped. For example, 30 then 30 sends one message.
        // arg1 and arg2 both carry the new count.
        String currentValue = RoomPolicyConfig.configMap.get("denyOnlineNumber");
        if (currentValue != null && !currentValue.equals("false")){
            return;
        }
        if (currentOnlineStudentCount == number){
            return;
        }else {
            this.currentOnlineStudentCount = number;
        }
        sendMessage2Main(2, number,currentOnlineStudentCount,null);//发送数据给主线程
    }


    @Override
    public void initRoomActivityPolicy(HashMap<String, String> map) {
        // announceContent and videoPosition are delivered immediately and not stored. Every other
        // key goes into RoomPolicyConfig.configMap, which sendMessage, onlineUsers and async case
        // 136 read later. A denyOnlineNumber of "true" also posts message 21, which this class's
        // switch does not handle.
        if (map == null)
            return;
        Set<String> mapSet = map.keySet();
        for (String key : mapSet) {
            String value = map.get(key);
            if ("announceContent".equals(key)) {
                if (cb != null) {
                    cb.handleAnnounceMessage(value);
                }
            } else if ("videoPosition".equals(key)){                 //视频位置变化
                if (videoPositionChange != null) {
                    try {
                        // A non-numeric position is logged and ignored.
                        int position = Integer.parseInt(value);
                        videoPositionChange.videoPositionChange(position);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }else {
                RoomPolicyConfig.configMap.put(key, value);
            }
            if ("denyOnlineNumber".equals(key)) {
                if (value.equals("true")) {
                    sendMessage2Main(21, 0, 0, null);
                }
            }
        }
    }

    @Override
    public void destroyVideoPlayer(int handle) {
        // destroyType is 0 for an unknown handle, 1 for a teacher view and 2 for a student view;
        // the student check runs second, so it wins if both maps hold the handle. The UI is told
        // only when view binding is not in use, and the base class then does the actual teardown.
        int destroyType = 0;
        if (teacherVideoMap != null && teacherVideoMap.containsValue(handle)) {
            destroyType = 1;
        }
        if (studentVideoMap != null && studentVideoMap.containsValue(handle)) {
            destroyType = 2;
        }
       if (!isUsedVideoViewBind()){
           sendMessage2Main(22, destroyType, 0, null);
       }
        super.destroyVideoPlayer(handle);
    }


    @Override
    public void clientCanChat(boolean canChat) {
        this.canChat = canChat;
    }


    @Override
    public void clientBroadcast(HashMap<String, String> map) {     //广播消息
        // The t key is looked up in VoteType.voteMap. An unmapped t keeps the default 39 and is
        // dropped; any other code is posted as message.what with the parsed JSON, or null when
        // parsing fails.
        if (map == null)
            return;
        String json = map.get("json");
        String t = map.get("t");
        int type = 39;
        if (VoteType.voteMap.get(t) != null) {
            type = VoteType.voteMap.get(t);
        }

        if (type != 39){
            JSONObject object = null;
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("clientBroadcast : JSONException "+e);
            }
            sendMessage2Main(type, 0,0, object);//发送数据给主线程
        }

    }


    @Override
    public String initVideoRecord() {
        // The publisher is created once and reused. State 2 is one of the non -1 values that make
        // clientDownHand ignore down-hand events. Capture starts on the background thread (4097)
        // while the UI is told to show the local view (40). Returns this client's userId.
        if (videoPublisher == null) {
            videoPublisher = new VideoPublisher(mContext);
        }
        if (raiseHandBean != null){
            raiseHandBean.raiseHandServer2ClientState = 2;
        }
        sendAsyThreadMessage(4097, 0, 0, null);
        sendMessage2Main(40, 0, 0, null);
        getLogInfo("normal","initVideoRecord");
        return userId;
    }


    @Override
    public void destoryVideoRecord() {
        // Stops capture on the background thread and, through main case 41, closes the local view
        // and releases its renderer.
        sendAsyThreadMessage(4098, 0, 0, null);
        sendMessage2Main(41, 0, 0, null);
        getLogInfo("normal","destoryVideoRecord");
    }


    @Override
    public String initRecordPcm() {
        // State 0 also counts as non -1 in clientDownHand. Capture starts through 4096, and
        // MicRequestCallback.startSendMic fires through 48.
        if (audioPublisher == null) {
            audioPublisher = new AudioPublisher();
        }
        if (raiseHandBean != null) {
            raiseHandBean.raiseHandServer2ClientState = 0;
        }
        sendAsyThreadMessage(4096, 0, 0, null);
        sendMessage2Main(48, 0, 0, null);
        getLogInfo("normal","initRecordPcm");
        return userId;

    }


    @Override
    public void destroyRecordPcm() {
        sendAsyThreadMessage(4099, 0, 0, null);
        sendMessage2Main(49, 0, 0, null);
        getLogInfo("normal","destroyRecordPcm");
    }

    @Override
    public void requestStudentOpenCamera(String uid) {
        // Stores the requesting uid for the camera-status reply in async case 146, then asks the
        // UI through RaiseHandCallback.requestCamera.
        cameraTeacherId = uid;
        sendMessage2Main(51, 0, 0, null);
    }

    @Override
    public void clientDownHand(String uid) {//有人下麦
        // A down-hand is ignored when userId is unknown, or when this client's raise succeeded and
        // the state has since moved off -1 (set to 2 or 0 by initVideoRecord or initRecordPcm).
        // Otherwise only a down-hand for this client's own userId reaches
        // RaiseHandCallback.downHand through message 69.
        if (userId == null){
            return;
        }
        boolean isRequestSuc = raiseHandBean != null && raiseHandBean.raiseHand2ServerResult
                && raiseHandBean.raiseHandServer2ClientState !=  -1;
        if (isRequestSuc){//如果举手成功去下麦则忽略接收的下麦消息
            return;
        }else {
            if (userId.equals(uid)) {//下麦
                sendMessage2Main(69, 0, 0, null);
            }
        }
    }


    /**
     * Returns -1 for empty text, a room-wide chat ban (status 300005), a personal mute (300006) or
     * sending too fast (300003); -2 for text over 256 characters; 0 once queued. The rate check
     * runs before the length check, so an over-long message sent too soon gets -1.
     */
    public int sendMessage(String content) {
        if (TextUtils.isEmpty(content)){
            return -1;
        }
        String currentValue = RoomPolicyConfig.configMap.get("denyPublicChat");
        if(!TextUtils.isEmpty(currentValue) && "true".equals(currentValue)){
            sendMessage2Main(24, 0, 0, null);
            return -1;
        }
        if (!canChat) {//这个是针对禁言的，老师禁言更新
            sendMessage2Main(144, 0, 0, null);
            return -1;
        }

        long currentTime = System.currentTimeMillis();
        // sendChatRate is in seconds and defaults to 1. For example, with "3", a previous send at
        // 10000 ms and now 12500 ms, 2500 < 3000, so the send is refused; lastChatTime stays
        // unchanged, so refused attempts do not extend the wait.
        String chatTime = RoomPolicyConfig.configMap.get("sendChatRate");
        int time = 1;
        if (chatTime == null) {
            time = 1;
        } else {
            time = Integer.parseInt(chatTime);
        }
        if ((currentTime - lastChatTime) < (time * 1000)) {
            Message message = Message.obtain();
            message.what = 18;
            mHandler.sendMessage(message);
            return -1;
        }

        if (content.length() > 256) {
            return -2;
        }
        this.sendAsyThreadMessage(131, 0, 0, content);
        lastChatTime = currentTime;

        return 0;
    }

    /**
     * 停止服务
     */
    public void stopApi() {
        // Marking isdostop keeps release from stopping the session a second time.
        sendAsyThreadMessage(129, 0, 0, null);
        isdostop = true;
    }

    @Override
    public void release() {
        // The base class is released first, then local resources. Clearing the sdk callback stops
        // further ClientCallback events. If stopApi was never called, the session is stopped on a
        // pool thread and sdk is nulled there.
        super.release();
        lastRelease();
        if (sdk != null) {
            sdk.setCallback(null);
            if (!isdostop){
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        sdk.stopDBY();
                        sdk = null;
                    }
                });
            }
        }
    }

    private void lastRelease() {
        // Capture stops before the handler is cleared. After mHandler becomes null,
        // sendMessage2Main silently drops every later message, and clearing cb and the view means
        // later calls that use them must not dereference them.
        BitmapUtils.cleanBitmap();
        if (videoPublisher != null){
            videoPublisher.stopPublishVideo();
        }
        if (audioPublisher != null){
            audioPublisher.stopPublishAudio();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (cb != null) {
            cb = null;
        }
        if (mLivePlayerView != null) {
            mLivePlayerView.destory();
            mLivePlayerView = null;
        }
        ImageLoader.getinstance().destoryImageLoader();
        Runtime.getRuntime().gc();
    }


    @Override
    public void clear() {
        super.clear();
        // Resetting the count makes onlineUsers forward the next count even if it matches the old
        // one.
        currentOnlineStudentCount = 0;
        getLogInfo("normal","clear");
    }

    @Override
    public void pause() {
        // The sdk and analytics pause on the background thread through 133, and room log data is
        // collected for the current roomId and userId.
        super.pause();
        sendAsyThreadMessage(133, 0, 0, null);
        getLogInfo("normal","pause");
        LogMessageUtil.getRoomInfo(roomId,userId,logMessageBeanList);
    }

    @Override
    public void recovery() {
        // Mirrors pause: 134 resumes the sdk and analytics on the background thread.
        super.recovery();
        sendAsyThreadMessage(134, 0, 0, null);
        getLogInfo("normal","recovery");
    }

    @Override
    public void onPreviewFrame(byte[] data, int dataLength, int cameraRotation) {
        // Frames arriving after sdk is cleared are dropped. Each frame goes to both
        // transformLocalVideo and recordVideoData with the publisher's current width and height.
        if (sdk == null)
            return;
        sdk.transformLocalVideo(data, dataLength,VideoPublisher.CURRENT_WIDTH,VideoPublisher.CURRENT_HEIGHT, cameraRotation);
        sdk.recordVideoData(data, dataLength, VideoPublisher.CURRENT_WIDTH, VideoPublisher.CURRENT_HEIGHT, cameraRotation);
    }

    @Override
    public void cameraOpenFail() {
        sendMessage2Main(72, 0, 0, null);
    }

    @Override
    public void onGetPcmFrame(byte[] data, int dataLength) {
        // PCM frames are dropped once sdk is null.
        if (sdk != null) {
            sdk.recordAudioData(data, dataLength);
        }
    }
    @Override
    public void AudioOPenFail() {
        sendMessage2Main(73, 0, 0, null);
    }


    @Override
    public void publicDrawLineMsg(ArrayList<DrawPointBean> drawPoints) {
        // Drawing points go to the background thread, where sendDrawLine sends them only outside
        // one-to-many mode.
        sendAsyThreadMessage(135, 0, 0, drawPoints);
    }



    public void isLand(boolean visible) {
        if (videoPublisher != null) {
            videoPublisher.isLand(visible);
        }
    }

    @Override
    public void clientOnline(String uid, String nickname, int set) {
        // Any client coming online, whatever uid it has, re-runs the stream requests in async case
        // 130.
        sendAsyThreadMessage(130, 0, 0, null);
    }


    @Override
    protected void initThreadHandle() {
        // super runs first so the background handler exists before the first 151 check is posted.
        super.initThreadHandle();
        startCheckVideoThread();
    }


    private void startCheckVideoThread() {
        sendAsyThreadMessage(151,0,0,null);
    }

    /**
     * Runs on the background thread from the 151 check. Refreshing the timestamp first keeps the
     * same handle from being hidden again for another 20 seconds. Teacher and student views are
     * hidden through main message 22; a bound GLSurfaceView is hidden by posting to the main
     * handler, because views may only be changed on that thread.
     */
    private void hideVideoPlayerByhandle(int handle) {
        videoHandleUpdatesMap.put(handle, System.currentTimeMillis());
        if (teacherVideoMap.containsValue(handle)) {
            //老师的画面
            sendMessage2Main(22, 1, 0, null);
        } else if (studentVideoMap.containsValue(handle)){
            //小课堂的画面
            sendMessage2Main(22, 2, 0, null);
        } else if (isUsedVideoViewBind()){
            GLSurfaceView glsurfaceView = getVideoGLFrameSurfaceByHandle(handle);
            this.videoFirstFrame.clear();
            if (glsurfaceView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The GLSurfaceView is hidden with GONE, not destroyed.
                        if (glsurfaceView != null) {
                            glsurfaceView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

    }

    /**
     * A handle is hidden once its last timestamp is at least 20000 ms old. For example, last
     * 100000 and now 121000 gives 21000 ≥ 20000, so it is hidden and its timestamp becomes 121000.
     */
    private void doCheckVideoStream() {
        if (videoHandleUpdatesMap != null) {
            Set<Integer> sets = videoHandleUpdatesMap.keySet();
            long currentTime = System.currentTimeMillis();
            for (int handle : sets) {
                long lastTime = videoHandleUpdatesMap.get(handle);
                if (currentTime - lastTime >= 20 * 1000) {//20秒没有数据更新，就隐藏这个界面
                    hideVideoPlayerByhandle(handle);
                }
            }
        }
    }

    private void checkVideoStream() {
        doCheckVideoStream();
    }

    /**
     * Both push checks read false until the matching publisher has been created.
     */
    private boolean isStarStudentVideoPushing(){
        if (videoPublisher != null){
            return videoPublisher.isPushing();
        }
        return false;
    }
    private boolean isStarStudentAudioPushing(){
        if (audioPublisher != null){
            return audioPublisher.isPushing();
        }
        return false;
    }



    /**
     * Push is set to TCP, with domain and protocol chosen by DBYHelper. The join path is picked by
     * priority: lessonUrl (an illegal URL gets statusCode 300013 and no 150), then yaoqingCode,
     * then userId and roomId with the partner credentials. Every path uses a 5000 timeout and ends
     * by posting 150 with the result; for lessonUrl that happens later from requestAuthInfo.
     */
    private void startdby() {
        if (sdk == null) {
            getLogInfo("normal", "startdby", "startdby sdk null ");
            return;
        }
        int result = -1;
        sdk.setUsingUdp(false);//默认是tcp推流
        sdk.switchDomain(DBYHelper.getInstance().isUsedDBNetDomain());
        sdk.switchProtocol(DBYHelper.getInstance().isUseHttpsProtocol());
        if (!TextUtils.isEmpty(lessonUrl)) {
            if (!checkURLLegality(lessonUrl)) {
                statusCode(300013);
                return;

            }
            if (RequestHttp) {
                requestAuthInfo(lessonUrl, 5000);
            } else {
                result = sdk.startDBYURL(lessonUrl, 5000);
                getLogInfo("normal", "startDBYURL",
                        "lessonUrl:" + lessonUrl,
                        "timeout:" + 5000 + ",result:" + result);
                LogUtils.d(logType,"startDBYURL : lessonUrl:" + lessonUrl + ",timeout:" + 5000 + ",result:" + result);

                sendMessage2Main(150, result, 0, null);
            }
            // Runs right after the HTTP request is issued, before its response arrives.
            sdk.setJoinRoomType(lessonUrl);
        } else if (!TextUtils.isEmpty(yaoqingCode)) {
            result = sdk.startDBYCode(yaoqingCode, nickname, 5000);
            sdk.setJoinRoomType(yaoqingCode);
            getLogInfo("normal", "startDBYCode",
                    "yaoqingCode:" + yaoqingCode,
                    "nickname:" + nickname,
                    "timeout:" + 5000 + ",result:" + result);
            LogUtils.d(logType,"startDBYCode : yaoqingCode:" + yaoqingCode + ",nickname:" + nickname + ",result:" + result);


            sendMessage2Main(150, result, 0, null);
        } else {

            sdk.initPartnerIdAndAppKey(pid,appkey);
            result = sdk.startDBY(userId,nickname, roomId, role, 5000);
            getLogInfo("normal", "startDBY",
                    "userId:" + userId,
                    "nickname:" + nickname,
                    "roomId:" + roomId,
                    "role:" + role,
                    "timeout:" + 5000 + ",result:" + result);
            LogUtils.d(logType,"startDBY : userId:" + userId + ",nickname:" + nickname + ",roomId:" +  roomId  + ",result:" + result);

            sendMessage2Main(150, result, 0, null);

        }
    }

    /**
     * The response body of a GET on the lesson URL is passed to sdk.startDBYByAuthInfo. An empty
     * body, a null sdk or a failed request each report 150 with -1.
     */
    private void requestAuthInfo(final String url, final int timeOut) {

        OkhttpUtils.getInstance().get(url
                , new OkhttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        int result = -1;
                        if (sdk != null) {
                            if (!TextUtils.isEmpty(response)) {
                                result = sdk.startDBYByAuthInfo(response, timeOut);
                                getLogInfo("normal", "requestAuthInfo startDBYURL",
                                        "lessonUrl:" + lessonUrl,
                                        "timeout:" + timeOut + ",result:" + result);
                                LogUtils.d(logType,"requestAuthInfo startDBYURL : lessonUrl:" + lessonUrl + ",timeout:" + timeOut + ",result:" + result);

                            } else {
                                LogUtils.e(logType,"requestAuthInfo onSuccess result null");
                                getLogInfo("normal","requestAuthInfo","error: response null ");
                            }
                        } else {
                            LogUtils.e(logType,"skd null");
                        }
                        sendMessage2Main(150, result, 0, null);
                    }

                    @Override
                    public void onFail(Exception e) {
                        LogUtils.e(logType,"requestAuthInfo error:" + e.toString());
                        getLogInfo("normal","requestAuthInfo","error:" + e.toString());
                        sendMessage2Main(150, -1, 0, null);
                    }


                });
    }


    public void setSurfaceView(SurfaceView surfaceView) {
        mLivePlayerView.setSurfaceView(surfaceView);
    }


    /**
     * Nothing is sent in one-to-many mode, without an sdk, or when PlayerUtils.changeLine returns
     * null.
     */
    private void sendDrawLine(ArrayList<DrawPointBean> drawPoints) {
        if (isOne2More) {
            return;
        }
        if (sdk == null)
            return;
        float[] line = PlayerUtils.changeLine(drawPoints);
        if (line == null)
            return;

        sdk.publicDrawLineMsg(line, line.length);
    }


    /**
     * Builds a pooled Message and sends it to the main handler; after lastRelease has cleared
     * mHandler, messages are dropped silently.
     */
    private void sendMessage2Main(int what,int arg1,int arg2,Object data){
        if (mHandler != null){
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = data;
            mHandler.sendMessage(message);
        }
    }


}
