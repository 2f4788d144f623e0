/*
 * Forwards each level and overload to android.util.Log with the caller's tag, message and
 * throwable, adding nothing. The only extra is logCrashlyticsException, which writes at error
 * level under a fixed tag.
 */
package com.selsatia.golive.utils;

/**
 * The app's log front: every level forwards to {@link android.util.Log}.
 */
public final class Log {

    /**
     * A fixed tag lets non-fatal exceptions be filtered apart from the callers' own tags.
     */
    private static final String CRASH_TAG = "CrashReport";

    private Log() {}

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    /** Records a non-fatal exception (no crash reporter in this build: it goes to the error log). */
    public static void logCrashlyticsException(Throwable throwable) {
        // The message is fixed, so the throwable's stack trace carries all the detail.
        android.util.Log.e(CRASH_TAG, "non-fatal exception", throwable);
    }
}
