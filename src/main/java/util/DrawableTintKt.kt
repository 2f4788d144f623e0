/*
 * Applies a tint list to a drawable through DrawableCompat; passing null removes the tint.
 */
package util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.setTint(tint: ColorStateList?) {
    DrawableCompat.setTintList(this, tint)
}
