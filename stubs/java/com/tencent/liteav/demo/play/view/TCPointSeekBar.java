// Stand-in for Tencent LiteAV's player kit (com.tencent.liteav.demo.play, not served): the player's progress bar, a SeekBar whose changes go to its own listener type.
package com.tencent.liteav.demo.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TCPointSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;

    public TCPointSeekBar(Context context) {
        super(context);
        init();
    }

    public TCPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TCPointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(TCPointSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(TCPointSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(TCPointSeekBar.this);
                }
            }
        });
    }

    /**
     * This overload only stores the kit-typed listener; SeekBar's own setOnSeekBarChangeListener
     * stays callable and would replace the forwarder installed by init, after which no event
     * reaches mListener.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(TCPointSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TCPointSeekBar seekBar);

        void onStopTrackingTouch(TCPointSeekBar seekBar);
    }
}
