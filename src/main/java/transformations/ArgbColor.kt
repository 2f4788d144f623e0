/*
 * A Glide bitmap transformation that paints one colour over a copy of each image; its cache key,
 * equality and hash all come from that colour, so Glide treats two instances with the same colour
 * as one transformation.
 */
package transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Lays [argb] (alpha included) over the whole picture, e.g. 0x33000000 darkens it by a fifth. */
class ArgbColor(private val argb: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Copied to a mutable ARGB_8888 bitmap, because a Canvas can only draw into a mutable
        // bitmap.
        val result = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(result).drawColor(argb)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The class id prefix keeps these keys apart from other transformations' keys.
        messageDigest.update("$ID$argb".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is ArgbColor && other.argb == argb

    override fun hashCode(): Int = (ID + argb).hashCode()

    private companion object {
        const val ID = "transformations.ArgbColor"
    }
}
