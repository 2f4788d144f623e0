package tv.norvator.norvator_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import graphics.TintMode

/**
 * Draws one glyph of the app's icon font. Icons are named by the hex code point of their glyph
 * ("e96f" is U+E96F); the font is the asset [ICON_FONT_ASSET], and the system font stands in when
 * the asset is missing.
 */
class FontDrawable(context: Context, iconCode: String) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = iconTypeface(context)
        textAlign = Paint.Align.CENTER
        color = Color.WHITE
    }
    private var colors: ColorStateList? = null
    private var widthPx = (context.resources.displayMetrics.density * DEFAULT_SIZE_DP).toInt()
    private var heightPx = widthPx

    val glyph: String = iconCode.toIntOrNull(16)?.let { String(Character.toChars(it)) } ?: iconCode

    fun color(color: Int) {
        colors = null
        paint.color = color
        invalidateSelf()
    }

    fun setColor(color: Int) = color(color)

    /** The glyph colour; setting it drops a state list set before. */
    @get:JvmName("colorValue")
    @set:JvmName("colorValue")
    var color: Int
        get() = paint.color
        set(value) = color(value)

    /** Width of the glyph box in pixels (wide glyphs such as quality badges). */
    var iconWidth: Int
        get() = widthPx
        set(value) = resize(value, heightPx)

    /** Height of the glyph box in pixels; the glyph is drawn at this height. */
    var iconHeight: Int
        get() = heightPx
        set(value) = resize(widthPx, value)

    /** A state list picks the colour for the drawable's current state (pressed, focused …). */
    fun color(colorList: ColorStateList) {
        colors = colorList
        paint.color = colorList.getColorForState(state, colorList.defaultColor)
        invalidateSelf()
    }

    /** Size of the glyph box in pixels. */
    fun size(px: Int) = resize(px, px)

    private fun resize(width: Int, height: Int) {
        widthPx = width
        heightPx = height
        setBounds(bounds.left, bounds.top, bounds.left + width, bounds.top + height)
        invalidateSelf()
    }

    fun setSize(px: Int) = size(px)

    override fun getIntrinsicWidth(): Int = widthPx

    override fun getIntrinsicHeight(): Int = heightPx

    override fun isStateful(): Boolean = colors?.isStateful == true

    override fun onStateChange(state: IntArray): Boolean {
        val list = colors ?: return false
        val newColor = list.getColorForState(state, list.defaultColor)
        if (newColor == paint.color) return false
        paint.color = newColor
        return true
    }

    override fun draw(canvas: Canvas) {
        val box = bounds
        if (box.isEmpty) return
        paint.textSize = minOf(box.width(), box.height()).toFloat()
        val baseline = box.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(glyph, box.exactCenterX(), baseline, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val ICON_FONT_ASSET = "fonts/icons.ttf"
        private const val DEFAULT_SIZE_DP = 24
        private var typeface: Typeface? = null

        fun iconTypeface(context: Context): Typeface =
            typeface ?: runCatching { Typeface.createFromAsset(context.assets, ICON_FONT_ASSET) }
                .getOrDefault(Typeface.DEFAULT)
                .also { typeface = it }
    }
}

/** A drawable of the icon font's glyph [iconCode], set up by [configure]. */
fun Context.fontDrawable(iconCode: String, configure: FontDrawable.() -> Unit = {}): FontDrawable =
    FontDrawable(this, iconCode).apply {
        configure()
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

/** Tints [drawable] in place with [color]. */
fun tintDrawable(drawable: Drawable, color: Int, mode: TintMode) {
    DrawableCompat.setTint(drawable.mutate(), color)
    DrawableCompat.setTintMode(drawable, mode.mode)
}

fun Drawable.applyTint(color: Int, mode: TintMode) = tintDrawable(this, color, mode)

fun fontIcon(context: Context, iconCode: String): FontDrawable = context.fontDrawable(iconCode)
