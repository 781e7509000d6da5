/*
 * Finds a thumbnail image path for a video. It first looks up the MediaStore thumbnail table by
 * video ID, and if that gives nothing it grabs a frame from the video file and saves it as a JPEG
 * beside the video. getVideoThumbnail chains the two, logs which route succeeded or that neither
 * did, and reports the outcome as an analytics event through UMengHelper. The empty string means
 * no thumbnail.
 */
package com.norvetra.util.imageselect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;

import java.io.File;
import java.util.UUID;

public class MediaUtil {

    public static String getVideoThumbnail(Context context,String videoPath,int videoID){
        String picPath = MediaUtil.getVideoThumbnailByVideoId(context,videoID);
        if(TextUtils.isEmpty(picPath)) {
            picPath = MediaUtil.getVideoThumbnailForVideoPath(videoPath);
            if(TextUtils.isEmpty(picPath)){
                Helper.log("无法获取缩略图");
                UMengHelper.onEvent(context, UMengHelper.UMmengType.VIDEO_THUMBNAIL.value,"video_is_null");
            }else{
                Helper.log("根据视频路径截取缩略图");
                UMengHelper.onEvent(context, UMengHelper.UMmengType.VIDEO_THUMBNAIL.value,"video_path");
            }
        }else{
            Helper.log("根据video_id查询数据库中对应的缩略图");
            UMengHelper.onEvent(context, UMengHelper.UMmengType.VIDEO_THUMBNAIL.value,"video_id");
        }
        return picPath;
    }

    /**
     * 获取视频缩略图
     * @param id 视频ID
     */
    public static String getVideoThumbnailByVideoId(Context context, int id) {
        if (context == null) {
            return "";
        }
        String picPath = "";
        ContentResolver cr = context.getContentResolver();
        String[] projection = {MediaStore.Video.Thumbnails.DATA};
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        String[] selectionArgs = {id + ""};
        // Only the first matching thumbnail row is read. Its stored path is kept only if that file
        // still exists, otherwise the method returns the empty string.
        Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                String path = cursor.getString(columnIndex);//文件路径
                if(new File(path).exists()){
                    picPath = path;
                }
            }
            cursor.close();
        }
        return picPath;
    }

    /**
     * 获取视频缩略图
     */
    public static String getVideoThumbnailForVideoPath(final String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }

        boolean isWrite;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        // There is no catch here. An exception from setDataSource or getFrameAtTime leaves the
        // method after the finally block has released the retriever.
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        if(bitmap != null){
            // Frames go into a hidden .thumbnails folder next to the video; for example,
            // /sdcard/DCIM/a.mp4 gives /sdcard/DCIM/.thumbnails/.
            String dirName = new File(videoPath).getParent() + "/.thumbnails/";
            File file = new File(dirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The random UUID name means each call writes a new file instead of reusing an earlier
            // thumbnail.
            String fileName = dirName + UUID.randomUUID().toString() + ".jpg";
            isWrite =  Helper.savePic(bitmap, fileName);
            // The bitmap is recycled once saved, and the path is returned only when savePic
            // reported success.
            bitmap.recycle();
            return isWrite ? fileName : "";
        }
        return "";
    }
}
