/*
 * Callback base with empty bodies, so a listener overrides only the playback or download events it
 * needs.
 */
package com.norvetra.util.audiopaly;

public class AudioPlayerCallback {

    public void onProgress(int time, int duration) {
    }

    public void onStop() {
    }

    public void onComplete() {
    }

    public void onError() {
    }

    public void onPause() {
    }

    public void onDownloadSuccess() {
    }

    public void onDownloadError() {
    }

    public void onPrepare() {
    }

    public void onPlay() {
    }

    public void onDownloadStart() {
    }
}
