/*
 * Picasso transformation that scales a cover to a fixed height, with the width either fixed or
 * derived from the aspect ratio.
 */
package com.selsatia.golive.utils.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class VodCoverTransformation implements Transformation {

    private int width;
    private int maxSizePx;

    /**
     * Width -1 means the width is derived and maxSizePx is the height; for example, a 300x450
     * source with maxSizePx 150 becomes 100x150.
     */
    public VodCoverTransformation(int maxSizePx) {
        this.maxSizePx = maxSizePx;
        this.width = -1;
    }

    /**
     * Both sizes are fixed, so the image is stretched to width x maxSizePx when its aspect ratio
     * differs.
     */
    public VodCoverTransformation(int width, int maxSizePx) {
        this.width = width;
        this.maxSizePx = maxSizePx;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        double aspectRatioH = source.getHeight() / (double) source.getWidth();
        int targetHeight = maxSizePx;
        int targetWidth;
        if (width == -1) {
            targetWidth = (int) (maxSizePx / aspectRatioH);
        } else {
            targetWidth = width;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key includes both values, so the one- and two-argument forms never share cached
        // results.
        return "VOD_LIST_COVER_" + width + "_" + maxSizePx;
    }
}
