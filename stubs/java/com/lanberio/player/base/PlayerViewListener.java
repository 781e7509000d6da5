// Stand-in for the live-class SDK (com.lanberio, not served): the whiteboard calls a player view takes.
package com.lanberio.player.base;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;

import java.util.ArrayList;

public interface PlayerViewListener {
    void setBeforePpt(int slide, int slideCount);

    void presentationClean();

    void refreshPPT(String uuid, int page, boolean init);

    void presentationDrawLine(ArrayList<DrawPointBean> points, int color);

    void pptScroll(Double pos);

    void presentationDrawText(DrawTextBean textBean);
}
