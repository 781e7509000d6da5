// Stand-in for PLDroidPlayer (com.qiniu:pldroid-player, not served): the controller that PLVideoView anchors to itself and shows on a tap.
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {
    void setAnchorView(View view);

    void show();
}
