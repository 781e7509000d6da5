// Stand-in for the live-class SDK (com.lanberio, not served): the upload of the player's call log; nothing is sent.
package com.lanberio.util;

import com.lanberio.bean.MessageBean;

import java.util.List;

public class LogMessageUtil {
    public static void getRoomInfo(String roomId, String uid, List<MessageBean> messages) {
    }
}
