// Stand-in for MobSDK (com.mob, not served): keeps the application context that ShareSDK reads its settings through.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
