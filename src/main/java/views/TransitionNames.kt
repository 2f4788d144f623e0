package views

import android.view.View
import androidx.core.view.ViewCompat

/** Sets the view's transition name, which a shared element transition matches views by. */
fun View.applyTransitionName(name: String) {
    ViewCompat.setTransitionName(this, name)
}
