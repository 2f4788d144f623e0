package com.selsatia.golive;

import android.app.Application;
import android.content.Context;

import com.selsatia.golive.player.d2g.D2gFactory;
import com.selsatia.golive.utils.language.LocaleManager;

/**
 * The legacy client's application: keeps the application context for code without one at hand.
 */
public class App extends Application {

    private static App instance;

    private D2gFactory d2gFactory;
    private LocaleManager localeManager;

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

    /** The app's language settings, created on first use. */
    public static synchronized LocaleManager getLocaleManager() {
        if (instance.localeManager == null) {
            instance.localeManager = new LocaleManager(instance);
        }
        return instance.localeManager;
    }

    /** The download-to-go factory, created on first use. */
    public synchronized D2gFactory getD2gFactory() {
        if (d2gFactory == null) {
            d2gFactory = new D2gFactory(this);
        }
        return d2gFactory;
    }
}
