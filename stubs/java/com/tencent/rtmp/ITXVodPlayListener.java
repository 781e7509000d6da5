// Stand-in for Tencent LiteAV (com.tencent.rtmp, not served): player events (event codes and Bundle keys as the real player's).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
