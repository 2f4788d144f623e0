package consent

import androidx.fragment.app.FragmentManager

/** Every consent screen goes on the back stack, so the root screen is its only entry. */
fun FragmentManager.isAtRootFragment(): Boolean = backStackEntryCount <= 1
