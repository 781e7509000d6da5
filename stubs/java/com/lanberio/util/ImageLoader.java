// Stand-in for the live-class SDK (com.lanberio, not served): the whiteboard image loader; nothing is loaded.
package com.lanberio.util;

import com.lanberio.analysis.AnalysisCollectUtils;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getinstance() {
        return INSTANCE;
    }

    public void setAnalysisCollectUtils(AnalysisCollectUtils utils) {
    }

    public void destoryImageLoader() {
    }
}
