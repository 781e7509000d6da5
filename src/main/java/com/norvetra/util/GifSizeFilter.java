package com.norvetra.util;

import com.zhihu.matisse.filter.Filter;

/**
 * 图片选择的限制：GIF 的最小宽高、最大字节数，以及视频的最长时长（秒，0 为不限）
 */
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;
    private int mMaxSecond;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    public void setmMaxSecond(int maxSecond) {
        mMaxSecond = maxSecond;
    }
}
