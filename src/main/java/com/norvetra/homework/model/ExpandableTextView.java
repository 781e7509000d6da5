package com.norvetra.homework.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的作业文字. initValue hands it the text view and the "more" bar. Text longer than
 * COLLAPSED_LINES lines is cut to that many lines and the bar is shown; a tap on the bar (or on
 * this view) expands or collapses it, and the listener gets the label for the bar.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;

    private TextView textView;
    private LinearLayout moreLayout;
    private String openLabel;
    private String closeLabel;
    private boolean expanded;
    private OnExpandStateChangeListener listener;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts collapsed. The line count is read once the text has been laid out, so the bar appears
     * only when the content really needs more than COLLAPSED_LINES lines.
     */
    public void initValue(final TextView text, final LinearLayout moreLayout, String content,
                          String openLabel, String closeLabel) {
        this.textView = text;
        this.moreLayout = moreLayout;
        this.openLabel = openLabel;
        this.closeLabel = closeLabel;
        this.expanded = false;

        moreLayout.setVisibility(View.GONE);
        moreLayout.setOnClickListener(null);
        setOnClickListener(null);
        setClickable(false);
        text.setMaxLines(Integer.MAX_VALUE);
        text.setEllipsize(null);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        text.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                text.getViewTreeObserver().removeOnPreDrawListener(this);
                // initValue may have been called again for another view meanwhile.
                if (textView != text || text.getLineCount() <= COLLAPSED_LINES) {
                    return true;
                }
                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.setOnClickListener(ExpandableTextView.this);
                setOnClickListener(ExpandableTextView.this);
                applyState();
                // Skip this frame: the text and the bar are laid out again first.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        applyState();
    }

    private void applyState() {
        if (expanded) {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        } else {
            textView.setMaxLines(COLLAPSED_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (listener != null) {
            listener.onExpandStateChanged(this, expanded ? closeLabel : openLabel, expanded);
        }
    }

    public interface OnExpandStateChangeListener {
        /**
         * @param moreString the label for the bar: the "open" label while collapsed, the "close"
         *                   label while expanded
         */
        void onExpandStateChanged(View textView, String moreString, boolean isExpanded);
    }
}
