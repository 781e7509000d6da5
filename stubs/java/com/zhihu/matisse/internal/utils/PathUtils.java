// Stand-in for Matisse (com.zhihu.matisse, not served): turns a picked content/file uri into a readable file path.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathUtils {

    /**
     * The file behind the uri: file uris, MediaStore and the system document providers (external
     * storage, downloads, media). When none names a readable file (another provider, or a path the
     * app may not read), the content is copied into the cache directory and that copy's path is
     * returned. Null only when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // A null or unreadable path falls back to a copy in the cache here, so the caller gets a
        // file it can open; Matisse's PathUtils returns whatever the lookups give, null included,
        // and copies nothing.
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":", 2);
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            case "com.android.providers.downloads.documents":
                if ("raw".equals(split[0]) && split.length > 1) {
                    return split[1];
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            case "com.android.providers.media.documents":
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            default:
                return null;
        }
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // 不支持 _data 的 provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Copies the content to cache/matisse/&lt;hash of uri&gt;/&lt;display name&gt;. */
    private static String copyToCache(Context context, Uri uri) {
        // The folder is named after the hex hash of the uri string, so picking the same uri again
        // overwrites its earlier copy, while two uris with the same display name land in different
        // folders unless their hashes collide.
        File dir = new File(context.getCacheDir(), "matisse/" + Integer.toHexString(uri.toString().hashCode()));
        File file = new File(dir, getDisplayName(context, uri));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            // 无显示名
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String last = uri.getLastPathSegment();
        return last == null ? "picked" : new File(last.replace(':', '_')).getName();
    }
}
