/*
 * Lets a fragment set its host's action bar background colour in one call.
 */
package app.ui.toolbar

import android.graphics.drawable.ColorDrawable
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** Colours the host activity's action bar for this fragment's screen. */
fun Fragment.setupActionBarWithFragmentTitle(@ColorRes colorRes: Int) {
    // Without an AppCompat host or a support action bar the call does nothing.
    val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
    actionBar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), colorRes)))
}
