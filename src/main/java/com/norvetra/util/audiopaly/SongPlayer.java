/*
 * Plays one audio path at a time through a process-wide singleton MediaPlayer and reports to a
 * single SongPlayCallBack. From IDLE, play starts asynchronous preparation; from PAUSED it
 * resumes. onPrepared starts playback only if the state is still PREPARING, so a pause during
 * preparation holds it. The prepared flag records whether onPrepared has run, letting play and
 * seekTo tell a prepared pause from one made while loading. A CustomChronometer2 runs during
 * playback and on each tick pushes position and duration to the callback; stop, pause, completion
 * and release stop it.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;

import com.norvetra.util.CustomChronometer2;
import com.norvetra.util.Helper;

public class SongPlayer implements
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private String TAG = "SongPlayer";
	
	private String songPath;
	private MediaPlayer mMediaPlayer;

	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_ERROR = 4;
	

	/**
	 * Set in onPrepared; -1 until the first preparation and kept after stop.
	 */
	private int audioDuration = -1;

	private int playState = STATE_IDLE;
	private boolean prepared;

	private static SongPlayer songPlayer;

	private SongPlayer() {
		mChronometer = new CustomChronometer2();
		mChronometer.onChronometerListener(mOnChronometerListener);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		playState = STATE_IDLE;
	}

	public static SongPlayer getInstance() {
		// Double-checked: the inner test keeps two threads that both saw null from building two
		// instances.
		if (songPlayer == null) {
			synchronized (SongPlayer.class) {
				if (songPlayer == null) {
					songPlayer = new SongPlayer();
				}
			}
		}
		return songPlayer;
	}

	private void startTime() {
		mChronometer.start();
	}

	public void play() {
		try {
			if (playState == STATE_IDLE) {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(songPath);

				// Cleared before preparing so a pause before onPrepared is recognised as
				// unprepared.
				prepared = false;
				mMediaPlayer.prepareAsync();
				playState = STATE_PREPARING;

				if (songPlayCallBack != null) {
					songPlayCallBack.onPrepare();
				}

			} else if (playState == STATE_PAUSED && !prepared) {
				// Paused while still preparing: going back to PREPARING lets the pending
				// onPrepared start playback.
				playState = STATE_PREPARING;
				if (songPlayCallBack != null) {
					songPlayCallBack.onPrepare();
				}
			} else if (playState == STATE_PAUSED) {
				// Prepared and paused: resume in place, report the duration and restart the
				// chronometer.
				mMediaPlayer.start();
				playState = STATE_PLAYING;
				if (songPlayCallBack != null) {
					songPlayCallBack.onPlay();
					songPlayCallBack.setTotalDuration(mMediaPlayer.getDuration());
				}
				startTime();
			}
		} catch (Exception e) {
			e.printStackTrace();

			// No branch of play handles ERROR, so further play calls do nothing until stop returns
			// the state to IDLE.
			playState = STATE_ERROR;
		}
	}

	public boolean isPause() {
		return mMediaPlayer.isPlaying() == false && playState == STATE_PAUSED;
	}

	public void pause() {

		mChronometer.stop();
		
		// MediaPlayer.pause is skipped while preparing, as it is not valid before onPrepared; the
		// PAUSED state alone keeps onPrepared from starting.
		if (playState != STATE_PREPARING) mMediaPlayer.pause();
		playState = STATE_PAUSED;

		if (songPlayCallBack != null) {
			songPlayCallBack.onPause();
		}
	}

	public void stop() {
		
		mChronometer.stop();
		
		mMediaPlayer.reset();
		playState = STATE_IDLE;
		// The path is cleared, so setAudioPath must be called before the next play.
		songPath = "";
		if (songPlayCallBack != null) {
			songPlayCallBack.onStop();
		}
	}

	public void release() {
		mChronometer.stop();
		playState = STATE_IDLE;
		synchronized (SongPlayer.class) {
			// Clears the singleton only if it is this instance, so the next getInstance builds a
			// fresh player.
			if (songPlayer == this) {
				songPlayer = null;
			}
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void setAudioPath(String path) {
		this.songPath = path;
	}

	public void seekTo(int msec) {
		// Seeks only on a prepared player; requests while idle, preparing, paused before
		// preparation or in ERROR are dropped.
		if (playState == STATE_IDLE || playState == STATE_PREPARING) {
			// do nothing
		} else if (playState == STATE_PAUSED && prepared) {
			mMediaPlayer.seekTo(msec);
		} else if (playState == STATE_PLAYING) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public int getDuration() {
		return audioDuration;
	}

	public int getPosition() {
		if (mMediaPlayer != null && playState == STATE_PLAYING) {
			return mMediaPlayer.getCurrentPosition();
		} else {
			return -1;
		}
	}

	private CustomChronometer2 mChronometer;
	CustomChronometer2.OnChronometerListener2 mOnChronometerListener = new CustomChronometer2.OnChronometerListener2() {

		@Override
		public void onChronometerTick(int sec, int curTime) {
			Helper.log(TAG, "onChronometerTick, getPlayerState(): "
							+ getPlayerState() + ", current:"
							+ mMediaPlayer.getCurrentPosition() + ", count:"
							+ getDuration());
			// Progress is pushed while playing or preparing, as the current position in
			// milliseconds against audioDuration.
			if (getPlayerState()) {
				if (songPlayCallBack != null) {
					songPlayCallBack.setProgress(mMediaPlayer.getCurrentPosition(), getDuration());
				}
			}
		}

		@Override
		public void onChronometerFinish(int sec, int curTime) {
		
		}
	};

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Helper.log(TAG, " media player error_unknown " + songPath);
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Helper.log(TAG, "URL is not valid");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Helper.log(TAG, "Media server died");
			break;
		default:
			Helper.log(TAG, " MediaPlayer onError: " + what);
			break;
		}
		// Returning false makes MediaPlayer call onCompletion, which puts the player back in IDLE
		// and reports onComplete.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Helper.log(TAG, "onCompletion");
		
		mChronometer.stop();
		
		// Back to IDLE with no path, so a new path must be set before playing again.
		playState = STATE_IDLE;
		songPath = "";
		if (songPlayCallBack != null) {
			songPlayCallBack.onComplete();
		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		Helper.log(TAG, " onPrepared path:" + songPath);
		try {
			prepared = true;
			// Duration is read only if the player was not stopped while preparing.
			if (playState != STATE_IDLE) {
				audioDuration = mMediaPlayer.getDuration();
			}
			// 已停止或准备中暂停时不再开始播放
			if (playState == STATE_PREPARING) {
				// Started only when still PREPARING; if paused meanwhile, prepared stays true so
				// the next play resumes with start.
				mMediaPlayer.start();
				startTime();
				playState = STATE_PLAYING;
				if (songPlayCallBack != null) {
					//开始播放
					songPlayCallBack.onPlay();
					songPlayCallBack.setTotalDuration(audioDuration);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 所有的状态判断调这个方法
	 * @return 正在播放或准备中
	 */
	public boolean getPlayerState() {
		return playState == STATE_PLAYING || playState == STATE_PREPARING;
	}

	private SongPlayCallBack songPlayCallBack;

	public void setPlayCallBack(SongPlayCallBack cb) {
		songPlayCallBack = cb;
	}
}
