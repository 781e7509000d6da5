// Stand-in for Matisse (com.zhihu.matisse, not served): picks images or videos through the system's ACTION_GET_CONTENT picker and reads the picked items back as paths, leaving out those the request's filters refuse.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The result arrives in the caller's onActivityResult as the picker sends it (getData, or
 * getClipData for several items); obtainPathResult / obtainItemResult read it. They use the
 * context, the maxSelectable and the filters of the last pick started, since they get only the
 * Intent. As Matisse's grid does, an item a filter refuses is left out and the cause is shown.
 */
public final class Matisse {
    private static Context sContext;
    private static int sMaxSelectable = 1;
    private static List<Filter> sFilters = new ArrayList<>();

    private final Activity mActivity;
    private final Fragment mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(null, fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** Paths of the picked files, at most maxSelectable of them. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Item item : obtainItemResult(data)) {
            String path = PathUtils.getPath(sContext, item.getContentUri());
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /** The picked items the filters let through, with each one's length in milliseconds (0 when it has none). */
    public static List<Item> obtainItemResult(Intent data) {
        List<Item> items = new ArrayList<>();
        for (Uri uri : obtainUris(data)) {
            Item item = new Item(uri, mimeType(uri), size(uri), duration(uri));
            IncapableCause cause = null;
            for (int i = 0; cause == null && i < sFilters.size(); i++) {
                cause = sFilters.get(i).filter(sContext, item);
            }
            if (cause == null) {
                items.add(item);
            } else {
                IncapableCause.handleCause(sContext, cause);
            }
        }
        return items;
    }

    void startPicker(Intent intent, int maxSelectable, List<Filter> filters, int requestCode) {
        if (mActivity != null) {
            sContext = mActivity.getApplicationContext();
            mActivity.startActivityForResult(intent, requestCode);
        } else {
            sContext = mFragment.getActivity().getApplicationContext();
            mFragment.startActivityForResult(intent, requestCode);
        }
        sMaxSelectable = maxSelectable;
        sFilters = filters;
    }

    private static List<Uri> obtainUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris.size() > sMaxSelectable ? uris.subList(0, sMaxSelectable) : uris;
    }

    /** The provider's type, else the one of the file extension. */
    private static String mimeType(Uri uri) {
        String type = sContext.getContentResolver().getType(uri);
        return type != null ? type
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    private static long size(Uri uri) {
        try (AssetFileDescriptor fd = sContext.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return fd == null ? 0 : fd.getLength();
        } catch (Exception e) {
            return 0;
        }
    }

    private static long duration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sContext, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
