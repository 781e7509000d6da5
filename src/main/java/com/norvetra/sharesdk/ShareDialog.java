/*
 * Shows share targets in a grid inside a full-width dialog anchored to the bottom of the screen.
 * setPlatformList refills the list backing the adapter; tapping a cell passes the model at that
 * position to the OnShareClickListener and then dismisses the dialog.
 */
package com.norvetra.sharesdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridaza.chs.R;

import java.util.ArrayList;

public class ShareDialog extends Dialog {

    private LinearLayout mButtonContainer;
    private OnShareClickListener mShareClickListener;
    private TextView titleView;
    private GridView gridView;
    private ShareAdapter mAdapter;
    private ArrayList<PlatformModel> platformList;

    public ShareDialog(Context context) {
        super(context);
        init();
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * Both constructors call this, so views, adapter and window layout exist before any setter,
     * and setTitle and setPlatformList can rely on them.
     */
    private void init() {
        mButtonContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.share_dialog, null);
        titleView = (TextView) mButtonContainer.findViewById(R.id.share_title_view);
        gridView = (GridView) mButtonContainer.findViewById(R.id.share_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mShareClickListener != null) {
                    // Position i indexes platformList, the same list handed to the adapter, so the
                    // model matches the tapped cell.
                    mShareClickListener.onItemClick(platformList.get(i));
                }
                // The dialog closes on every tap, whether or not a listener is set.
                dismiss();
            }
        });
        setContentView(mButtonContainer);

        platformList = new ArrayList<>();
        mAdapter = new ShareAdapter(platformList);
        gridView.setAdapter(mAdapter);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width in pixels and height wraps the content.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Writes the text into the layout's own title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.mShareClickListener = listener;
    }

    public void setPlatformList(ArrayList<PlatformModel> list) {
        // The list is cleared and refilled in place, then the adapter is told to redraw.
        platformList.clear();
        platformList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    public interface OnShareClickListener {
        void onItemClick(PlatformModel mPlatform);
    }
}
