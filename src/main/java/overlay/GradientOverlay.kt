/*
 * transform copies the source and paints one gradient rectangle over the whole copy. The id
 * string, built from every constructor value, feeds the disk cache key, equals and hashCode. Glide
 * therefore reuses a cached result only for an overlay with the same values.
 */
package overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Lays a linear gradient over the picture: [color] at [startOffset] fading to [scrim] at
 * [endOffset], both fractions of the width (HORIZONTAL) or height (VERTICAL); past either end the
 * end's colour holds.
 */
class GradientOverlay(
    private val startOffset: Float,
    private val endOffset: Float,
    private val color: Int,
    private val scrim: Int = Color.TRANSPARENT,
    private val orientation: Orientation = Orientation.HORIZONTAL,
) : BitmapTransformation() {

    enum class Orientation { HORIZONTAL, VERTICAL }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The gradient is drawn on a mutable ARGB_8888 copy, so the input is left untouched;
        // outWidth and outHeight are not used, and the result keeps the source size.
        val result = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        val width = result.width.toFloat()
        val height = result.height.toFloat()
        val shader = if (orientation == Orientation.VERTICAL) {
            LinearGradient(0f, height * startOffset, 0f, height * endOffset, color, scrim, Shader.TileMode.CLAMP)
        } else {
            // For example, width 400 with startOffset 0.5 and endOffset 1 runs the gradient from x
            // 200 to x 400, leaving the left half in plain color.
            LinearGradient(width * startOffset, 0f, width * endOffset, 0f, color, scrim, Shader.TileMode.CLAMP)
        }
        Canvas(result).drawRect(0f, 0f, width, height, Paint().apply { this.shader = shader })
        return result
    }

    private val id: String
        get() = "$ID($startOffset,$endOffset,$color,$scrim,$orientation)"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(id.toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is GradientOverlay && other.id == id

    override fun hashCode(): Int = id.hashCode()

    private companion object {
        const val ID = "overlay.GradientOverlay"
    }
}
