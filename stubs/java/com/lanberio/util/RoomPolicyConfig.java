// Stand-in for the live-class SDK (com.lanberio, not served): the room's policy as the service sent it.
package com.lanberio.util;

import java.util.Map;
import java.util.Collections;
import java.util.HashMap;

public class RoomPolicyConfig {
    public static Map<String, String> configMap = Collections.synchronizedMap(new HashMap<>());
}
