package com.selsatia.golive.model;

/**
 * The user's answer on sending anonymous usage statistics; stored by ordinal.
 */
public enum SendUsageStatistics {
    NO_VALUE,
    ACCEPTED,
    DECLINED;

    /** The constant with this ordinal, or NO_VALUE for an unknown one. */
    public static SendUsageStatistics getEnumValue(int ordinal) {
        SendUsageStatistics[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NO_VALUE;
    }
}
