/*
 * Hosts one MusicPlayer for the app's audio and returns it from onBind, so bound clients drive the
 * player directly. A callback shows a notification when an item starts playing and removes it on
 * stop. It also reports each play as an audio study item. A receiver registered in onCreate reacts
 * to outgoing calls and to the app's own broadcasts. It can pause playback, pause it for a while
 * and resume it later, or stop playback and empty the playlist. onDestroy unregisters the
 * receiver, stops and releases the player, and drops the reference.
 */
package com.norvetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norvetra.activity.study.MusicPlayActivity;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.pridaza.chs.MusicItem;
import com.pridaza.chs.R;

public class MusicService extends Service {
    private MusicPlayer mPlayer;
    /**
     * Every branch checks for a null player before acting on it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("norvetra.intent.action.MUSIC_STOP_PLAY") ||
                    action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                if (mPlayer != null && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                }

            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY")) {
                // The temp flag is set only when this receiver actually paused an active player.
                // So a later TEMP_PLAY_FINISH does not start playback that was already paused for
                // another reason.
                if (mPlayer != null && mPlayer.getPlayerState()) {
                    mPlayer.pause();
                    isTempPlay = true;
                }

            } else if (action.equals("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH")) {
                // The flag is cleared before play(), so a repeated FINISH broadcast does not
                // resume a second time.
                if (mPlayer != null && isTempPlay) {
                    isTempPlay = false;
                    mPlayer.play();
                }

            } else if (action.equals("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST")) {
                if (mPlayer != null) {
                    // Playback is stopped first, then the list returned by getMusicList is
                    // emptied.
                    mPlayer.stop();
                    mPlayer.getMusicList().clear();
                }
            }
        }
    };

    private static final int MUSIC_NOTIFICATION_ID = 100;
    /**
     * Because this field is static, the temp-pause flag is shared by every instance of the service
     * in the process and outlives a destroyed instance.
     */
    private static boolean isTempPlay;

    @Override
    public IBinder onBind(Intent intent) {
        Helper.log("MusicService IBinder");
        // The player object itself serves as the binder handed to clients.
        return mPlayer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Helper.log("MusicService onCreate");
        mPlayer = new MusicPlayer();
        mPlayer.addMusicPlayCallBack(new MusicPlayerCallBack() {
            @Override
            public void onPlay(MusicItem item) {
                super.onPlay(item);
                // Play and stop pass the same MUSIC_NOTIFICATION_ID, so removeNotification targets
                // the entry that showNotification created.
                NoticeBarManager.instance().showNotification(MusicService.this, getString(R.string.study_playing), item.getTitle(),
                        MUSIC_NOTIFICATION_ID, MusicPlayActivity.class);
                UMengHelper.studyItem(MusicService.this, StudyItemType.AUDIO);
            }

            @Override
            public void onStop() {
                super.onStop();
                NoticeBarManager.instance().removeNotification(MusicService.this, MUSIC_NOTIFICATION_ID);
            }

            @Override
            public void onPause(MusicItem item) {
                super.onPause(item);
            }
        });
        // Registering here ties the receiver to the service's lifetime, and onDestroy undoes it.
        registerNewCall();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerNewCall() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction("norvetra.intent.action.MUSIC_STOP_PLAY");
        filter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY");
        filter.addAction("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH");
        filter.addAction("norvetra.intent.action.MUSIC_STOP_AND_CLEAR_PLAYLIST");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Helper.log("MusicService onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (mPlayer != null) {
            // The player is stopped before release, then the field is nulled so later null checks
            // skip it.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        super.onDestroy();
    }
}
