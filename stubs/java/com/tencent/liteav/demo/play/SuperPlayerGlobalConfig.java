// Stand-in for Tencent LiteAV's player kit (com.tencent.liteav.demo.play, not served): the player settings shared by all players, with the kit's defaults.
package com.tencent.liteav.demo.play;

public class SuperPlayerGlobalConfig {
    private static SuperPlayerGlobalConfig sInstance;

    /** 缓存视频的最大个数 */
    public int maxCacheItem = 5;
    /** 1 = adjust to the video's resolution (keeps the aspect ratio) */
    public int renderMode = 1;
    /** 硬件解码 */
    public boolean enableHWAcceleration = true;

    public static synchronized SuperPlayerGlobalConfig getInstance() {
        if (sInstance == null) {
            sInstance = new SuperPlayerGlobalConfig();
        }
        return sInstance;
    }
}
