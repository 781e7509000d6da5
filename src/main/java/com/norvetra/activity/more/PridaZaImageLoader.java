package com.norvetra.activity.more;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 图片加载初始化: starts Fresco, which the SimpleDraweeViews of the lists and banners load through.
 */
public class PridaZaImageLoader {
    private static PridaZaImageLoader instance;

    private PridaZaImageLoader() {
    }

    public static synchronized PridaZaImageLoader getInstance() {
        if (instance == null) {
            instance = new PridaZaImageLoader();
        }
        return instance;
    }

    public void init(Context context) {
        Fresco.initialize(context);
    }
}
