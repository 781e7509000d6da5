/*
 * A progress dialog whose content is built in code: a vertical, centred box with a spinner and an
 * optional message under it. setTitle is overridden to put its text in this message instead of the
 * window title.
 */
package com.norvetra.util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetra.util.Helper;

/**
 * 加载中对话框：圆角深色方块里一个转圈和一行提示文字，setTitle 设置提示文字（为空时隐藏）
 */
public class CustomProgressDialog extends Dialog {

    private TextView messageView;

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The view is built in the constructor, so messageView exists before any setTitle call
        // made after construction.
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp padding and a 120 dp minimum width keep the box from shrinking to the spinner's
        // size.
        int padding = Helper.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(Helper.dip2px(context, 120));

        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC (204 of 255, about 80 % opaque) with 8 dp rounded corners.
        background.setColor(Color.argb(0xCC, 0, 0, 0));
        background.setCornerRadius(Helper.dip2px(context, 8));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        // Hidden until setTitle gets non-empty text, so the spinner sits alone and centred.
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10 dp gap below the spinner.
        params.topMargin = Helper.dip2px(context, 10);
        layout.addView(messageView, params);

        setContentView(layout);
    }

    /**
     * 显示在转圈下方的提示文字
     */
    @Override
    public void setTitle(CharSequence title) {
        messageView.setText(title);
        // Null or empty text hides the message instead of leaving a blank gap.
        messageView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
