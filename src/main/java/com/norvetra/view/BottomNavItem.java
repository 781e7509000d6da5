/*
 * Single navigation tab inflated from a layout, with an icon and a message marker. The icon's
 * selected state serves as the tab's selected state, and the icon can be tinted while selected.
 */
package com.norvetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridaza.chs.R;

public class BottomNavItem extends RelativeLayout {
    private ImageView iconView, messageView;
    private int colorFilter;
    private boolean colorFilterEnable;

    public BottomNavItem(Context context) {
        this(context, null);
    }

    public BottomNavItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_nav_item, this, true);
        iconView = (ImageView) findViewById(R.id.bottom_nav_icon);
        messageView = (ImageView) findViewById(R.id.bottom_nav_message);
    }

    public void initValue(int resId, int colorFilter, boolean colorFilterEnable) {
        iconView.setImageResource(resId);
        this.colorFilter = colorFilter;
        this.colorFilterEnable = colorFilterEnable;
    }

    /**
     * The selected state always goes to the icon. A colorFilter of -1 stops here; otherwise the
     * tint is applied only when enabled and selected, and the transparent color 0 is set in every
     * other case.
     */
    public void select(boolean select) {
        iconView.setSelected(select);
        if (this.colorFilter == -1) {
            return;
        }
        if (colorFilterEnable && select) {
            iconView.setColorFilter(this.colorFilter);
        } else {
            iconView.setColorFilter(0);
        }
    }

    @Override
    public boolean isSelected() {
        return iconView.isSelected();
    }

    public void setMessageVisiable(boolean show) {
        // INVISIBLE instead of GONE keeps the marker's space in the layout while it is hidden.
        messageView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
