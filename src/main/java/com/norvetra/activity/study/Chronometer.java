/*
 * Runs a repeating timer on a Handler that counts in steps of the interval, notifying a listener
 * on each tick and once when the count reaches the total. start resets the count to 0 and
 * schedules the first tick; each handled message adds the interval and either reschedules or
 * finishes. Finishing calls stop first, which resets the fields and removes pending messages, so
 * the listener may start again from its finish callback. The Handler is built with the no-argument
 * constructor, so the object must be created on a thread with a Looper, and callbacks run on that
 * thread.
 */
package com.norvetra.activity.study;

import android.os.Handler;
import android.os.Message;

/**
 * 可以提前停止 不可以操作time
 */
public class Chronometer {

    public interface OnChronometerListener {
        /**
         * watch 走动的时候调用
         *
         * @param currentSecond 当前次数
         * @param sumTime       总次数
         */
        void onChronometerTick(int currentSecond, int sumTime);

        /**
         * 手表停止的时候回调
         *
         * @param currentSecond 当前次数
         * @param sumTime       总次数
         */
        void onChronometerFinish(int currentSecond, int sumTime);
    }

    private OnChronometerListener mOnChronometerListener;

    /**
     * -1 marks the stopped state; the handler only finishes when sumTime is not -1.
     */
    private int sumTime = -1;
    private int currentSecond = -1;
    private int pictureTime;
    private boolean mRunning;
    private boolean mStarted;
    /**
     * Used both as the message delay and as the amount added to currentSecond, so sumTime must be
     * in the same unit, milliseconds by default.
     */
    private int interval = INTERVAL;

    private static final int TICK_WHAT = 2;
    private static final int INTERVAL = 200;

    public void onChronometerListener(OnChronometerListener l) {
        mOnChronometerListener = l;
    }

    public Chronometer() {
    }

    /**
     * 从 0 开始计时
     */
    public void start(int sumTime, int pictureTime) {
        start(0, sumTime, pictureTime);
    }

    /**
     * 开始或者继续计时
     */
    private void start(int currentSecond, int sumTime, int pictureTime) {
        this.sumTime = sumTime;
        this.currentSecond = currentSecond;
        this.pictureTime = pictureTime;
        mStarted = true;
        updateRunning();
    }

    /**
     * 停止计时
     */
    public void stop() {
        sumTime = -1;
        currentSecond = -1;
        pictureTime = -1;
        mStarted = false;
        updateRunning();
    }

    /**
     * 获取剩余时间
     */
    public int getSurplusTime() {
        return sumTime - currentSecond;
    }

    /**
     * 获取 start 时传入的 pictureTime
     */
    public int getPictureTime() {
        return pictureTime;
    }

    /**
     * 设置计时器计时间隔
     */
    public void setInteralTime(int time) {
        interval = time;
    }

    /**
     * Acts only when the started flag differs from the running flag, so calling start while
     * already running resets the counters but keeps the existing tick schedule rather than adding
     * a second one.
     */
    private void updateRunning() {
        boolean running = mStarted;
        if (running != mRunning) {
            if (running) {
                dispatchChronometerTick(currentSecond);
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), interval);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            if (mRunning) {
                // With sumTime 1000 and interval 200, ticks report 0, 200, 400, 600 and 800, then
                // the message that reaches 1000 finishes instead of ticking.
                currentSecond += interval;
                if (sumTime != -1 && currentSecond >= sumTime) {
                    dispatchChronometerFinish(currentSecond);
                } else {
                    dispatchChronometerTick(currentSecond);
                    sendMessageDelayed(Message.obtain(this, TICK_WHAT), interval);
                }
            }
        }
    };

    /**
     * Running
     */
    void dispatchChronometerTick(int currentSecond) {
        if (mOnChronometerListener != null) {
            int sumTime = this.sumTime;
            mOnChronometerListener.onChronometerTick(currentSecond, sumTime);
        }
    }

    /**
     * finish
     */
    void dispatchChronometerFinish(int currentSecond) {
        if (mOnChronometerListener != null) {
            int sumTime = this.sumTime;
            // 当自动结束了时 须要调用停止方法
            stop();
            // The listener receives the values captured before stop cleared them to -1.
            mOnChronometerListener.onChronometerFinish(currentSecond, sumTime);
        }
    }

}
