/*
 * Makes concurrent callers share one token refresh: a one-permit semaphore lets only one thread at
 * a time inside the refresh section. A thread that arrives while the permit is taken records its
 * id. When it later gets the permit, it removes its id and returns without refreshing, relying on
 * the refresh that was running when it arrived.
 */
package com.selsatia.golive.data;

import android.content.Context;

import com.selsatia.golive.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public final class RefreshTokenManager {

    private static final String TAG = "RefreshTokenManager";

    private static volatile RefreshTokenManager instance = null;

    private Semaphore semaphore = new Semaphore(1);
    private ArrayList<Long> threads = new ArrayList<>();

    private RefreshTokenManager() {
    }

    public static RefreshTokenManager getInstance() {
        if (instance == null) {
            synchronized (RefreshTokenManager.class) {
                if (instance == null) {
                    instance = new RefreshTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a thread that found the permit free calls DataManager. A LoadDataException from that
     * call reaches that thread alone, and threads queued behind it still skip their own refresh.
     */
    public void refreshCurrentToken(Context context) throws LoadDataException, InterruptedException {
        Log.d(TAG, "Start token refresh: " + Thread.currentThread().getId());
        synchronized (instance) {
            if (semaphore.availablePermits() == 0) {
                threads.add(Thread.currentThread().getId());
                Log.d(TAG, "Thread added to collection: " + Thread.currentThread().getId());
            }
        }
        try {
            semaphore.acquire();
            Log.d(TAG, "Semaphore start: " + Thread.currentThread().getId());
            boolean waited;
            synchronized (instance) {
                waited = threads.remove(Thread.currentThread().getId());
            }
            if (waited) {
                Log.d(TAG, "Remove thread: " + Thread.currentThread().getId());
            } else {
                Log.d(TAG, "Refresh token: " + Thread.currentThread().getId());
                DataManager.getInstance(context).refreshCurrentToken();
            }
        } finally {
            Log.d(TAG, "Threads count: " + threads.size());
            semaphore.release();
        }
    }

}
