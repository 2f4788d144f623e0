package com.selsatia.golive.utils;

/**
 * Source of the current time for EPG and DVR position calculations.
 */
public final class TimeManager {

    private static final TimeManager INSTANCE = new TimeManager();

    private TimeManager() {}

    public static TimeManager getInstance() {
        return INSTANCE;
    }

    /** Current time in milliseconds since the epoch. */
    public long getNormalizedTime() {
        return System.currentTimeMillis();
    }
}
