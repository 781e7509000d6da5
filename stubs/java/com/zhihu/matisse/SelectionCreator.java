// Stand-in for Matisse (com.zhihu.matisse, not served): the pick request; builds the ACTION_GET_CONTENT intent from the mime types and the item count, and keeps its filters for the result.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Only the mime types and maxSelectable reach the system picker. The filters are applied to the
 * items it returns (see Matisse). The rest set up Matisse's own grid (counting badges, theme, grid
 * size, orientation, thumbnails, preview, the camera cell), which the system picker does not have;
 * they are taken and not used.
 */
public final class SelectionCreator {
    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int mMaxSelectable = 1;
    private final List<Filter> mFilters = new ArrayList<>();

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        mFilters.add(filter);
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        return this;
    }

    /** Opens the system picker; the result comes to onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        String[] types = new String[mMimeTypes.size()];
        String family = null;
        int i = 0;
        for (MimeType mimeType : mMimeTypes) {
            types[i++] = mimeType.toString();
            String top = mimeType.toString().substring(0, mimeType.toString().indexOf('/'));
            family = family == null || family.equals(top) ? top : "*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType((family == null ? "*" : family) + "/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
        mMatisse.startPicker(intent, mMaxSelectable, mFilters, requestCode);
    }
}
