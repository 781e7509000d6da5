/*
 * Launches the Matisse media picker for photos or videos from either a Fragment or an Activity,
 * and turns its result Intent into app objects. The caller starts a pick with a request code.
 * Then, in its own onActivityResult for that code, it passes the Intent to onActivityResult for a
 * single video or to onActivityImageResult for images. All launches share one theme, Glide image
 * loading, a GifSizeFilter and single-media-type browsing. Photo picks also offer camera capture,
 * video picks never do, and image results are compressed with Luban before they are returned.
 */
package com.norvetra.util.imageselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.norvetra.util.GifSizeFilter;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import top.zibin.luban.Luban;

public class PictureSelectUtil {

    /**
     * Overloads without maxSize allow a single pick. Photo overloads choose MimeType.ofImage and
     * video overloads choose MimeType.ofVideo.
     */
    public static void selectPhotoResult(Fragment from, int requestCode) {
        selectMediaResult(from, 1, MimeType.ofImage(), requestCode);
    }

    public static void selectPhotoResult(Activity from, int requestCode) {
        selectMediaResult(from, 1, MimeType.ofImage(), requestCode);
    }

    /**
     * maxSize becomes Matisse's maxSelectable, the upper bound on picks in one session.
     */
    public static void selectPhotoResult(Fragment from, int maxSize, int requestCode) {
        selectMediaResult(from, maxSize, MimeType.ofImage(), requestCode);
    }

    public static void selectPhotoResult(Activity from, int maxSize, int requestCode) {
        selectMediaResult(from, maxSize, MimeType.ofImage(), requestCode);
    }

    public static void selectVideoResult(Fragment from, int requestCode) {
        selectMediaResult(from, 1, MimeType.ofVideo(), requestCode);
    }

    public static void selectVideoResult(Activity from, int requestCode) {
        selectMediaResult(from, 1, MimeType.ofVideo(), requestCode);
    }

    /**
     * Unlike the other video overloads, this one builds its own Matisse request so the filter can
     * carry maxSeconds through setmMaxSecond. Selection is capped at one and the camera is off.
     */
    public static void selectVideoResult(Activity from,  int maxSeconds,int requestCode) {
        GifSizeFilter filter = new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K);
        filter.setmMaxSecond(maxSeconds);
        Matisse.from(from)
                .choose(MimeType.ofVideo())
                .countable(false)
                .capture(false)
                .theme(R.style.Matisse_Dracula)
                .showSingleMediaType(true)  //是否一次只能选择一组图片（不会混合图片和视频）
                .maxSelectable(1)
                .captureStrategy(new CaptureStrategy(true, "com.pridaza.bwqs.provider"))
                .addFilter(filter)
                .gridExpectedSize(from.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .forResult(requestCode);
    }

    /**
     * Reads only the first picked item; null when the filters refused it (Matisse shows why). The
     * thumbnail is extracted from the file itself and may be "".
     */
    public static FileItem onActivityResult(Context context, Intent data) {
        List<Item> items = Matisse.obtainItemResult(data);
        if (items.isEmpty()) {
            // An empty result and an unmappable URI below both give null, so callers must
            // null-check.
            return null;
        }
        // Only the first item is read, so a multi-select result still yields one FileItem.
        Item item = items.get(0);
        // PathUtils maps the content URI to a file path; when it cannot, it returns null and the
        // pick is dropped.
        String videoPath = PathUtils.getPath(context, item.getContentUri());
        if (videoPath == null) {
            return null;
        }
        Helper.log("onVideoSelect1", videoPath);
        String picPath = MediaUtil.getVideoThumbnailForVideoPath(videoPath);
        File file = new File(videoPath);
        FileItem fileItem = new FileItem();
        fileItem.setPath(videoPath);
        // Matisse reports duration in milliseconds, and dividing by 1000 truncates to whole
        // seconds, so 65400 ms becomes 65.
        fileItem.setDuration((int) (item.duration / 1000));
        fileItem.setFileName(file.getName());
        fileItem.setThumbnailPath(picPath);
        return fileItem;
    }

    public static List<File> onActivityImageResult(Context context, Intent data) {
        List<String> mSelected = Matisse.obtainPathResult(data);

        try {

            // get() runs the compression on the calling thread and gives the compressed files. An
            // IOException is printed, and null returned.
            return Luban.with(context)
                    .load(mSelected).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 指定图片和视频 选取方式(多选)
     * @param maxSize 最大选择张数，不能超过目前允许的最大值
     * @param mimeType 选择类型
     * @param requestCode 请求码
     */
    private static void selectMediaResult(Fragment from, int maxSize, Set<MimeType> mimeType, int requestCode) {
        // isImage is true only when every requested type is an image type. So ofImage turns camera
        // capture on and ofVideo turns it off, and a capture writes through the CaptureStrategy's
        // provider.
        boolean isImage = MimeType.ofImage().containsAll(mimeType);
        Matisse.from(from)
                .choose(mimeType)
                .countable(false)
                .capture(isImage)
                .theme(R.style.Matisse_Dracula)
                .showSingleMediaType(true)  //是否一次只能选择一组图片（不会混合图片和视频）
                .maxSelectable(maxSize)
                .captureStrategy(new CaptureStrategy(true, "com.pridaza.bwqs.provider"))
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(from.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .forResult(requestCode);
    }

    /**
     * Same configuration as the Fragment overload, started from an Activity host. Change both
     * together to keep fragment and activity picks alike.
     */
    private static void selectMediaResult(Activity from, int maxSize, Set<MimeType> mimeType, int requestCode) {
        boolean isImage = MimeType.ofImage().containsAll(mimeType);
        Matisse.from(from)
                .choose(mimeType)
                .countable(false)
                .capture(isImage)
                .theme(R.style.Matisse_Dracula)
                .showSingleMediaType(true)  //是否一次只能选择一组图片（不会混合图片和视频）
                .maxSelectable(maxSize)
                .captureStrategy(new CaptureStrategy(true, "com.pridaza.bwqs.provider"))
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(from.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .forResult(requestCode);
    }
}
