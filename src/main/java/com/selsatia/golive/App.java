package com.selsatia.golive;

import android.app.Application;
import android.content.Context;

/**
 * The legacy client's application: keeps the application context for code without one at hand.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }
}
