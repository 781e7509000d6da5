// Stand-in for Matisse (com.zhihu.matisse, not served): base of the app's pick filters, applied to the items the picker returns.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    /** 1 KB in bytes */
    public static final int K = 1024;

    /** The mime types this filter looks at; items of other types pass. */
    protected abstract Set<MimeType> constraintTypes();

    /** Why the item is refused, or null when it may be picked. */
    public abstract IncapableCause filter(Context context, Item item);

    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.toString().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
