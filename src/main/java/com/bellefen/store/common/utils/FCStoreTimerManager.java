package com.bellefen.store.common.utils;

import android.os.Handler;

/**
 * Countdown on the given handler: after delayMs, a message what=0 (arg1 = tick index from 0)
 * every periodMs, then what=1 once maxTimes ticks have passed or closeTimer is called.
 */
public class FCStoreTimerManager {
    private final Handler mHandler;
    private final long mDelay;
    private final long mPeriod;
    private final int mMaxTimes;
    private int mTimes;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mTimes >= mMaxTimes) {
                closeTimer();
                return;
            }
            mHandler.obtainMessage(0, mTimes++, 0).sendToTarget();
            mHandler.postDelayed(this, mPeriod);
        }
    };

    public FCStoreTimerManager(Handler handler, long delayMs, long periodMs, int maxTimes) {
        mHandler = handler;
        mDelay = delayMs;
        mPeriod = periodMs;
        mMaxTimes = maxTimes;
    }

    /**
     * Starts again from tick 0, dropping a countdown in progress.
     */
    public void startTimer() {
        mHandler.removeCallbacks(mTick);
        mTimes = 0;
        mRunning = true;
        mHandler.postDelayed(mTick, mDelay);
    }

    public void closeTimer() {
        mHandler.removeCallbacks(mTick);
        if (mRunning) {
            mRunning = false;
            mHandler.sendEmptyMessage(1);
        }
    }
}
