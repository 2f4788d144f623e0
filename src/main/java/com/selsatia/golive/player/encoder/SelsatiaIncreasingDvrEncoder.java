/*
 * Always an online encoder, holding a start and end Date plus an optional position to start
 * playback from. Both Date objects are stored exactly as passed, and may be null since the
 * constructors do not check them. Long.MIN_VALUE marks that no start position was given, so 0 and
 * negative values other than that one count as specified.
 */
package com.selsatia.golive.player.encoder;

import java.io.Serializable;
import java.util.Date;

public class SelsatiaIncreasingDvrEncoder extends SelsatiaBaseEncoder implements Serializable {

    private static final long serialVersionUID = 8653119005326326019L;

    private final Date startTime;
    private final Date endTime;
    public static final long PROGRESS_UNSPECIFIED = Long.MIN_VALUE;
    private long startPlayFromProgress;

    public SelsatiaIncreasingDvrEncoder(String videoUrl, Date startTime, Date endTime) {
        this(videoUrl, startTime, endTime, PROGRESS_UNSPECIFIED);
    }

    public SelsatiaIncreasingDvrEncoder(String videoUrl, Date startTime, Date endTime, long startPlayFromProgress) {
        super(videoUrl);
        this.startTime = startTime;
        this.endTime = endTime;
        this.startPlayFromProgress = startPlayFromProgress;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public long getStartPlayFromProgress() {
        return startPlayFromProgress;
    }

    public boolean isProgressSpecified() {
        return startPlayFromProgress != PROGRESS_UNSPECIFIED;
    }
}
