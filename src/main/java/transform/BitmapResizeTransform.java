/*
 * Base for Glide bitmap transformations that resize an image to a target size. transform checks
 * the requested width and height and swaps Integer.MIN_VALUE, Glide's Target.SIZE_ORIGINAL, for
 * the source bitmap's own dimensions. It then calls the subclass's resize with the application
 * context and Glide's shared bitmap pool. A different returned bitmap is wrapped in a pooled
 * BitmapResource; otherwise the original resource is returned.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.util.Util;

public abstract class BitmapResizeTransform implements Transformation<Bitmap> {
    public BitmapResizeTransform() {
    }

    /**
     * Subclasses receive dimensions that are already resolved, so they never see Integer.MIN_VALUE
     * here.
     */
    protected abstract Bitmap resize(@NonNull Context context, @NonNull BitmapPool bitmapPool, @NonNull Bitmap bitmap, int width, int height);

    @Override
    public final @NonNull Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int width, int height) {
        // Util.isValidDimensions accepts positive sizes or SIZE_ORIGINAL, so a width of 0 or -5
        // throws here before the pool is fetched.
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + width + " or height: " + height + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap bitmap = resource.get();
        // Integer.MIN_VALUE keeps the bitmap's own size
        if (width == Integer.MIN_VALUE) {
            // For a 400x300 source requested at width MIN_VALUE and height 150, resize receives
            // 400x150.
            width = bitmap.getWidth();
        }
        if (height == Integer.MIN_VALUE) {
            height = bitmap.getHeight();
        }
        Bitmap resize = resize(context.getApplicationContext(), bitmapPool, bitmap, width, height);
        // When resize hands back the same bitmap, the input resource is returned, so that bitmap
        // stays owned by the one resource Glide already tracks.
        return !bitmap.equals(resize) ? BitmapResource.obtain(resize, bitmapPool) : resource;
    }

    /**
     * Copies the source density so the target draws at the same scale. It is package-private, so
     * only code in this package can call it.
     */
    void applyDensity(@NonNull Bitmap source, @NonNull Bitmap target) {
        target.setDensity(source.getDensity());
    }
}
