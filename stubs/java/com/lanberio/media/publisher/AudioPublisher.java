// Stand-in for the live-class SDK (com.lanberio, not served): the microphone publisher; nothing is recorded.
package com.lanberio.media.publisher;

public class AudioPublisher {
    private AudioCallback callback;
    private boolean pushing;

    public void setAudioCallback(AudioCallback callback) {
        this.callback = callback;
    }

    public void startPublishAudio() {
        pushing = true;
    }

    public void stopPublishAudio() {
        pushing = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public interface AudioCallback {
        void onGetPcmFrame(byte[] data, int dataLength);

        void AudioOPenFail();
    }
}
