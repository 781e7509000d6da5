/*
 * For any broadcast other than an outgoing call, this receiver unmutes the microphone if it is
 * muted and logs the call and audio state. When the phone is idle, it also sends the app's
 * MUSIC_STOP_PLAY broadcast, which makes MusicService pause playback.
 */
package com.norvetra.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.norvetra.util.Helper;

public class PhoneReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // Outgoing-call broadcasts are skipped here because MusicService listens for that action
        // itself.
        if (!action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.isMicrophoneMute()) {
                audioManager.setMicrophoneMute(false);
            }

            Helper.log("PhoneReceiver1: state:" + telephony.getCallState() + ", isSpeakerphoneOn()" + audioManager.isSpeakerphoneOn() + " isMicrophoneMute:" + audioManager.isMicrophoneMute());
            // Only the idle state sends the broadcast. Every other call state falls to default and
            // does nothing.
            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    context.sendBroadcast(new Intent("norvetra.intent.action.MUSIC_STOP_PLAY"));
                    break;
                default:
                    break;
            }

        }
	}
}
