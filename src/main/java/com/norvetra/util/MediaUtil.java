/*
 * Classifies local media files by extension and resolves content Uris to file paths. The three
 * is...File checks return false for an empty path or a file that does not exist. Otherwise they
 * lowercase the last slash-separated segment and test whether it contains any listed extension.
 */
package com.norvetra.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

public class MediaUtil {
	public static final String VIDEO_MP4 = ".mp4";
	public static final String VIDEO_3GP = ".3gp";
	public static final String VIDEO_AVI = ".avi";
	public static final String VIDEO_FLV = ".flv";
	public static final String AUDIO_AMR = ".amr";
	public static final String AUDIO_MP3 = ".mp3";
	public static final String IMAGE_BMP = ".bmp";
	public static final String IMAGE_GIF = ".gif";
	public static final String IMAGE_JPEG = ".jpeg";
	public static final String IMAGE_JPG = ".jpg";
	public static final String IMAGE_PNG = ".png";

	public static boolean isImageFile(String imgPath) {
		if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
			return false;
		}
		String[] pathFiles = imgPath.split("/");
		String str = pathFiles[pathFiles.length - 1].toLowerCase(Locale.getDefault());
		// This is a substring match, not a suffix match: photo.png.bak counts as an image because
		// it contains .png.
		return (str.contains(IMAGE_JPEG)
				|| str.contains(IMAGE_JPG)
				|| str.contains(IMAGE_PNG)
				|| str.contains(IMAGE_GIF)
				|| str.contains(IMAGE_BMP));
	}
	public static boolean isAudioFile(String mediaPath) {
		if (TextUtils.isEmpty(mediaPath) || !new File(mediaPath).exists()) {
			return false;
		}
		String[] pathFiles = mediaPath.split("/");
		String str = pathFiles[pathFiles.length - 1].toLowerCase(Locale.getDefault());
		return (str.contains(AUDIO_AMR)
				|| str.contains(AUDIO_MP3));
	}

	public static boolean isVideoFile(String videoPath) {
		if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
			return false;
		}
		String[] pathFiles = videoPath.split("/");
		String str = pathFiles[pathFiles.length - 1].toLowerCase(Locale.getDefault());
		return (str.contains(VIDEO_MP4)
				|| str.contains(VIDEO_3GP)
				|| str.contains(VIDEO_AVI)
				|| str.contains(VIDEO_FLV));
	}

	/**
	 * Reads the MediaStore DATA column of the first row the resolver returns. An empty cursor
	 * yields null, and any exception, including a missing column reported by
	 * getColumnIndexOrThrow, also yields null.
	 */
	public static String getLocalMediaPath(Uri uri, Context context) {
		try {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Files.FileColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
					if (cursor.moveToNext() && -1 != columnIndex) {
						path = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}else{
				path = uri.toString().replace("file:///","/");
				path = URLDecoder.decode(path, "UTF-8");
			}
			return path;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
