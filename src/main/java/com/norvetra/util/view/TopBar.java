/*
 * Composite title bar inflated from a layout, with left and right buttons that each show either
 * text or an icon, and a title whose position is recomputed after changes. XML attributes set the
 * initial title, button text, icons and visibility. Clicks on either form of a side button go to
 * one TopBarClickListener, which may be null. Each visibility setter and setTitle posts
 * resetTitle, which centers the title when it fits and otherwise anchors it beside the visible
 * side layouts.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridaza.chs.R;

public class TopBar extends RelativeLayout {
    private LinearLayout leftLayout, rightLayout;

    private TopTitleTextView title;
    private ImageView leftBtn, rightBtn;
    private TextView leftView, rightView;

    private TopBarClickListener topBarClickListener;

    OnClickListener leftBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (topBarClickListener != null) topBarClickListener.leftBtnClick();
        }
    };

    OnClickListener rightBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (topBarClickListener != null) topBarClickListener.rightBtnClick();
        }
    };
    private int screenHalfWidth;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half the display width is the reference for deciding whether a centered title would
        // overlap a side button.
        screenHalfWidth = getResources().getDisplayMetrics().widthPixels / 2;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        // Attributes are read by index into R.styleable.TopBar, and the array is recycled before
        // inflation, so every value must be copied out first.
        String titleTxt = ta.getString(6);

        int leftResId = ta.getResourceId(0, -1);
        boolean leftVisible = ta.getBoolean(2, true);
        String leftTxt = ta.getString(1);
        int rightResId = ta.getResourceId(3, -1);
        boolean rightVisible = ta.getBoolean(5, false);
        String rightTxt = ta.getString(4);

        ta.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.topbar_layout, this);

        leftLayout = (LinearLayout) findViewById(R.id.left_btn_layout);
        rightLayout = (LinearLayout) findViewById(R.id.right_btn_layout);

        title = (TopTitleTextView) findViewById(R.id.topbar_title_view);
        leftBtn = (ImageView) findViewById(R.id.topbar_left_view_btn);
        leftView = (TextView) findViewById(R.id.topbar_left_text_btn);
        rightBtn = (ImageView) findViewById(R.id.topbar_right_view_btn);
        rightView = (TextView) findViewById(R.id.topbar_right_text_btn);

        if(!TextUtils.isEmpty(titleTxt)) {
            title.setText(titleTxt);
        }

        // Text wins over icon: an icon attribute is used only when no text attribute is given.
        if(!TextUtils.isEmpty(leftTxt)) {
            leftView.setText(leftTxt);
            leftView.setVisibility(View.VISIBLE);
        } else if(leftResId != -1) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setImageResource(leftResId);
        }

        if(!TextUtils.isEmpty(rightTxt)) {
            rightView.setText(rightTxt);
            rightView.setVisibility(View.VISIBLE);
        } else if(rightResId != -1) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setImageResource(rightResId);
        }

        leftView.setOnClickListener(leftBtnListener);
        leftBtn.setOnClickListener(leftBtnListener);

        rightView.setOnClickListener(rightBtnListener);
        rightBtn.setOnClickListener(rightBtnListener);

        // Visibility is applied last, so its text-or-icon choice sees the text set above; by
        // default the left side is shown and the right side is hidden, even if it has text or an
        // icon.
        setLeftVisible(leftVisible);
        setRightVisible(rightVisible);
    }

    public void setTitle(String titleStr) {
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = "";
        }
        title.setText(titleStr);
        // Posted, not called directly, so placement runs later on the UI thread instead of reading
        // sizes measured for the old text.
        title.post(new Runnable() {
            @Override
            public void run() {
                resetTitle();
            }
        });
    }

    public TextView getTitleView() {
        return title;
    }

    /**
     * Clearing the text makes setLeftVisible choose the icon over the text view.
     */
    public void setLeftBackground(int iconId) {
        leftBtn.setImageResource(iconId);
        leftView.setText("");
        setLeftVisible(true);
    }

    public void setRightBackground(int iconId) {
        rightBtn.setImageResource(iconId);
        rightView.setText("");
        setRightVisible(true);
    }

    public void setTopBarClickListener(TopBarClickListener topBarClickListener) {
        this.topBarClickListener = topBarClickListener;
    }

    public void setRightVisible(boolean is) {
        rightLayout.setVisibility(is ? View.VISIBLE : View.GONE);
        rightLayout.setEnabled(is);
        // When shown, a non-empty text label is displayed and the icon hidden; otherwise the icon
        // is displayed. When hidden, the children keep their previous visibility.
        if (is) {
            if (!TextUtils.isEmpty(rightView.getText())) {
                rightView.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.GONE);
            } else {
                rightView.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
            }
        }
        title.post(new Runnable() {
            @Override
            public void run() {
                resetTitle();
            }
        });
    }

    public void setLeftVisible(boolean is) {
        leftLayout.setVisibility(is ? View.VISIBLE : View.GONE);
        if (is) {
            if (!TextUtils.isEmpty(leftView.getText())) {
                leftView.setVisibility(View.VISIBLE);
                leftBtn.setVisibility(View.GONE);
            } else {
                leftView.setVisibility(View.GONE);
                leftBtn.setVisibility(View.VISIBLE);
            }
        }
        title.post(new Runnable() {
            @Override
            public void run() {
                resetTitle();
            }
        });
    }

    public void setLeftBtnText(CharSequence string) {
        leftView.setText(string);
        setLeftVisible(true);
    }

    public void setRightBtnText(CharSequence string) {
        rightView.setText(string);
        setRightVisible(true);
    }

    public void setRightBtnText(int strId) {
        rightView.setText(strId);
        setRightVisible(true);
    }

    public void setLeftTextColor(int colorId) {
        leftView.setTextColor(colorId);
    }

    public void setRightTextColor(int colorId) {
        rightView.setTextColor(colorId);
    }

    /**
     * Builds new layout params on every call, so rules from earlier calls do not carry over.
     * keepRight is the left layout's right edge and keepLeft is the right layout's left edge; each
     * is 0 when that layout is not visible, and both 0 means the title is simply centered.
     */
    private void resetTitle() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        int keepRight = 0;
        if (leftLayout.getVisibility() == View.VISIBLE) {
            keepRight = leftLayout.getRight();
        }
        int keepLeft = 0;
        if (rightLayout.getVisibility() == View.VISIBLE) {
            keepLeft = rightLayout.getLeft();
        }


        int titleWidth = title.getWidth();
        String t = title.getText().toString();
        if (0 == titleWidth && TextUtils.isEmpty(t)) {
            return;
        }

        if (0 == keepRight && 0 == keepLeft) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (0 == keepRight && 0 != keepLeft) {
            // With only a right button, the title stays centered while half the screen exceeds
            // half the title plus the button width, for example 540 > 200 + 150; otherwise the
            // title sits left of the button.
            if (screenHalfWidth > titleWidth / 2 + rightLayout.getWidth()) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
            }
        } else if (0 != keepRight && 0 == keepLeft) {
            // The mirror case for a left button only: the title is anchored to its right when it
            // would not fit centered.
            if (screenHalfWidth > titleWidth / 2 + leftLayout.getWidth()) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, leftLayout.getId());
            }
        } else {
            // With both sides visible, the free half-width is the smaller of half the screen minus
            // the left layout's right edge and half the screen minus the right layout's width. For
            // example, half 540, left layout ending at 150 and right layout 200 wide give min(390,
            // 340) = 340. A 600px title (300) stays centered, while an 800px title (400) is
            // squeezed between both layouts.
            int sub = screenHalfWidth - keepRight;
            int sub2 = screenHalfWidth - (rightLayout.getRight() - rightLayout.getLeft());
            int actualSub = Math.min(sub, sub2);
            if (titleWidth / 2 <= actualSub) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, leftLayout.getId());
                params.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
            }
        }
    }

}
