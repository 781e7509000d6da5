/*
 * No-op listener for SongPlayer events; subclasses override what they need, including progress and
 * total duration in milliseconds.
 */
package com.norvetra.util.audiopaly;

public class SongPlayCallBack {
	public void onPrepare() {
	}

	public void onPlay() {
	};

	public void onPause() {

	}

	public void onStop() {

	}

	public void onComplete() {

	}

	public void onError() {

	}
	
	public void setProgress(int process, int max) {

	}
	
	public void setTotalDuration(int duration){

	}
	
}
