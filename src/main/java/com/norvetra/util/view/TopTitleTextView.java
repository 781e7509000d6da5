/*
 * Both constructors end in the two-argument one, so single-line mode and the end ellipsis are set
 * after XML attributes are read, whichever constructor creates the view.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TopBar 的标题：单行，放不下时末尾省略，位置由 TopBar 按左右按钮重新摆放
 */
public class TopTitleTextView extends TextView {

    public TopTitleTextView(Context context) {
        this(context, null);
    }

    public TopTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
