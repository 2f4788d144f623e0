package util

import android.content.Context
import app.norvator.tv.norvator.R
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/** The theme's accent colour for a selected (or active) item, its primary text colour otherwise. */
fun Context.selectionTintColor(selected: Boolean): Int =
    resolveThemeColor(if (selected) R.attr.colorAccent else android.R.attr.textColorPrimary)

fun Context.resolveColor(active: Boolean): Int = selectionTintColor(active)

/** The drawable the theme attribute [attr] points to (e.g. selectableItemBackground), null if none. */
fun Context.resolveResId(@AttrRes attr: Int): Drawable? {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true) || value.resourceId == 0) return null
    return ContextCompat.getDrawable(this, value.resourceId)
}

object ColorResolver {
    fun resolveAttrDrawable(context: Context, @AttrRes attr: Int): Drawable? = context.resolveResId(attr)
}

private fun Context.resolveThemeColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return 0
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}
