/*
 * Hosts a player view that fills this frame and, once startLive runs, a player bound to it. The
 * player's callbacks become calls on three listeners the screen sets, and each call is skipped
 * while its listener is null. Commands and lifecycle forwards do nothing before startLive creates
 * the player or after onStopApi releases it. A failure inside startLive reaches the screen only if
 * the live listener is already set.
 */
package com.valsafen.duobeiapp.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.AnswerCallback;
import com.lanberio.callback.ChatMsgRefreshCallback;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.player.LivePlayer;
import com.lanberio.widget.LivePlayerView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 直播视图: the live player and its view in one, telling the screen what the room does through
 * three listeners (live state, chat, votes).
 */
public class JCloudLiveView extends FrameLayout {
    /**
     * Created in the constructor and kept for the view's life; each new player is built over it.
     */
    private LivePlayerView mLivePlayerView;
    /**
     * Null before startLive and after onStopApi; every method that uses it checks first.
     */
    private LivePlayer mLivePlayer;
    private IChatMessageListener chatMessageListener;
    private ICloudLiveListener liveListener;
    private ICloudVoteListener voteListener;
    /** The height the layout gave, restored when leaving fullscreen. */
    private int normalHeight;

    public JCloudLiveView(Context context) {
        this(context, null);
    }

