/*
 * Schedules repeated connection attempts with growing delays of 1, 3, 5 and 10 seconds, then 30
 * seconds for every later attempt. Each notifyNext cancels any pending attempt, posts this
 * Runnable with the current delay and advances the step. run then sends a message whose handling
 * calls the listener on the handler's thread. clear cancels the pending attempt and drops the
 * listener.
 */
package com.selsatia.golive.model;

import android.os.Handler;
import android.os.Message;

import com.selsatia.golive.utils.Log;

public class RetryingManager extends Handler implements Runnable {

    private static final String TAG = RetryingManager.class.getName();
    private static final int[] INTERVALS = new int[]{1, 3, 5, 10, 30};

    private int currentInterval;
    private OnAttemptConnectionListener listener;

    public RetryingManager(OnAttemptConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listener != null) {
            listener.onAttempt();
        }
    }

    @Override
    public void run() {
        sendEmptyMessage(0);
    }

    public void notifyNext() {
        removeCallbacks();
        Log.d(TAG, String.format("#notifyNext(); Player will be restarted in %d mills", getCurrentIntervalTime()));
        postDelayed(this, getCurrentIntervalTime());
        currentInterval++;
    }

    private long getCurrentIntervalTime() {
        // An index past the table repeats the last entry, so step 2 gives 5000 ms and step 7 gives
        // 30000 ms.
        return ((currentInterval >= INTERVALS.length) ? INTERVALS[INTERVALS.length-1] : INTERVALS[currentInterval]) * 1000L;
    }

    public void clear() {
        removeCallbacks();
        listener = null;
    }

    public void removeCallbacks() {
        removeCallbacks(this);
    }
}
