/*
 * Cycles an index through 0 to itemSize-1 on a java.util.Timer thread and passes each new index to
 * a CustomTimerHandler through an Android Handler. The callback therefore runs on the looper of
 * the thread that constructed this object, not on the timer thread. startTimer cancels any running
 * timer, resets the position and schedules a repeating task, and cancelTimer stops it. A caller
 * can also read or move the position the cycle continues from.
 */
package com.norvetra.util.view;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CustomTimer {

    private String tag;
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getCurrentPosition() {
        if (mCurrentPosition == DEF_VALUE) {
            mCurrentPosition = 0;
        }
        return mCurrentPosition;
    }

    /**
     * The next tick sends this value plus one, or 0 once that reaches itemSize.
     */
    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }


    public static interface CustomTimerHandler {
        public void timeResult(int value);
    }
    private static final int DEF_VALUE = 0;
    private int mCurrentPosition = DEF_VALUE;
    private CustomTimerHandler mTimerHandler;
    private int itemSize = DEF_VALUE;

    private Timer mTimer;
    private TimerTask mTimeTask;

    /**
     * The no-argument Handler constructor binds this Handler to the constructing thread's looper;
     * msg.what carries the index.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (mTimerHandler != null) {
                mTimerHandler.timeResult(msg.what);
            }
        }
    };

    public CustomTimer(CustomTimerHandler timerHandler) {
        this.mTimerHandler = timerHandler;
    }

    /**
     * delayTime is the number of milliseconds before the first tick and timerTime the period
     * between ticks. Any earlier timer is always cancelled. With fewer than two items nothing new
     * is scheduled.
     */
    public void startTimer(int itemSize, long delayTime, long timerTime) {
        this.cancelTimer();
        if (itemSize < 2) {
            return;
        }
        this.itemSize = itemSize;
        mCurrentPosition = DEF_VALUE;
        // A daemon timer thread does not keep the JVM alive.
        this.mTimer = new Timer(true);
        this.mTimeTask = new TimerTask() {
            @Override
            public void run() {
                // Worked example: with itemSize 3 and a start at 0, the ticks send 1, 2, 0, 1, and
                // so on, so the first value sent is 1.
                mCurrentPosition++;
                if (mCurrentPosition >= CustomTimer.this.itemSize) {
                    mCurrentPosition = DEF_VALUE;
                }
                CustomTimer.this.mHandler.sendEmptyMessage(mCurrentPosition);
            }
        };
        this.mTimer.schedule(this.mTimeTask, delayTime, timerTime);
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            // Nulling the field makes a second call do nothing.
            mTimer = null;
        }

    }

}
