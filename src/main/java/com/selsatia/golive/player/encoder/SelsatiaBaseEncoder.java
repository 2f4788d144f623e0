/*
 * Serializable base holding a video URL and an offline flag for the player's encoder types. A null
 * URL is stored as an empty string, so equals and hashCode never meet null. Two encoders are equal
 * whenever their URLs match, even if their subclasses, offline flags or subclass fields differ.
 */
package com.selsatia.golive.player.encoder;

import java.io.Serializable;

public abstract class SelsatiaBaseEncoder implements Serializable {

    private static final long serialVersionUID = -2768465037425982254L;

    private String videoUrl;
    private boolean isOffline;

    public SelsatiaBaseEncoder(String videoUrl) {
        this.videoUrl = videoUrl != null ? videoUrl : "";
        isOffline = false;
    }

    public SelsatiaBaseEncoder(String videoUrl, boolean isOffline) {
        this.videoUrl = videoUrl != null ? videoUrl : "";
        this.isOffline = isOffline;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isOffline() {
        return isOffline;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelsatiaBaseEncoder)) return false;
        SelsatiaBaseEncoder encoder = (SelsatiaBaseEncoder) o;
        return videoUrl.equals(encoder.videoUrl);
    }

    @Override
    public int hashCode() {
        return videoUrl.hashCode();
    }
}
