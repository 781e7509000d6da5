/*
 * A panel view for speech evaluation that inflates a layout with a volume view, a progress view
 * and cancel and stop buttons, and drives a SpeechEvaluatorHelper. The caller sets its listener
 * with initEvaluator and then calls startEvaluating. The helper's callbacks update the volume
 * image and pass success, failure and cancel on to the caller's listener; after success or failure
 * the panel is also hidden. Stop switches to the progress view and stops the helper, while cancel
 * hides the panel and cancels the helper. Most view changes are posted to the view's message queue
 * so they run on the UI thread.
 */
package com.norvetra;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

public class WebEvaluatorLayout extends RelativeLayout {

    private View evaluatorVolumeLayout;
    private View evaluatorProgressLayout;
    /**
     * Set only by initEvaluator. The success and failure callbacks call it without a null check,
     * so initEvaluator must run before a result arrives; only the cancel callback checks for null.
     */
    private IEvaluatorListener mCustomIEvaluatorListener;
    private SpeechEvaluatorHelper speechEvaluator;
    private ImageView evaluatorView;

    public WebEvaluatorLayout(Context context) {
        super(context);
        init();
    }

    public WebEvaluatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebEvaluatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each of the three constructors calls this, so the helper and child views exist before any
     * public method is used.
     */
    private void init() {
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.audio_evaluating_layout ,this);
        speechEvaluator = new SpeechEvaluatorHelper(getContext());
        evaluatorVolumeLayout = findViewById(R.id.evaluating_volume_layout);
        evaluatorProgressLayout = findViewById(R.id.evaluating_progress_layout);
        evaluatorView = (ImageView) findViewById(R.id.evaluating_volume_view);
        findViewById(R.id.cancel_btn_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEvaluator();
            }
        });
        findViewById(R.id.stop_btn_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the progress view in place of the volume view and then asks the helper
                // to stop, all in one posted step.
                post(new Runnable() {
                    @Override
                    public void run() {
                        evaluatorProgressLayout.setVisibility(View.VISIBLE);
                        evaluatorVolumeLayout.setVisibility(View.INVISIBLE);
                        speechEvaluator.stopEvaluating();
                    }
                });
            }
        });

    }

    /**
     * Replaces any earlier listener; the callbacks created by later startEvaluating calls read
     * this field when they fire.
     */
    public void initEvaluator(final IEvaluatorListener listener) {
        mCustomIEvaluatorListener = listener;
    }

    /**
     * Each start resets to the volume view. SpeechEvaluatorHelper gives a "read_word" text its
     * "[word]" prefix. type must not be null.
     */
    public void startEvaluating(String type, String text) {
        evaluatorProgressLayout.setVisibility(View.INVISIBLE);
        evaluatorVolumeLayout.setVisibility(View.VISIBLE);
        speechEvaluator.start(getContext(), type, text, new SpeechEvaluatorHelper.IEvaluatorListener() {

            @Override
            public void onEvaluatorSuccess(final String infoMessage) {
                // The caller's listener runs on the UI thread, while the hide request is made
                // straight away from the callback's own thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomIEvaluatorListener.onEvaluatorSuccess(infoMessage);
                    }
                });
                cancelEvaluatorDialog();
            }

            @Override
            public void onEvaluatorFailed(final String errorMessage) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomIEvaluatorListener.onEvaluatorFailed(errorMessage);
                    }
                });
                cancelEvaluatorDialog();
            }

            @Override
            public void onEvaluatorCancel() {
                if (mCustomIEvaluatorListener != null) {
                    mCustomIEvaluatorListener.onEvaluatorCancel();
                }
            }

            @Override
            public void onEvaluatorVolume(final int volume) {
                showEvaluatorPro(volume);
            }
        });
    }

    public void cancelEvaluator() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                speechEvaluator.cancel();
            }
        });
    }

    private void cancelEvaluatorDialog() {
        Helper.log("onResult；cancelEvaluatorDialog "+ (getVisibility() == View.VISIBLE));
        // Visibility is read on the calling thread, and the hide is posted only when the panel is
        // VISIBLE; when it is GONE or INVISIBLE nothing happens.
        if (getVisibility() == View.VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Maps volume to nine images in steps of three, with a last step of two: for example 2 gives
     * volume1, 7 gives volume3, 22 gives volume8, and 24 or more gives volume9. Negative values
     * fall into volume1.
     */
    private void showEvaluatorPro(int volume) {
        int res = 0;
        if (volume <= 3) {
            res = R.drawable.evaluating_record_volume1;
        } else if (volume <= 6) {
            res = R.drawable.evaluating_record_volume2;
        } else if (volume <= 9) {
            res = R.drawable.evaluating_record_volume3;
        } else if (volume <= 12) {
            res = R.drawable.evaluating_record_volume4;
        } else if (volume <= 15) {
            res = R.drawable.evaluating_record_volume5;
        } else if (volume <= 18) {
            res = R.drawable.evaluating_record_volume6;
        } else if (volume <= 21) {
            res = R.drawable.evaluating_record_volume7;
        } else if (volume <= 23) {
            res = R.drawable.evaluating_record_volume8;
        } else {
            res = R.drawable.evaluating_record_volume9;
        }
        if (evaluatorView != null) {
            final int drawable = res;
            // The image is set from a posted runnable, so volume callbacks arriving off the UI
            // thread still update the view on it.
            evaluatorView.post(new Runnable() {
                @Override
                public void run() {
                    if (evaluatorView != null)
                        evaluatorView.setImageResource(drawable);
                }
            });
        }

    }


    /**
     * Interface for the caller of this view. It has no volume callback, since this view handles
     * volume itself through showEvaluatorPro.
     */
    public interface IEvaluatorListener {

        void onEvaluatorSuccess(String message);

        void onEvaluatorFailed(String errorMessage);

        void onEvaluatorCancel();

    }
}
