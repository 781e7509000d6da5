// Stand-in for PLDroidPlayer (com.qiniu:pldroid-player, not served): the player's end-of-video callback.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
