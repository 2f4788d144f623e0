package app.ui.navbar

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import dimens.PaddingRes
import theme.ColorRes2
import res.DimenRes

/**
 * Set up a [TextView] item with the correct layout parameters, padding, and gravity.
 *
 * @param textHeight The height of the [TextView] in pixels.
 *
 * @return The modified [TextView] instance for chaining.
 */
fun TextView.setupTextItem(textHeight: Int): TextView {
    // LinearLayout params because items go into the LinearLayout filter container: full width, and
    // fixed height textHeight in pixels.
    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textHeight)

    // getDimension returns float pixels and toInt truncates, so 12.7 becomes 12.
    val padding = context.resources.getDimension(PaddingRes.filterPadding).toInt()
    setPadding(padding, padding, padding, padding)
    gravity = Gravity.CENTER
    return this
}

/**
 * Apply a selected style to the [TextView], including typeface, text size, and text color.
 * Consider using [setupTextItem] for a newly created [TextView].
 *
 * @return The modified [TextView] instance for chaining.
 */
fun TextView.applySelectedStyle(): TextView {
    typeface = Typeface.DEFAULT_BOLD
    // COMPLEX_UNIT_PX because getDimension already returns pixels. The default sp unit would scale
    // the size a second time.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(DimenRes.filterSelectedTextSize))
    setTextColor(ContextCompat.getColor(context, ColorRes2.selectedTextColor))
    return this
}


/**
 * Apply a normal style to the [TextView], including text size and text color.
 *
 * @return The modified [TextView] instance for chaining.
 */
fun TextView.applyNormalStyle(): TextView {
    // The typeface is not reset here. Each show builds fresh TextViews, so bold from the selected
    // style never carries over.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(DimenRes.filterTextSize))
    setTextColor(ContextCompat.getColor(context, ColorRes2.textColor))
    return this
}
