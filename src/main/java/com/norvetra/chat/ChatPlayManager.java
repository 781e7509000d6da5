/*
 * Plays chat voice messages one at a time through the shared SongPlayer singleton, downloading
 * remote audio first when no local copy exists. playAudio maps the tag to a local path with
 * Helper.formatAudioUrl and either plays that file at once or starts a download whose listener
 * begins playback on success. The state lives in tagCurrentPlaying, tagCurrentDownloading and
 * currentItemView, and every stop, completion or failure path clears it. Results go to the
 * IPlayCallBack given to the constructor, and setChatState lets a rebuilt row view re-attach to
 * whatever is playing or downloading.
 */
package com.norvetra.chat;

import android.text.TextUtils;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;

public class ChatPlayManager {	
	/**
	 * Tag of the item being played or fetched; it is set when a download starts too, so isPlaying
	 * is true while the file is still downloading.
	 */
	private String tagCurrentPlaying;
	/**
	 * Non-empty only between the start of a download and its success or failure; stopPlayAudio
	 * uses it to choose cancelling the download over stopping the player.
	 */
	private String tagCurrentDownloading;
	private SongPlayer songPlayer;
	private IPlayCallBack mIPlayCallBack;
	/**
	 * Row view that shows the current animation or download indicator; it is reset to null
	 * whenever the state is cleared.
	 */
	private IPlayListener currentItemView;
	private SongPlayCallBack mSongPlayCallBack = new SongPlayCallBack(){
		
		@Override
		public void onPlay() {
			super.onPlay();
			Helper.log("playAudio  onPlay:");
		}
		@Override
		public void onPause() {
			Helper.log("playAudio  onPause:");
			super.onPause();
		}
		@Override
		public void onStop() {
			Helper.log("playAudio  onStop:");
			mIPlayCallBack.onStopPlay();
		}
		@Override
		public void onComplete() {
			Helper.log("playAudio  onComplete:");
			if(currentItemView != null)
				currentItemView.stopAnimation();
			Helper.log("=========== end play===============");
			// Clearing every tag here means the next playAudio with the same tag starts again
			// instead of being treated as a toggle-off.
			tagCurrentPlaying = null;
			tagCurrentDownloading = null;
			currentItemView = null;
			mIPlayCallBack.onPlayComplete();
		}
	};
	public ChatPlayManager(IPlayCallBack mIPlayCallBack) {
		Helper.log("ChatPlayManager");
		this.mIPlayCallBack = mIPlayCallBack;
		this.songPlayer = SongPlayer.getInstance();
	}
	public void playAudio(IPlayListener currentItemView, String tagCurrentPlaying) {
		Helper.log("playAudio audio:" + tagCurrentPlaying);
		// SongPlayer is a singleton, so this manager's callback is registered again before each
		// play.
		songPlayer.setPlayCallBack(mSongPlayCallBack);
		// Tapping the item that is already current toggles it off: playback or download stops and
		// completion is reported.
		if(equalsPlaying(tagCurrentPlaying)){
			stopPlayAudio();
			mIPlayCallBack.onPlayComplete();
			return;
		}
		// Any earlier playback or download is stopped first, so only one item is ever active.
		stopPlayAudio();
		String contentPath = Helper.formatAudioUrl(tagCurrentPlaying);
		// The download target and the playback path are the same value, so once a file has been
		// downloaded, later calls find it with isFileExist and play it directly.
		String localContentPath = contentPath;
		if(FileManager.getInstance().isFileExist(localContentPath)){
			if(currentItemView != null)
				currentItemView.playAnimation();
			this.currentItemView = currentItemView;
			this.tagCurrentPlaying = tagCurrentPlaying;
			songPlayer.setAudioPath(localContentPath);
			songPlayer.play();
		}else{
			// A tag that is neither a local file nor an HTTP URL is reported as an error; the
			// state was already cleared by stopPlayAudio above.
			if(FileManager.getInstance().isHttpFile(tagCurrentPlaying)){
				if(currentItemView != null){
					this.currentItemView = currentItemView;
					this.currentItemView.startDownload();
				}
				this.tagCurrentPlaying = tagCurrentPlaying;
				tagCurrentDownloading = tagCurrentPlaying;
				startDownloadAudio(tagCurrentPlaying, localContentPath);
			}else{
				Helper.log("download 语音地址不对: " + tagCurrentPlaying);
				mIPlayCallBack.onPlayError("语音地址错误");
			}
		}
	}
	
