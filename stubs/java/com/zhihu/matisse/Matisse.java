// Stand-in for Matisse (com.zhihu.matisse, not served): picks images or videos through the system's ACTION_GET_CONTENT picker and reads the picked items back as paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The result arrives in the caller's onActivityResult as the picker sends it (getData, or
 * getClipData for several items); obtainPathResult / obtainItemResult read it. They use the
 * context and the maxSelectable of the last pick started, since they get only the Intent.
 */
public final class Matisse {
    private static Context sContext;
    private static int sMaxSelectable = 1;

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
        for (Uri uri : obtainUris(data)) {
            String path = PathUtils.getPath(sContext, uri);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /** The picked items, with each one's length in milliseconds (0 when it has none). */
    public static List<Item> obtainItemResult(Intent data) {
        List<Item> items = new ArrayList<>();
        for (Uri uri : obtainUris(data)) {
            items.add(new Item(uri, duration(uri)));
        }
        return items;
    }

    void startPicker(Intent intent, int maxSelectable, int requestCode) {
        if (mActivity != null) {
            sContext = mActivity.getApplicationContext();
            mActivity.startActivityForResult(intent, requestCode);
        } else {
            sContext = mFragment.getActivity().getApplicationContext();
            mFragment.startActivityForResult(intent, requestCode);
        }
        sMaxSelectable = maxSelectable;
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
