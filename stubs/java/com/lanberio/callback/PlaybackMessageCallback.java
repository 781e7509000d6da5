// Stand-in for the live-class SDK (com.lanberio, not served): what a playback tells its screen.
package com.lanberio.callback;

import com.lanberio.player.base.BaseCallback;

public interface PlaybackMessageCallback extends BaseCallback {
    void networkNotConnected();

    void loadStart();

    void getTotalTime(String totalTime);

    void currentTime(String currentTime);

    void playFinish();

    void playPuase(boolean pause);
}
