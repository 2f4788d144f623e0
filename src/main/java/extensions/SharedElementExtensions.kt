package extensions

import android.view.View
import androidx.core.view.ViewCompat

/** The name this view takes part in a shared element transition under; null when it has none. */
fun View.sharedElementName(): String? = ViewCompat.getTransitionName(this)

fun View.setSharedElementName(name: String?) = ViewCompat.setTransitionName(this, name)
