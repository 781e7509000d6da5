// Stand-in for Tencent LiteAV (com.tencent.rtmp, not served): what a live pusher reports.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
