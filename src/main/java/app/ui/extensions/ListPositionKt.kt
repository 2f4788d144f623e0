package app.ui.extensions

import android.view.View
import android.view.ViewGroup

/**
 * Spaces a row by its place in the list ([position]: its index and the number of rows). In a
 * vertical list ([isList]) each row but the last keeps the gap of its picture's bottom margin below
 * it; grid cells get none, the grid's decoration spaces them.
 */
fun View.applyPosition(image: View, isList: Boolean, position: Pair<Int, Int>) {
    val (index, count) = position
    val gap = if (isList && index < count - 1) (image.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0 else 0
    setMargins(bottom = gap)
}
