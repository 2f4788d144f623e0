/*
 * Adds a position to start playback from to the base URL and offline flag. Long.MIN_VALUE marks
 * that no position was given, so any other value, including 0, counts as specified.
 */
package com.selsatia.golive.player.encoder;

import java.io.Serializable;

public class SelsatiaCatchupEncoder extends SelsatiaBaseEncoder implements Serializable {

    private static final long serialVersionUID = 4885635120619244821L;

    public static final long PROGRESS_UNSPECIFIED = Long.MIN_VALUE;
    private long startPlayFromProgress;

    public SelsatiaCatchupEncoder(String videoUrl, boolean isOffline) {
        this(videoUrl, isOffline, PROGRESS_UNSPECIFIED);
    }

    public SelsatiaCatchupEncoder(String videoUrl, boolean isOffline, long startTime) {
        super(videoUrl, isOffline);
        this.startPlayFromProgress = startTime;
    }

    public long getStartPlayFromProgress() {
        return startPlayFromProgress;
    }

    public boolean isProgressSpecified() {
        return startPlayFromProgress != PROGRESS_UNSPECIFIED;
    }
}
