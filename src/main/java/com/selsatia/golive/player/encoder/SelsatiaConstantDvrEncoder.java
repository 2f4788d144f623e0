/*
 * Always an online encoder, since it uses the one-argument base constructor, with an optional
 * start position. Because the unspecified marker is 0, a start position of 0 cannot be told apart
 * from giving no position.
 */
package com.selsatia.golive.player.encoder;

public class SelsatiaConstantDvrEncoder extends SelsatiaBaseEncoder {

    private static final long serialVersionUID = -4913034959042647676L;

    public static final long PROGRESS_UNSPECIFIED = 0;
    private long startPlayFromProgress;

    public SelsatiaConstantDvrEncoder(String videoUrl) {
        this(videoUrl, PROGRESS_UNSPECIFIED);
    }

    public SelsatiaConstantDvrEncoder(String videoUrl, long startTime) {
        super(videoUrl);
        this.startPlayFromProgress = startTime;
    }

    public long getStartPlayFromProgress() {
        return startPlayFromProgress;
    }

    public boolean isProgressSpecified() {
        return startPlayFromProgress != PROGRESS_UNSPECIFIED;
    }
}
