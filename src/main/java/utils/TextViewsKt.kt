package utils

import android.view.View
import android.widget.TextView

/** Shows [text], or hides the view (keeping its space) when there is none. */
fun TextView.setTextVisibleOrNull(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
}
