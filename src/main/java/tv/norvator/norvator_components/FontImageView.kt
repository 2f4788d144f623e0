package tv.norvator.norvator_components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that shows a glyph of the icon font (see [FontDrawable]) by its hex code.
 */
class FontImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The code of the glyph shown, null while the view shows no glyph. */
    var iconCode: String? = null
        private set

    private var iconSize: Int? = null

    /** Shows [code]; [color] tints it, otherwise the glyph keeps its default colour. */
    fun setIcon(code: String, color: Int? = null) {
        show(code) { color?.let { color(it) } }
    }

    fun setIconWithColor(code: String, color: Int) = setIcon(code, color)

    fun setFontIcon(code: String) = setIcon(code)

    fun setFontChar(code: String) = setIcon(code)

    /** Shows [code] coloured by state (e.g. pressed or focused) when [iconColor] is given. */
    fun setIconCode(code: String, iconColor: ColorStateList? = null) {
        show(code) { iconColor?.let { color(it) } }
    }

    /** Glyph size in pixels; applies to the icon shown and to later ones. */
    fun setIconSize(px: Int) {
        iconSize = px
        (drawable as? FontDrawable)?.let {
            it.size(px)
            setImageDrawable(null)
            setImageDrawable(it)
        }
    }

    private fun show(code: String, configure: FontDrawable.() -> Unit) {
        iconCode = code
        setImageDrawable(context.fontDrawable(code) {
            iconSize?.let { size(it) }
            configure()
        })
    }
}
