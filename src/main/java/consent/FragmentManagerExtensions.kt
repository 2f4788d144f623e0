package consent

import androidx.fragment.app.FragmentManager

/** Only the first consent screen is on the back stack (each screen is added to it). */
fun FragmentManager.isAtRootFragment(): Boolean = backStackEntryCount <= 1
