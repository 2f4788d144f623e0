package com.selsatia.golive.loader;

/**
 * Loads the thumbnails shown while scrubbing through a stream.
 */
public class ScrubLoader {

    /**
     * Kind of scrub thumbnail: a plain one on the bar, or one of the three zoomed frames (the
     * centre one and its neighbours a minute before and after).
     */
    public enum ScrubType {
        NORMAL(false),
        ZOOM_BORDER_LEFT(true),
        ZOOM_CENTER(true),
        ZOOM_BORDER_RIGHT(true);

        private final boolean zoom;

        ScrubType(boolean zoom) {
            this.zoom = zoom;
        }

        public boolean isZoom() {
            return zoom;
        }
    }
}
