/*
 * Always an online encoder with optional start and stop Dates. The one-argument constructor leaves
 * both null, and isEncoderWithEpg is true only when both are set, so a single Date alone does not
 * count.
 */
package com.selsatia.golive.player.encoder;

import java.util.Date;

public class SelsatiaLiveTvEncoder extends SelsatiaBaseEncoder {

    private static final long serialVersionUID = 2913763745267020462L;

    private final Date start;
    private final Date stop;

    public SelsatiaLiveTvEncoder(String videoUrl) {
        this(videoUrl, null, null);
    }

    public SelsatiaLiveTvEncoder(String videoUrl, Date start, Date stop) {
        super(videoUrl);
        this.start = start;
        this.stop = stop;
    }

    public boolean isEncoderWithEpg(){
        return start != null && stop != null;
    }

    public Date getStartTime() {
        return start;
    }

    public Date getEndTime() {
        return stop;
    }
}
