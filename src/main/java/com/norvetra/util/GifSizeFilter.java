/*
 * A Matisse selection filter. It rejects a GIF that is narrower or shorter than the minimum, or
 * larger than the byte limit, and a video longer than mMaxSecond seconds. constraintTypes limits
 * the filter to video types plus GIF. filter returns null to accept an item, or an IncapableCause
 * with a Chinese message to reject it.
 */
package com.norvetra.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.InputStream;
import java.util.Set;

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

    /**
     * Zero, the default, leaves video length unchecked, so set it before the filter runs.
     */
    public void setmMaxSecond(int maxSecond) {
        mMaxSecond = maxSecond;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        Set<MimeType> types = MimeType.ofVideo();
        types.add(MimeType.GIF);
        return types;
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // needFiltering skips any item whose type is not among the constraint types.
        if (!needFiltering(context, item)) {
            return null;
        }
        if (item.isGif()) {
            // 只读宽高，不解码整张图；读不出宽高的同样拒绝
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || item.size > mMaxSize) {
                // The limit in the message uses integer division, so any fraction is dropped.
                return new IncapableCause("GIF图片的宽高至少为" + mMinWidth + "x" + mMinHeight
                        + "，大小不能超过" + mMaxSize / K / K + "M");
            }
        } else if (mMaxSecond > 0 && item.duration > mMaxSecond * 1000L) {
            // Reached when the duration, in milliseconds, exceeds mMaxSecond × 1000. With a limit
            // of 15, a 15001 ms video is rejected and a 15000 ms video passes.
            return new IncapableCause("视频时长不能超过" + mMaxSecond + "秒");
        }
        return null;
    }
}
