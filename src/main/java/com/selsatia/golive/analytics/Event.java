/*
 * Event names that PlayerAnalyticsManager sends through Firebase when VOD or catchup playback is
 * opened or watched.
 */
package com.selsatia.golive.analytics;

public class Event {
    public static final String VOD_OPENED = "vod_opened";
    public static final String VOD_VIEWED = "vod_viewed";
    public static final String CATCHUP_OPENED = "catchup_opened";
    public static final String CATCHUP_VIEWED = "catchup_viewed";
}
