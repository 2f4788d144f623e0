// Stand-in for the ad SDK's logger (not rebuilt): writes to logcat the messages at or above the level set.
package tv.zenmetor.smartlib.engine.manager;

import android.util.Log;

public class LoggerManager {
    private static final LoggerManager INSTANCE = new LoggerManager();

    /** 0 silent, 1 errors, 2 warnings, 3 debug, 4 verbose. */
    private volatile int logLevel = 1;

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    public static LoggerManager a() {
        return INSTANCE;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void printErrorLogs(String tag, String message) {
        if (logLevel >= 1) Log.e(tag, message);
    }

    public void printWarnLogs(String tag, String message) {
        if (logLevel >= 2) Log.w(tag, message);
    }

    public void printDebugLogs(String tag, String message) {
        if (logLevel >= 3) Log.d(tag, message);
    }

    public void printVerboseLogs(String tag, String message) {
        if (logLevel >= 4) Log.v(tag, message);
    }
}
