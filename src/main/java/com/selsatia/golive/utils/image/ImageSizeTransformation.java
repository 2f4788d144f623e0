/*
 * Picasso transformation that scales a bitmap down to a target width, keeps its aspect ratio and
 * never scales up. Sources at or above the byte threshold are first re-decoded at half resolution.
 * The input bitmap is recycled whenever a new bitmap replaces it.
 */
package com.selsatia.golive.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selsatia.golive.utils.Log;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageSizeTransformation implements Transformation {

    private final static String TAG = ImageSizeTransformation.class.getSimpleName();

    // Bitmaps at or above this byte count are downsampled before resizing
    private static final int MAX_THRESHOLD_IMAGE_SIZE_BYTES = 126863220;

    /**
     * 0 disables resizing. setTargetSize changes the width after construction and changes key()
     * with it.
     */
    private int mTargetWidth;

    /**
     * @param targetWidth - Target Width for Resize image
     */
    public ImageSizeTransformation(int targetWidth) {
        mTargetWidth = targetWidth;
    }

    public void setTargetSize(int targetWidth) {
        this.mTargetWidth = targetWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source.getByteCount() >= MAX_THRESHOLD_IMAGE_SIZE_BYTES) {
            Log.e(TAG, "transform: source has too many bytes = " + source.getByteCount());
            // reduce re-encodes to PNG and decodes with inSampleSize 2, which halves both sides;
            // for example, 8000x6000 becomes 4000x3000.
            Bitmap reducedBitmap = reduce(source);
            if (reducedBitmap != source) {
                source.recycle();
            }
            source = reducedBitmap;
        }
        // Example: target 300 with a 1200x800 source gives a ratio of 0.667 and a height of 200. A
        // target of 1500 or 0 returns the source unchanged.
        if (mTargetWidth > source.getWidth() || mTargetWidth == 0) {
            return source;
        }
        double aspectRatio = source.getHeight() / (double) source.getWidth();
        int targetHeight = (int) (mTargetWidth * aspectRatio);
        // A very wide source can round the height down to 0, which createScaledBitmap rejects, so
        // the source is returned as it is.
        if (targetHeight == 0) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, mTargetWidth, targetHeight, false);
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }

    private Bitmap reduce(Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return BitmapFactory.decodeStream(bitmap2InputStream(bitmap), null, options);
    }

    private InputStream bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return isBm;
    }

    @Override
    public String key() {
        // Picasso caches results per key, so instances with equal widths share cached bitmaps.
        return "transformation with mTargetWidth=" + mTargetWidth;
    }
}
