package com.selsatia.golive.analytics;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends analytics events through Firebase Analytics of the default Firebase app.
 */
public final class Firebase {

    private static Firebase instance;

    private Firebase() {}

    public static synchronized Firebase getInstance() {
        if (instance == null) {
            instance = new Firebase();
        }
        return instance;
    }

    /**
     * Keys and values are paired by position.
     */
    public void sendEvent(String event, String[] keys, String[] values) {
        Bundle params = new Bundle();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            params.putString(keys[i], values[i]);
        }
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext()).logEvent(event, params);
    }
}
