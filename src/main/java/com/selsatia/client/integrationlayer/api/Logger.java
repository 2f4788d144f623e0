/*
 * A static, non-instantiable front that exposes only warning and error calls. An ExternalLogger
 * must still implement all five levels, with and without a throwable. Passing null to
 * setExternalLogger sends output back to Log.
 */
package com.selsatia.client.integrationlayer.api;

import android.util.Log;

/**
 * Log front of the player SDK. Messages go to the {@link ExternalLogger} the client set through
 * {@link VideoPlayerConfig}, or to {@link Log} while none is set.
 */
public final class Logger {

    public interface ExternalLogger {
        void d(String tag, String msg, Throwable tr);

        void v(String tag, String msg, Throwable tr);

        void i(String tag, String msg, Throwable tr);

        void w(String tag, String msg, Throwable tr);

        void e(String tag, String msg, Throwable tr);

        void d(String tag, String msg);

        void v(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    /**
     * Volatile so a logger set on one thread is seen by logging on any other.
     */
    private static volatile ExternalLogger externalLogger;

    private Logger() {}

    public static void setExternalLogger(ExternalLogger logger) {
        externalLogger = logger;
    }

    public static void w(String tag, String msg) {
        // Read into a local once, so a concurrent reset to null between the check and the call
        // can't cause a NullPointerException.
        ExternalLogger logger = externalLogger;
        if (logger != null) logger.w(tag, msg); else Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        ExternalLogger logger = externalLogger;
        if (logger != null) logger.e(tag, msg); else Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        ExternalLogger logger = externalLogger;
        if (logger != null) logger.e(tag, msg, tr); else Log.e(tag, msg, tr);
    }
}
