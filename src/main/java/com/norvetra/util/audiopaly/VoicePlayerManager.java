/*
 * Plays voice clips through one shared AudioPlayer, fetching remote ones to a local cache first.
 * play passes local paths straight to the player. For http urls it plays an existing non-empty
 * cached file, or starts a PridaZaDownload and plays the downloaded file in onSuccess. Download
 * start, success and errors are reported through the player's callback. Cache files are named by
 * getLocalPath from the url's hash, and isPlayPath uses the same mapping to tell which clip is
 * current; close drops both the player and the singleton.
 */
package com.norvetra.util.audiopaly;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.PridaZaDownload;
import com.norvetra.util.download.PridaZaDownloadListener;

public class VoicePlayerManager {

	private static VoicePlayerManager manager;

	private AudioPlayer player = new AudioPlayer();

	private VoicePlayerManager() {
		
	}

	/**
	 * Synchronized so concurrent first calls create only one manager.
	 */
	public synchronized static VoicePlayerManager getInstance() {
		if (manager == null) {
			manager = new VoicePlayerManager();
		}
		return manager;
	}

	public void play(final String audioPath, AudioPlayerCallback callback) {
        // The callback is set first because the download branches report onDownloadStart through
        // player.getCallback().
        player.setPlayCallBack(callback);

		Helper.log("play:" + audioPath);
		if(!FileManager.getInstance().isHttpFile(audioPath)){
			player.setAudioPath(audioPath);
			player.play();
			return;
		}
		// When the downloader reports this url as in progress, download is called with the same
		// target path and this listener, and playback waits for onSuccess.
		if (PridaZaDownload.getInstance().isDownloading(audioPath)) {
            final String filePath = getLocalPath(audioPath);
			Helper.log("down_audio  start");
			player.getCallback().onDownloadStart();
			PridaZaDownload.getInstance().download(audioPath, filePath,  new PridaZaDownloadListener() {

				@Override
				public void onSuccess(String file) {
					super.onSuccess(file);
                    Helper.log( "down_audio  success:" + file);
					// player is null after close, so a download finishing after close neither
					// notifies nor plays.
					if (player == null) return;
					player.getCallback().onDownloadSuccess();
					player.setAudioPath(file);
					player.play();
				}

				@Override
				public void onFailure() {
					super.onFailure();
                    Helper.log( "down_audio error:" + filePath);
					if (player == null) return;
					player.getCallback().onDownloadError();
					
				}

				@Override
				public void onFailure(String msg) {
					super.onFailure(msg);
                    Helper.log( "down_audio  error:" + filePath +", " + msg);
					if (player == null) return;
					player.getCallback().onDownloadError();
				}
				
				@Override
				public void onProgress(float t) {
					super.onProgress(t);
                    Helper.log( "down_audio  progress:" + t);
				}
				
			});
			return;
		}
        String filePath = getLocalPath(audioPath);
		try{
            // A cached file is reused only if it exists and its size is above zero; otherwise it
            // is fetched again.
            if (FileManager.getInstance().isFileExist(filePath) && FileManager.getInstance().getFileSizes(filePath) > 0) {
				player.setAudioPath(filePath);
				player.play();

			} else {
                final String localPath = filePath;
				Helper.log("down_audio  start");
				player.getCallback().onDownloadStart();
				PridaZaDownload.getInstance().download(audioPath, localPath,  new PridaZaDownloadListener() {

					@Override
					public void onSuccess(String file) {
						super.onSuccess(file);
                        Helper.log( "down_audio  success:" + file);
						if (player == null) return;
						player.getCallback().onDownloadSuccess();
						player.setAudioPath(file);
						player.play();

					}

					@Override
					public void onFailure() {
						super.onFailure();
                        Helper.log( "down_audio  error:" + audioPath);
						if (player == null) return;
						player.getCallback().onDownloadError();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
                        Helper.log( "down_audio  error:" + audioPath +", " + msg);
						if (player == null) return;
						player.getCallback().onDownloadError();
					}
					
					@Override
					public void onProgress(float t) {
						super.onProgress(t);
                        Helper.log( "down_audio  progress:" + t);
					}
					
				});
			}
		} catch (Exception e) {
			// Exceptions from the file checks or from starting the download are only printed; no
			// callback is told.
			e.printStackTrace();
		}

	}

	/**
	 * 所有的状态判断调这个方法
	 * @return 是否正在播放
     */
	public boolean getPlayState(){
		return player.getPlayerState();
	}

	public boolean isPlayPath(String path){
		String localpath = path;
		if(FileManager.getInstance().isHttpFile(path)){
			localpath = getLocalPath(path);
		}
		// Remote urls are mapped to their cache path first, since that is the path play hands to
		// the player for them.
		return localpath.equals(player.getAudioPath());
	}

	public void setPlayCallBack(AudioPlayerCallback cb) {
		player.setPlayCallBack(cb);
	}

    private String getLocalPath(String url){
        // The cache name is CHAT_PATH plus the url's String.hashCode in decimal, which may carry a
        // minus sign.
        return BasePath.CHAT_PATH + String.valueOf(url.hashCode());
    }

	public void stop() {
		player.stop();
	}

	public void close() {
		player.stop();
		player.release();
		// Nulling both lets the next getInstance build a new manager with a fresh AudioPlayer.
		player = null;
		manager = null;
	}
}
