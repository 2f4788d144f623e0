package extensions

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import util.selectionTintColor

/** Colours this view group from the current theme: its background colour behind it, its primary text colour on its labels. */
fun ViewGroup.applyTheme() {
    val value = TypedValue()
    if (context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)) setBackgroundColor(value.data)
    val textColor = context.selectionTintColor(false)
    for (i in 0 until childCount) (getChildAt(i) as? TextView)?.setTextColor(textColor)
}
