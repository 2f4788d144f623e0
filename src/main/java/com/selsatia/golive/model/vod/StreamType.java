package com.selsatia.golive.model.vod;

/**
 * Streaming types of a video output, as {@link Stream#getType()} names them.
 */
public enum StreamType {
    DASH("dash");

    private final String type;

    StreamType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
