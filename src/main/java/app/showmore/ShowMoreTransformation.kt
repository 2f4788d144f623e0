/*
 * Glide bitmap transformation that copies the source into a mutable ARGB_8888 bitmap and lays one
 * translucent black layer over every pixel. Equality, hash and disk cache key all rest on the
 * constant ID, so Glide counts every instance as the same transformation.
 */
package app.showmore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Dims the whole picture of the last tile of a row, under its "show more" text. */
class ShowMoreTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val result = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        // With alpha 128 of 255 drawn over the pixels, each pixel keeps about half its brightness,
        // evenly across the whole picture.
        Canvas(result).drawColor(Color.argb(128, 0, 0, 0))
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is ShowMoreTransformation

    override fun hashCode(): Int = ID.hashCode()

    private companion object {
        const val ID = "app.showmore.ShowMoreTransformation"
    }
}
