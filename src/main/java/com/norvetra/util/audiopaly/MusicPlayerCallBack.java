/*
 * Empty base class for MusicPlayer listeners; subclasses override only the player events they
 * need.
 */
package com.norvetra.util.audiopaly;

import com.pridaza.chs.MusicItem;

public class MusicPlayerCallBack{
	public void onPlay(MusicItem item) {
	};

	public void onPause(MusicItem item) {
	
	}

	public void onStop() {
		
	}

	public void onPlayFailed() {
		
	}

	public void onCompletion() {
		
	}
	
	public void onLoading() {
		
	}
}
