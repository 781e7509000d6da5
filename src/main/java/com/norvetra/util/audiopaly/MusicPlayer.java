/*
 * Keeps a playlist of MusicItem entries and plays one at a time through a single Android
 * MediaPlayer, serving the ServicePlayerInterface stub methods. play picks the item's source,
 * preferring locally stored files, and prepares it asynchronously. onPrepared then starts playback
 * unless a stop, pause or position change has put the state back to idle. The play rule steers
 * last, next and what onCompletion does when an item ends, while the shared state and position
 * fields drive every call. Registered MusicPlayerCallBack listeners hear of play, pause, stop,
 * failure and the end of the list.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.pridaza.chs.MusicItem;
import com.pridaza.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayer extends ServicePlayerInterface.Stub implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private List<MusicItem> list;
	private int position = 0;
	/**
	 * Holds one of ORDER, LOOP, RANDOM or REPEAT; REPEAT has no case in last or next, so those
	 * keep the position and replay the current item.
	 */
	private int rule = ORDER;
	public final static int ORDER = 1;// 顺序播放
	public final static int LOOP = 2;// 列表循环
	public final static int RANDOM = 3;// 随机播放
	public final static int REPEAT = 4;// 单曲循环
	
	public final static int STATE_IDLE = 0;// 未播放
	public final static int STATE_PREPARING = 1;// 准备状态
	public final static int STATE_PLAYING = 3;// 正在播放
	public final static int STATE_PAUSED = 4;// 暂停播放
	
	/**
	 * Holds one of the STATE_ constants; PREPARING lasts from prepareAsync until onPrepared, and
	 * only IDLE stops onPrepared from starting playback.
	 */
	private int state;

	private MediaPlayer mPlayer;
	private ArrayList<MusicPlayerCallBack> callBacks;

	public MusicPlayer() {
		createPlayer();

		list = new ArrayList<MusicItem>();
		callBacks = new ArrayList<MusicPlayerCallBack>();
	}

	@Override
	public void play() {
		if (list.size() == 0) {
			return;
		}

		MusicItem item = list.get(position);
		try {
			// Resumes only from PAUSED; from any other state, including PLAYING, the current item
			// is loaded again from its start.
			if (state == STATE_PAUSED) {
				mPlayer.start();
				state = STATE_PLAYING;
			} else {
				// 开始播放
				String url = item.getUrlPath();
				// online
				String localPathOnline = FileManager
						.getInstance()
						.getStudyFilePath(item.getUrlPath());
				if (new File(localPathOnline).exists()) {
					url = localPathOnline;
				}

				/**试听文件**/
				String localPath = FileManager.getInstance().getStudyFilePath(item.getId());
				// Checked after the url-based copy, so a file stored under the item's id wins over
				// both that copy and the remote url.
				if (new File(localPath).exists()) {
					url = localPath;
				}

				// Set before prepareAsync so the later onPrepared sees a non-idle state and starts
				// the player.
				state = STATE_PREPARING;
				mPlayer.reset();
				mPlayer.setDataSource(url);
				mPlayer.prepareAsync();
			}
			
			// 开始播放
			for (MusicPlayerCallBack cb : callBacks) {
				// Null entries are skipped; onPlay fires as soon as preparation is requested,
				// before any sound starts.
				if(cb != null)
					cb.onPlay(item);
			}

		} catch (Exception e) {
            Helper.log("----play error");
			playFailed();
		}
	}

	private void createPlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
	}

	private void playFailed() {
		state = STATE_IDLE;
		for (MusicPlayerCallBack cb : callBacks) {
			if(cb != null)
				cb.onPlayFailed();
		}
	}

	@Override
	public void pause() {
		MusicItem item = list.get(position);

		// Pausing outside PLAYING (preparing, idle or already paused) resets the player, so the
		// next play prepares the item afresh, and IDLE keeps a pending onPrepared from starting
		// it.
		if (state == STATE_PLAYING) {
			mPlayer.pause();
			state = STATE_PAUSED;
		} else {
			mPlayer.reset();
			state = STATE_IDLE;
		}
		
		// 结束 - 暂停了
		for (MusicPlayerCallBack cb : callBacks) {
			if(cb != null)
				cb.onPause(item);
	    }
	}

	@Override
	public List<MusicItem> getMusicList() {
		return list;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void stop() {
		mPlayer.reset();
		state = STATE_IDLE;
		// Position returns to the first item, so a later play starts the list over.
		position = 0;
		
		// 结束 - 销毁了
		for (MusicPlayerCallBack cb : callBacks) {
			if(cb != null)
				cb.onStop();
	    }
	}

	@Override
	public void release() {
		mPlayer.reset();
		mPlayer.release();
		mPlayer = null;
	}

	@Override
	public void resetMediaPlayer(List<MusicItem> list) {
		// Swaps in the given list by reference and rewinds to its first item, without playing or
		// notifying listeners.
		mPlayer.reset();
		position = 0;
		this.list = list;
		state = STATE_IDLE;
	}

	@Override
	public void setPosition(int position) {
		// Reset to IDLE first so play takes the prepare branch rather than resuming a paused item.
		mPlayer.reset();
		state = STATE_IDLE;
		this.position = position;
		play();
	}

	@Override
	public void last() {
		switch (rule) {
		case ORDER:// 顺序播放
			// At the first item order mode leaves the position unchanged, so setPosition restarts
			// that item.
			if (position > 0) {
				position -= 1;
			}
			break;

		case LOOP:// 列表循环
			if (position > 0) {
				position -= 1;
			} else if (position == 0) {
				// Wraps from the first item to the last: with 5 items, 0 becomes 4.
				position = list.size() - 1;
			}
			break;
			
		case RANDOM:// 随机播放
			Random rand = new Random();
			int p = rand.nextInt(list.size());
			while (list.size() > 1 && position == p) {// 确保p不为刚刚播放过的音乐
				p = rand.nextInt(list.size());
			}
			position = p;

		default:
			break;
		}
		// Every rule, REPEAT included through default, ends here, and setPosition reloads whatever
		// item position now names.
		setPosition(position);
	}

	@Override
	public void next() {
		switch (rule) {

		case ORDER:// 顺序播放
			if (position < list.size() - 1) {
				position += 1;
			}
			break;

		case LOOP:// 列表循环
			if (position < list.size() - 1) {
				position += 1;
			} else {
				// With 5 items, position 4 wraps to 0.
				position = 0;
			}
			break;

		case RANDOM:// 随机播放
			Random rand = new Random();
			int p = rand.nextInt(list.size());
			while (list.size() > 1 && position == p) {// 确保p不为刚刚播放过的音乐
				p = rand.nextInt(list.size());
			}
			position = p;
			
		default:
			break;
		}

		setPosition(position);

	}

	@Override
	public int getRule() {
		return rule;
	}

	@Override
	public void setRule(int rule) {
		this.rule = rule;
	}

	@Override
	public int getProgress() {
		// Milliseconds from MediaPlayer, or -1 when not playing, including while paused or
		// preparing.
		if (state == STATE_PLAYING) {
			return  mPlayer.getCurrentPosition();
		} else {
			return -1;
		}
	}

	@Override
	public int getDuration() {
		if (state == STATE_PLAYING) {
			return mPlayer.getDuration();
		} else {
			return -1;
		}
	}

	@Override
	public boolean getPlayerState() {
		// Preparing counts as active, so callers see a requested play as playing.
		return state == STATE_PLAYING || state == STATE_PREPARING;
	}

	@Override
	public void seekTo(int msec) {
		if(mPlayer != null) {
			try{
				// MediaPlayer throws IllegalStateException when seeking in states such as idle;
				// the seek is then dropped.
				mPlayer.seekTo(msec);
			} catch (IllegalStateException e) {
			}
		}
	}
	
	public void addMusicPlayCallBack(MusicPlayerCallBack cb) {
		callBacks.add(cb);
	}

	public void removeMusicPlayCallBack(MusicPlayerCallBack cb) {
		callBacks.remove(cb);
	}

	// The media file has been preliminarily parsed,nobuffering
	@Override
	public void onPrepared(MediaPlayer mp) {
		Helper.log("---onPrepared");

		// 已停止时不再开始播放
		if (state != STATE_IDLE) {

			// Reached only if no pause, stop or position change set the state back to IDLE since
			// prepareAsync.
			mPlayer.start();
			state = STATE_PLAYING;
		}
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// after play over play next
		if (rule == ORDER && position == list.size() - 1) {
			// In order mode the last item ends the list: rewind to the first item, go idle and
			// report completion instead of advancing.
			position = 0;
			state = STATE_IDLE;
			mPlayer.reset();
			
			// 播放结束
			for (MusicPlayerCallBack cb : callBacks) {
				if(cb != null)
					cb.onCompletion();
		    }
		} else {
			// Other cases advance by the rule; in REPEAT mode next keeps the position and replays
			// the same item.
			next();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED reset the player and notify callbacks;
		// the other codes are only logged.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Helper.log("media player error_unknown");
			mPlayer.reset();
			
			// 结束 - 中途失败
			playFailed();
			
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Helper.log("URL is not valid");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:

			Helper.log("Media server died");
			// After the media server dies the old player is unusable, so it is released and
			// rebuilt with the same listeners before failure is reported.
			mPlayer.release();
			createPlayer();
			playFailed();

			break;
		default:
			break;
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
