// Stand-in for PLDroidPlayer (com.qiniu:pldroid-player, not served): the player's prepared callback.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