    public JCloudLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLivePlayerView = new LivePlayerView(context);
        addView(mLivePlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only stores the listener; chat refreshes that arrive before it is set are dropped.
     */
    public void initChat(IChatMessageListener listener) {
        chatMessageListener = listener;
    }

    public void setLiveListener(ICloudLiveListener listener) {
        liveListener = listener;
    }

    public void setVoteListener(ICloudVoteListener listener) {
        voteListener = listener;
    }

    /**
     * Enters the room at playUrl under nickName.
     */
    public void startLive(String playUrl, String nickName) {
        // Any exception while building, configuring or starting is reported as a connect failure
        // carrying the exception's message. If the player was already created, the field stays
        // set, so onStopApi still stops and releases it.
        try {
            mLivePlayer = new LivePlayer(getContext(), mLivePlayerView);
            mLivePlayer.setPlayInfo(playUrl, nickName, true);
            mLivePlayer.setLiveMessageCallback(liveMessageCallback);
            mLivePlayer.setChatMsgRefreshCallback(chatMsgRefreshCallback);
            mLivePlayer.setRaiseHandCallback(raiseHandCallback);
            mLivePlayer.setMicRequestCallback(micRequestCallback);
            mLivePlayer.setAnswerCallback(answerCallback);
            mLivePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (liveListener != null) {
                liveListener.connectFail(e.getMessage());
            }
        }
    }

    /**
     * Does nothing; only onResume, onPause and onStopApi reach the player.
     */
    public void onStart() {
    }

    public void onResume() {
        // Resuming before startLive is a no-op.
        if (mLivePlayer != null) {
            mLivePlayer.recovery();
        }
    }

    public void onPause() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    /**
     * Leaves the room and releases the player.
     */
    public void onStopApi() {
        if (mLivePlayer != null) {
            // stopApi runs before release, and the field is then cleared, so a second onStopApi or
            // any later command does nothing.
            mLivePlayer.stopApi();
            mLivePlayer.release();
            mLivePlayer = null;
        }
    }

    /**
     * Fullscreen fills the screen with the player.
     */
    public void actionFullscreen(boolean isFullscreen) {
        // Works on the layout params the parent gave; when there are none, only the player is told
        // the flag.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            if (isFullscreen) {
                // The height is saved only when it is not already MATCH_PARENT, so entering
                // fullscreen twice keeps the first value. For example, 200 px is saved, replaced
                // by MATCH_PARENT, and restored on exit.
                if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    normalHeight = params.height;
                }
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (normalHeight != 0) {
                params.height = normalHeight;
            }
            setLayoutParams(params);
        }
        if (mLivePlayer != null) {
            // The player receives the same flag after the layout change.
            mLivePlayer.isLand(isFullscreen);
        }
    }

    public void setVote(int voteId) {
        if (mLivePlayer != null) {
            mLivePlayer.vote(voteId);
        }
    }

    /**
     * This and the other commands are dropped, not queued, while no player exists.
     */
    public void actionSendMessage(String msg) {
        if (mLivePlayer != null) {
            mLivePlayer.sendMessage(msg);
        }
    }

    public void actionHandup() {
        if (mLivePlayer != null) {
            mLivePlayer.raiseHand();
        }
    }

    public void setUserCameraStatus(int status) {
        if (mLivePlayer != null) {
            mLivePlayer.setUserCameraStatus(status);
        }
    }

    /**
     * Maps the player's room events onto the live and vote listeners. Per-message content, slide
     * and announcement events are received and ignored.
     */
    private LiveMessageCallback liveMessageCallback = new LiveMessageCallback() {
        @Override
        public void networkNotConnected() {
            if (liveListener != null) {
                liveListener.connectFail("网络未连接");
            }
        }

        @Override
        public void loading() {
            if (liveListener != null) {
                liveListener.onLoading();
            }
        }

        @Override
        public void connected() {
            if (liveListener != null) {
                liveListener.connectSuccess();
            }
        }

        @Override
        public void connectFail(String message) {
            // connectFail always goes first, and two exact message texts then add a more specific
            // call, so the screen gets both for those cases.
            if (liveListener == null) {
                return;
            }
            liveListener.connectFail(message);
            if ("课程未开始".equals(message)) {
                liveListener.onLiveUnStart();
            } else if ("课程已结束".equals(message)) {
                liveListener.onLiveEnd();
            }
        }

        @Override
        public void statusCode(int code, String message) {
            if (liveListener == null) {
                return;
            }
            // Only these two codes are acted on; other codes and the message are ignored.
            // onLiveStart is also reached from teacherOnline, so either event can start the
            // screen.
            if (code == 300001) {
                liveListener.onLiveStart();
            } else if (code == 300002) {
                liveListener.onLiveLeave();
            }
        }

        @Override
        public void kickoff() {
            if (liveListener != null) {
                liveListener.accountRepeatLogin();
            }
        }

        @Override
        public void onlineUserCount(int count) {
            if (liveListener != null) {
                liveListener.onlinePeople(count);
            }
        }

        @Override
        public void teacherOnline() {
            if (liveListener != null) {
                liveListener.onLiveStart();
            }
        }

        @Override
        public void voteStart(int voteType) {
            if (voteListener != null) {
                voteListener.voteStart(voteType);
            }
        }

        @Override
        public void voteEnd() {
            if (voteListener != null) {
                voteListener.voteEnd();
            }
        }

        @Override
        public void voteClose() {
            if (voteListener != null) {
                voteListener.voteClose();
            }
        }

        @Override
        public void voteInfo(JSONObject result) {
            if (voteListener != null) {
                voteListener.voteInfo(result);
            }
        }

        @Override
        public void handleClearChat() {
            if (chatMessageListener != null) {
                // A clear is sent as a refresh with two new empty lists, so both the full chat and
                // the teacher list empty.
                chatMessageListener.onRefreshMessage(new ArrayList<ChatBean>(), new ArrayList<ChatBean>());
            }
        }

        // Left empty: chat reaches the screen only through chatMsgRefreshCallback and the clear
        // above.
        @Override
        public void handleContent(ArrayList chatBeans) {
        }

        @Override
        public void handleContent(ChatBean chatBean) {
        }

        @Override
        public void pptMessage(int pageId, int slideCount) {
        }

        @Override
        public void handleAnnounceMessage(String content) {
        }
    };

    /**
     * Every refresh gives the whole chat; the teacher's messages (role 1) are also listed apart.
     */
    private ChatMsgRefreshCallback chatMsgRefreshCallback = new ChatMsgRefreshCallback() {
        @Override
        public void refreshChatMsg(ArrayList<ChatBean> chatMsg) {
            // The teacher list is rebuilt from the full list on every refresh, so the two always
            // match. The full list is passed on as the player gave it.
            ArrayList<ChatBean> teacherMsg = new ArrayList<>();
            for (ChatBean bean : chatMsg) {
                if (bean.getRole() == 1) {
                    teacherMsg.add(bean);
                }
            }
            if (chatMessageListener != null) {
                chatMessageListener.onRefreshMessage(chatMsg, teacherMsg);
            }
        }
    };

    private RaiseHandCallback raiseHandCallback = new RaiseHandCallback() {
        @Override
        public void requestCamera() {
            // Only the camera request is forwarded; the hand-raise outcomes are ignored.
            if (liveListener != null) {
                liveListener.requestCameraRermission();
            }
        }

        @Override
        public void handSuccess() {
        }

        @Override
        public void handFail() {
        }

        @Override
        public void banHand() {
        }

        @Override
        public void downHand() {
        }
    };

    private MicRequestCallback micRequestCallback = new MicRequestCallback() {
        @Override
        public void startSendMic() {
            // Reported as a microphone permission request; closeMic is ignored.
            if (liveListener != null) {
                liveListener.requestMicRermission();
            }
        }

        @Override
        public void closeMic() {
        }
    };

    /**
     * Both answer outcomes are ignored; vote results reach the screen only through voteInfo.
     */
    private AnswerCallback answerCallback = new AnswerCallback() {
        @Override
        public void answerSuccess() {
        }

        @Override
        public void answerFial() {
        }
    };

    /**
     * Called with the whole chat and its teacher subset, or with two empty lists when the room
     * clears the chat.
     */
    public interface IChatMessageListener {
        void onRefreshMessage(ArrayList<ChatBean> msg, ArrayList<ChatBean> teacherMsg);
    }

    /**
     * connectFail receives message text: an exception's message, a fixed text, or the player's own
     * message.
     */
    public interface ICloudLiveListener {
        void onLoading();

        void connectFail(String eventCode);

        void connectSuccess();

        void onLiveUnStart();

        void onLiveStart();

        void onLiveWaiting();

        void onLiveLeave();

        void onLiveEnd();

        void accountRepeatLogin();

        void requestCameraRermission();

        void requestMicRermission();

        void onlinePeople(int count);
    }

    /**
     * Each method maps one to one onto a player event of the same kind.
     */
    public interface ICloudVoteListener {
        void voteStart(int voteId);

        void voteEnd();

        void voteClose();

        void voteInfo(JSONObject resultJson);
    }
}
