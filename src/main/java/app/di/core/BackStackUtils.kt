package app.di.core

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Back stack helpers of the screens; entries are named after the tag of the fragment they add. */
object BackStackUtils {

    @JvmStatic
    fun isInBackStack(fragmentManager: FragmentManager, name: String): Boolean =
        (0 until fragmentManager.backStackEntryCount).any { fragmentManager.getBackStackEntryAt(it).name == name }

    /** Pops every entry, back to the screen the stack started from. */
    @JvmStatic
    fun clearBackStack(fragmentManager: FragmentManager) {
        if (fragmentManager.backStackEntryCount > 0 && !fragmentManager.isStateSaved) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    @JvmStatic
    fun clearBackStack(fragment: Fragment) {
        if (fragment.isAdded) clearBackStack(fragment.parentFragmentManager)
    }

    @JvmStatic
    fun popBackStack(fragment: Fragment) {
        if (fragment.isAdded && !fragment.parentFragmentManager.isStateSaved) fragment.parentFragmentManager.popBackStack()
    }

    /** The fragment added with the top back stack entry, or null when the stack is empty. */
    @JvmStatic
    fun topFragment(fragmentManager: FragmentManager): Fragment? {
        val count = fragmentManager.backStackEntryCount
        if (count == 0) return null
        return fragmentManager.getBackStackEntryAt(count - 1).name?.let { fragmentManager.findFragmentByTag(it) }
    }

    @JvmStatic
    fun hasFragment(fragment: Fragment?): Boolean = fragment != null

    /** Paints the fragment's screen with [colorRes]. */
    @JvmStatic
    fun applyColor(fragment: Fragment, @ColorRes colorRes: Int) {
        fragment.view?.setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), colorRes))
    }
}

/** Clears the back stack this fragment sits in (nothing while it is not added). */
fun Fragment.clearBackStack() = BackStackUtils.clearBackStack(this)
