package com.norvetra.util;

import android.os.Handler;
import android.os.Message;

public class CustomChronometer2 {
    private final static int INTERVAL = 200;
    private final static int TICK_WHAT = 2;

    private int sumTime = -1, currentSecond = -1;
    private int interval = INTERVAL;

    private boolean mStarted;
    private boolean mRunning;

    private OnChronometerListener2 mOnChronometerListener;

    public void onChronometerListener(OnChronometerListener2 listener) {
	this.mOnChronometerListener = listener;
    }

    /**
     * Start counting up.
     * <p/>
     * Chronometer works by regularly scheduling messages to the handler. To
     * make sure resource leaks do not occur, the user should make sure that
     * each start() call has a reciprocal call to {@link #stop}.
     */
    public void start() {
	// A sumTime of -1 means there is no end, so ticks continue until stop(). Counting starts at
	// -1, so the first handler tick reports 199 with the default interval.
	start(-1, -1);
    }

    public void start(int sumTime) {
	start(0, sumTime);
    }

    public void start(int startTime, int sumTime) {
	this.sumTime = sumTime;
	currentSecond = startTime;
	mStarted = true;
	updateRunning();
    }

    /**
     * Stop counting up.
     * <p/>
     * This stops the messages to the handler, effectively releasing resources
     * that would be held as the chronometer is running, via {@link #start}.
     */
    public void stop() {
	sumTime = -1;
	currentSecond = -1;
	mStarted = false;
	updateRunning();
    }

    public int getCurrentTime() {
	return currentSecond;
    }

    public int getSumTime() {
	return sumTime;
    }

    public void setInteralTime(int time) {
	this.interval = time;
    }

    private void updateRunning() {
	boolean running = mStarted;
	// Only a change between stopped and running posts or removes messages. A second start() while
	// running resets the counters but does not start a second message chain.
	if (running != mRunning) {
	    if (running) {
		dispatchChronometerTick(currentSecond);
		mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT),
			interval);
	    } else {
		mHandler.removeMessages(TICK_WHAT);
	    }
	    mRunning = running;
	}
    }

    /**
     * A Handler built with no Looper binds to the creating thread's Looper, so the chronometer
     * must be created on a thread that has one.
     */
    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message m) {
	    // Guards against a message that is delivered after stop().
	    if (mRunning) {
		// currentSecond advances by the interval, not by one. With the default 200, start(0, 1000)
		// ticks at 0, 200, 400, 600 and 800, then finishes at 1000. The interval is both the delay
		// and the step.
		currentSecond += interval;
		if (sumTime == -1 || currentSecond < sumTime) {
		    dispatchChronometerTick(currentSecond);
		    sendMessageDelayed(
			    Message.obtain(CustomChronometer2.this.mHandler,
				    TICK_WHAT), interval);
		} else {
		    dispatchChronometerFinish(currentSecond);
		}
	    }
	}
    };

    void dispatchChronometerTick(int duration) {
	if (mOnChronometerListener != null) {
	    int sT = sumTime;
	    mOnChronometerListener.onChronometerTick(duration, sT);
	}
    }

    void dispatchChronometerFinish(int duration) {
	if (mOnChronometerListener != null) {
	    int sT = sumTime;
	    // stop() resets sumTime to -1, so the total is copied first and the listener still
	    // receives it.
	    stop();
	    mOnChronometerListener.onChronometerFinish(duration, sT);
	}
    }

    public interface OnChronometerListener2 {
	/**
	 * 
	 * @param duration
	 *            当前时间
	 * @param sumTime
	 *            总时间
	 */
	void onChronometerTick(int duration, int sumTime);

	/**
	 * 
	 * @param duration
	 *            当前时间
	 * @param sumTime
	 *            总时间
	 */
	void onChronometerFinish(int duration, int sumTime);
    }
}
