/*
 * Four-tab bottom navigation bar that inflates fixed tab items, sets each one up from a required
 * icon attribute and keeps the selected tab in currentView. A click first passes an optional veto
 * listener, then moves the selection and notifies the click listener. Selection set from code and
 * state restoration go through the same click path, and the selected index is saved with the
 * instance state.
 */
package com.norvetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class BottomNavBar extends LinearLayout implements View.OnClickListener {
    private IOnClickBottomNavListener listener;
    private IOnClickBottomNavStateListener stateListener;
    private BottomNavItem tabView1, tabView2, tabView3, tabView4;
    private BottomNavItem currentView;
    /**
     * Tint for the selected icon; -1, the default when the attribute is absent, tells each item to
     * leave its color filter untouched.
     */
    private int colorFilter;
    private boolean colorFilterEnable;

    public BottomNavBar(Context context) {
        this(context, null);
    }

    public BottomNavBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomNav);
        try {
            int tabIndex = ta.getInt(0, 0);
            colorFilter = ta.getColor(2, -1);
            colorFilterEnable = ta.getBoolean(1, false);

            // The items must exist before initTabResView runs, and colorFilter and
            // colorFilterEnable must already be read because initValue copies them into each item.
            initView();

            // Out-of-range indices fall back to the first tab, so exactly one of the four calls
            // below marks its item selected and sets currentView.
            if (tabIndex < 0 || tabIndex > 3) tabIndex = 0;
            initTabResView(tabView1, ta, 3, 0 == tabIndex);
            initTabResView(tabView2, ta, 4, 1 == tabIndex);
            initTabResView(tabView3, ta, 5, 2 == tabIndex);
            initTabResView(tabView4, ta, 6, 3 == tabIndex);
        } finally {
            ta.recycle();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_nav, this);
        tabView1 = (BottomNavItem) findViewById(R.id.bottom_nav_item1);
        tabView1.setOnClickListener(this);
        tabView2 = (BottomNavItem) findViewById(R.id.bottom_nav_item2);
        tabView2.setOnClickListener(this);
        tabView3 = (BottomNavItem) findViewById(R.id.bottom_nav_item3);
        tabView3.setOnClickListener(this);
        tabView4 = (BottomNavItem) findViewById(R.id.bottom_nav_item4);
        tabView4.setOnClickListener(this);
    }

    private void initTabResView(BottomNavItem item, TypedArray ta, int attr, boolean defaultSelect) {
        int res = ta.getResourceId(attr, -1);
        // Every tab needs its icon resource attribute; a missing one aborts construction with a
        // NullPointerException.
        if (res == -1) {
            throw new NullPointerException("BottomItemResID not Seting");
        } else {
            item.initValue(res, colorFilter, colorFilterEnable);
            item.select(defaultSelect);
            if (defaultSelect) {
                currentView = item;
            }
        }
    }

    public void setOnClickBottomNavListener(IOnClickBottomNavListener listener) {
        this.listener = listener;
    }

    public void setOnClickBottomNavStateListener(IOnClickBottomNavStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Matches by view id against the four tabs; an unrecognized view maps to 0 and does not fail.
     */
    private int getCurrentIndexById(View view) {
        if (view.getId() == tabView1.getId()) {
            return 0;
        } else if (view.getId() == tabView2.getId()) {
            return 1;
        } else if (view.getId() == tabView3.getId()) {
            return 2;
        } else if (view.getId() == tabView4.getId()) {
            return 3;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        int index = getCurrentIndexById(v);
        if (stateListener != null) {
            // The state listener can veto the switch before any selection changes; it is asked
            // even when the current tab is clicked again.
            boolean can = stateListener.onClickBottomNavItemState(index);
            if (!can) return;
        }
        BottomNavItem view = (BottomNavItem) v;
        // Clicking the selected tab again changes nothing and does not notify the click listener.
        if (view == currentView) return;

        view.select(true);
        currentView.select(false);
        currentView = view;
        if (listener != null) {
            listener.onClickBottomNavItem(currentView, index);
        }
    }

    public BottomNavItem getCurrentItemView() {
        return currentView;
    }

    private BottomNavItem getNavItemView(int index) {
        if (index == 0) return tabView1;
        if (index == 1) return tabView2;
        if (index == 2) return tabView3;
        if (index == 3) return tabView4;
        return null;
    }

    /**
     * Goes through onClick, so the veto listener applies and the click listener fires just as for
     * a tap; indices outside 0..3 are ignored.
     */
    public void setSelectItemView(int index) {
        BottomNavItem view = getNavItemView(index);
        if (view != null) {
            onClick(view);
        }
    }

    /**
     * Toggles the item's message marker; indices outside 0..3 are ignored.
     */
    public void setNavItemMessage(int index, boolean show) {
        BottomNavItem view = getNavItemView(index);
        if (view != null) {
            view.setMessageVisiable(show);
        }
    }

    public interface IOnClickBottomNavListener {

        void onClickBottomNavItem(BottomNavItem view, int index);
    }

    public interface IOnClickBottomNavStateListener {
        boolean onClickBottomNavItemState(int index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState produced by onSaveInstanceState; the restored index is selected
        // again through the click path, so any listeners registered by then are consulted and
        // notified.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        Helper.log("BottomNavBar-onRestoreInstanceState:" + ss.currentPosition);
        setSelectItemView(ss.currentPosition);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.currentPosition = getCurrentIndexById(currentView);
        Helper.log("BottomNavBar-onSaveInstanceState:" + ss.currentPosition);
        return ss;
    }

    static class SavedState extends BaseSavedState {
        int currentPosition;

        /**
         * Reads the fields in the same order writeToParcel writes them: superclass state first,
         * then the index.
         */
        public SavedState(Parcel source) {
            super(source);
            currentPosition = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
