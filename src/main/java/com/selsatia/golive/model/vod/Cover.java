/*
 * Describes one cover image of a video by id, URI and Resolution, and is Serializable so it can
 * travel with the covers list of a VodShortcut.
 */
package com.selsatia.golive.model.vod;

import java.io.Serializable;

public class Cover implements Serializable {

    private String id;
    private String uri;
    private Resolution resolution;

    public Cover() {}

    public Cover(String id, String uri, Resolution resolution) {
        this.id = id;
        this.uri = uri;
        this.resolution = resolution;
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public Resolution getResolution() {
        return resolution;
    }

    /**
     * Width and height are public mutable fields, and the no-arg constructor leaves both at zero.
     */
    public static final class Resolution implements Serializable {
        public int width;
        public int height;

        public Resolution() {
        }

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