	public void stopPlayAudio() {
		// isPlaying is also true while downloading, so the empty-download check separates real
		// playback from the download phase.
		if(isPlaying() && TextUtils.isEmpty(tagCurrentDownloading)){//如果正在语音播放
			if(equalsPlaying(tagCurrentPlaying) && currentItemView != null)
				currentItemView.stopAnimation();
			songPlayer.stop();
		}else if(!TextUtils.isEmpty(tagCurrentDownloading)){
			if(equalsPlaying(tagCurrentDownloading) && currentItemView != null)
				currentItemView.stopDownload();
			PridaZaDownload.getInstance().cancel(tagCurrentDownloading);
		}

		tagCurrentPlaying = null;
		tagCurrentDownloading = null;
		currentItemView = null;
	}
	/**
	 * An empty tag, or an idle manager, never matches.
	 */
	private boolean equalsPlaying(String tag){
		return (!TextUtils.isEmpty(tag) && tagCurrentPlaying != null && tagCurrentPlaying.equals(tag));
	}

	
	private void startDownloadAudio(final String url, final String localAudioPath){
		PridaZaDownload.getInstance().download(url, localAudioPath, new PridaZaDownloadListener(){

			@Override
			public void onSuccess(String path) {
				super.onSuccess(path);
				// A late success from a download that was cancelled or replaced has a url that no
				// longer equals tagCurrentDownloading, so it is ignored.
				if(!url.equals(tagCurrentDownloading)) return;
				if(equalsPlaying(tagCurrentDownloading) && currentItemView != null){
					currentItemView.stopDownload();
					currentItemView.playAnimation();
				}
				tagCurrentPlaying = tagCurrentDownloading;
				tagCurrentDownloading = null;
				songPlayer.setAudioPath(localAudioPath);
				songPlayer.play();
			}

			@Override
			public void onFailure() {
				super.onFailure();
				if(equalsPlaying(tagCurrentDownloading) && currentItemView != null){
					currentItemView.stopDownload();
				}
				// tagCurrentPlaying is cleared only when the failed download is still the current
				// one.
				if(url.equals(tagCurrentDownloading)) tagCurrentPlaying = null;
				tagCurrentDownloading = null;
				currentItemView = null;
				mIPlayCallBack.onPlayError("语音播放失败,请稍后再试");
			}

			@Override
			public void onProgress(float progress) {
				super.onProgress(progress);
				Helper.log("down_audio  progress:" + progress);
			}
			
		});
	}
	/**
	 * 当页面初始化或者可见时,对播放状态和UI显示做同步
	 */
	public void setChatState(IPlayListener currentItemView, String tag){
		Helper.log("playAudio  setChatState:" + tag);
		// A row whose tag matches the current item becomes the tracked view; other rows are reset,
		// so a reused row does not show another item's state.
		if(currentItemView == null) return;
		if(isPlaying()){
			// isPlaying has just confirmed tagCurrentPlaying is non-empty, so calling equals on it
			// cannot dereference null.
			if(tagCurrentPlaying.equals(tag)){
				this.currentItemView = currentItemView;
				currentItemView.playAnimation();
			}else{
				currentItemView.stopAnimation();
			}
		}
		if(!TextUtils.isEmpty(tagCurrentDownloading)){
			if(tagCurrentDownloading.equals(tag)){
				this.currentItemView = currentItemView;
				currentItemView.startDownload();
			}else{
				currentItemView.stopDownload();
			}
		}
	}
	public boolean isPlaying(){
		return (!TextUtils.isEmpty(tagCurrentPlaying));
	}
	/**
	 * UI hooks for one message row: the playback animation and the download indicator.
	 */
	public interface IPlayListener{
		public void playAnimation();
		public void stopAnimation();
		public void startDownload();
		public void stopDownload();
	}
	/**
	 * Reports stop, completion and error messages to the owner.
	 */
	public interface IPlayCallBack{
		public void onStopPlay();
		public void onPlayComplete();
		public void onPlayError(String error);
	}
}
