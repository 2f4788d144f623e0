package consent

import androidx.fragment.app.FragmentManager

/** At the root the consent list shows (back from a consent shows the list again, reloaded). */
fun FragmentManager.isAtRootFragment(): Boolean = fragments.lastOrNull() is ConsentFragment
