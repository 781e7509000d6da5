// Stand-in for skin-support (skin.support, not served): keeps the skin state it is told; the app ships no skin packages, so the built-in skin is the one loaded.
package skin.support;

import android.app.Application;

public class SkinCompatManager {
    private static SkinCompatManager sInstance;
    /** Name of the loaded skin; "" is the app's built-in resources. */
    private String mSkinName = "";
    private boolean mSkinAllActivityEnable = true;

    /** 初始化换肤 (no activity hooks are installed) */
    public static SkinCompatManager withoutActivity(Application application) {
        sInstance = new SkinCompatManager();
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /** Loads the saved skin: with no skin package there is only the built-in one. */
    public void loadSkin() {
        mSkinName = "";
    }

    /** Whether every activity follows skin changes. */
    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        mSkinAllActivityEnable = enable;
        return this;
    }
}
