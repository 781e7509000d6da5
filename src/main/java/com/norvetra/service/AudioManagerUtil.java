/*
 * Wraps the system AudioManager, taken once from the given Context, to switch between normal and
 * call-style audio modes and to move the music stream volume up or down one step at a time.
 */
package com.norvetra.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioManagerUtil {
	private AudioManager mAudioManager;

	public AudioManagerUtil(Context context) {

		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Speakerphone is switched off only if it is on, and then the mode goes back to MODE_NORMAL.
	 */
	public void defaultAudioMode() {

		if (mAudioManager.isSpeakerphoneOn()) {
			mAudioManager.setSpeakerphoneOn(false);
		}

		mAudioManager.setMode(AudioManager.MODE_NORMAL);
	}
	
	public void setEarpieceMode() {
		if (mAudioManager.isSpeakerphoneOn()) {
			mAudioManager.setSpeakerphoneOn(false);
		}

		// On API 21 (LOLLIPOP) and above, the mode is MODE_IN_COMMUNICATION. Older devices get
		// MODE_IN_CALL.
		if (android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	public void adJustRaise() {
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Asks for one step above the current STREAM_MUSIC level with no clamping here, so level 7
		// becomes a request for 8. FLAG_SHOW_UI shows the system volume panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, AudioManager.FLAG_SHOW_UI);
	}

	public void adJustLower() {
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Asks for one step below the current level, so 7 becomes 6, and shows the system volume
		// panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, AudioManager.FLAG_SHOW_UI);
	}

}
