// Stand-in for the live-class SDK (com.lanberio, not served): the service's addresses and message types.
package com.lanberio.util;

import java.util.List;

public class Constants {
    public static final String PLAYBACK_URL = "https://api.liveapp.example/api/playback/";
    public static final String AUTHINFOBASEURL = "https://api.liveapp.example/api/authinfo";
    public static final String STUDENT_OPEN_CAMERA = "studentOpenCamera";
    public static final String DOWNHAND = "downHand";
    public static final String ONLINE_PLAY_BACK_LAST_NAME = "playback.json";
    public static final String ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT = "/playback_temp";
    public static final String ONLINE_PLAY_BACK_LOGPATH_PRIVATE = "/playback/";

    public static class GlobalConfigure {
        /** The service's configuration, when it has sent one. */
        public static Config comon;
    }

    public static class Config {
        public List<Route> API_AUTHINFO;
        public List<Route> PLAYBACK_URL;
    }

    public static class Route {
        public String url;
    }
}
