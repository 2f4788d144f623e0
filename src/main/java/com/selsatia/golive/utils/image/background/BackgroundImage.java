package com.selsatia.golive.utils.image.background;

/**
 * A background size offered by the remote resources, with its aspect-ratio tag.
 */
public class BackgroundImage {
    private static final String BG_JSON_KEY_PREFIX = "bkg_";

    private final int width;
    private final int height;
    private final String ratioTag;

    public BackgroundImage(int width, int height, String ratioTag) {
        this.width = width;
        this.height = height;
        this.ratioTag = ratioTag;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getRatioTag() {
        return ratioTag;
    }

    /** Width divided by height. */
    public float getRatio() {
        return (float) width / (float) height;
    }

    /** Key of this size's url in the remote resources, e.g. "bkg_1080x1920". */
    public String getBgJsonKey() {
        return BG_JSON_KEY_PREFIX + width + "x" + height;
    }

    @Override
    public String toString() {
        return width + "x" + height + " (" + ratioTag + ")";
    }
}
