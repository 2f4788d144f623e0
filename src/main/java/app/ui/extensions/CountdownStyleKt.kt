package app.ui.extensions

import android.view.View
import util.getSpace

/** The countdown's look inside a dialog: the app's base spacing around its content. */
fun View.applyCountdownStyle() {
    val space = context.getSpace()
    setPadding(space, space, space, space)
}
