// Stand-in for the live-class SDK (com.lanberio, not served): the room's audio player; no audio is played.
package com.lanberio.media.player;

public class AudioPlayer {
    public void startPlayer() {
    }

    public int addAudioData(byte[] data) {
        return 0;
    }

    public void stopPlayer() {
    }
}
