// Stand-in for PLDroidPlayer (com.qiniu:pldroid-player, not served): the player's error callback.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
