package consent

import androidx.fragment.app.FragmentManager

/** Every consent screen but the root goes on the back stack, so at the root it is empty. */
fun FragmentManager.isAtRootFragment(): Boolean = backStackEntryCount == 0
