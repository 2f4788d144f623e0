package quality

import android.content.Context
import android.graphics.drawable.Drawable
import tv.norvator.norvator_components.FontDrawable
import tv.norvator.norvator_components.fontIcon

private const val HD_ICON = "e97a"
private const val UHD_ICON = "e9bf"

/** The video quality menu icon before a quality level is known: the HD glyph. */
fun defaultQualityIcon(context: Context): Drawable = fontIcon(context, HD_ICON)

/**
 * The icon of quality [level] (0 is the lowest) of [size] levels: the top one of three or more
 * levels shows the UHD glyph, the others HD; levels in the lower half are drawn dimmed.
 */
fun qualityIcon(context: Context, level: Int, size: Int): Drawable {
    val top = level >= size - 1
    val icon: FontDrawable = fontIcon(context, if (top && size >= 3) UHD_ICON else HD_ICON)
    if (size > 1 && level < size / 2) icon.alpha = 128
    return icon
}
