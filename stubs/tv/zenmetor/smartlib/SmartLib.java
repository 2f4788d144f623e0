// Stand-in for the ad/stream-statistics SDK's entry point (its JS engine is not rebuilt): keeps the settings it is given; with no engine it never starts and makes no session.
package tv.zenmetor.smartlib;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import tv.zenmetor.smartlib.session.streaming.StreamingSession;

public class SmartLib {
    private static final SmartLib INSTANCE = new SmartLib();

    private String uuid;
    private final Map<Integer, Integer> options = new HashMap<>();

    public static SmartLib getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "0";
    }

    /** No engine runs the SDK's scripts, so initialisation never completes. */
    public synchronized void init(Application application, String serviceUrls, String accountCode, String deviceOs) {
    }

    public boolean isInitialized() {
        return false;
    }

    public boolean isAnalyticsInitialized() {
        return false;
    }

    public synchronized void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public synchronized void setOption(int option, int value) {
        options.put(option, value);
    }

    /** Null: a session needs the engine. */
    public StreamingSession createStreamingSession() {
        return null;
    }
}
