/*
 * Wraps one MediaPlayer in a four-state machine (idle, preparing, playing, paused) and reports
 * each transition to an optional AudioPlayerCallback. play() from idle resets the player, loads
 * audioPath and prepares asynchronously, and onPrepared starts playback only if the state is still
 * preparing. The prepared flag lets a pause during preparation resume without preparing again.
 * setAudioPath has to come before play(), and release() has to be the last call because it nulls
 * the player.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    private int playState = STATE_IDLE;
    private String audioPath;
    private AudioPlayerCallback callback;
    private MediaPlayer mMediaPlayer;
    /**
     * True once onPrepared has fired for the current source, and reset to false on each new
     * prepare.
     */
    private boolean prepared;


    public AudioPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        playState = STATE_IDLE;
        this.audioPath = "";
    }

    /**
     * Does nothing while preparing or playing. From paused, the prepared flag picks the branch: if
     * not yet prepared, the state returns to preparing so onPrepared starts playback; if already
     * prepared, playback resumes directly.
     */
    public void play() {
        try {
            if (playState == STATE_IDLE) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(audioPath);
                prepared = false;
                mMediaPlayer.prepareAsync();
                playState = STATE_PREPARING;
                if (callback != null) callback.onPrepare();
            } else if (playState == STATE_PAUSED && !prepared) {
                playState = STATE_PREPARING;
                if (callback != null) callback.onPrepare();
            } else if (playState == STATE_PAUSED) {
                mMediaPlayer.start();
                playState = STATE_PLAYING;
                if (callback != null) callback.onPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as setDataSource rejecting the path, returns the player to
            // idle and reports onError.
            playState = STATE_IDLE;
            mMediaPlayer.reset();
            if (callback != null) callback.onError();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // If stop() or pause() ran while preparing, the state is already IDLE or PAUSED and the
            // prepared audio is not started.
            prepared = true;
            if (playState == STATE_PREPARING) {
                mMediaPlayer.start();
                playState = STATE_PLAYING;
                if (callback != null) callback.onPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // While preparing, the player has not started, so only the state changes. onPrepared then
        // sees PAUSED and does not start.
        if (playState != STATE_PREPARING) mMediaPlayer.pause();
        playState = STATE_PAUSED;
        if (callback != null) callback.onPause();
    }

    public void stop() {
        mMediaPlayer.reset();
        playState = STATE_IDLE;
        // Clearing the path means the next play() needs a fresh setAudioPath.
        this.audioPath = "";
        if (callback != null) callback.onStop();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playState = STATE_IDLE;
        if (callback != null) callback.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playState = STATE_IDLE;
        mMediaPlayer.reset();
        if (callback != null) callback.onError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }


    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void seekTo(int time) {
        // Seeking is applied only while playing, and any other state ignores the request.
        if (playState == STATE_IDLE || playState == STATE_PREPARING || playState == STATE_PAUSED) return;
        if (playState == STATE_PLAYING) {
            mMediaPlayer.seekTo(time);
        }
    }

    public int getDuration() {
        // Returns -1 when idle or preparing.
        if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
            return mMediaPlayer.getDuration();
        }
        return -1;
    }

    public int getPosition() {
        if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
            return mMediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * True while playing or still preparing. Paused and idle both count as not playing.
     */
    public boolean getPlayerState() {
        return playState == STATE_PLAYING || playState == STATE_PREPARING;
    }


    public void setPlayCallBack(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    public AudioPlayerCallback getCallback() {
        return callback;
    }
}
