// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

import com.lanberio.bean.ChatBean;
import java.util.ArrayList;

public interface ChatMsgRefreshCallback {
    void refreshChatMsg(ArrayList<ChatBean> chatMsg);
}
