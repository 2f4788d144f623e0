/*
 * Parameter keys that PlayerAnalyticsManager pairs by position with values in its Firebase events.
 */
package com.selsatia.golive.analytics;

public class Param {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "channel_name";
}
