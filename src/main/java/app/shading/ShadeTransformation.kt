/*
 * Applies a Glide bitmap transformation. It copies the source into a mutable ARGB_8888 bitmap of
 * the same size and paints a gradient rectangle over the lower half. Equality, hash and disk cache
 * key all come from the constant ID, so Glide counts every instance as the same transformation
 * when caching.
 */
package app.shading

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Darkens the lower part of the picture, so text laid over it stays readable. */
class ShadeTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The copy must be mutable because a Canvas draws into it. The incoming bitmap is left
        // unchanged.
        val result = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        val height = result.height.toFloat()
        val paint = Paint().apply {
            // The gradient runs vertically from fully transparent at the midline to a partly
            // opaque black at the bottom edge. For a 400 px tall picture it spans y 200 to y 400,
            // exactly the rectangle drawn below.
            shader = LinearGradient(0f, height / 2, 0f, height, 0x00000000, 0xB3000000.toInt(), Shader.TileMode.CLAMP)
        }
        Canvas(result).drawRect(0f, height / 2, result.width.toFloat(), height, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    /**
     * The class holds no state, so any two instances are equal, and this agrees with hashCode and
     * the cache key.
     */
    override fun equals(other: Any?): Boolean = other is ShadeTransformation

    override fun hashCode(): Int = ID.hashCode()

    private companion object {
        const val ID = "app.shading.ShadeTransformation"
    }
}
