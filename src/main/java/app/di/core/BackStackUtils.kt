package app.di.core

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
/** Back stack steps the screens share; entries are named after their component id. */
object BackStackUtils {
    /** Paints the fragment's view (and the window behind its status bar) in [colorRes]. */
    fun applyColor(fragment: Fragment, colorRes: Int) {
        val color = ContextCompat.getColor(fragment.requireContext(), colorRes)
        fragment.view?.setBackgroundColor(color)
        fragment.activity?.window?.statusBarColor = color
    }
    fun popBackStack(fragment: Fragment) {
        fragment.parentFragmentManager.popBackStack()
    fun isInBackStack(fragmentManager: FragmentManager, name: String?): Boolean =
        (0 until fragmentManager.backStackEntryCount).any { fragmentManager.getBackStackEntryAt(it).name == name }
    /** Pops every entry, back to the first screen. */
    fun clearBackStack(fragmentManager: FragmentManager) {
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    /** Clears the back stack that [fragment] sits in. */
    fun clearBackStack(fragment: Fragment) {
        clearBackStack(fragment.parentFragmentManager)
    /** The fragment of the top back stack entry, null when the stack is empty. */
    fun topFragment(fragmentManager: FragmentManager): Fragment? {
        val count = fragmentManager.backStackEntryCount
        if (count == 0) return null
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).name)
    fun hasFragment(fragment: Fragment?): Boolean = fragment != null && fragment.isAdded
}
import androidx.annotation.ColorRes
/** Back stack helpers of the screens; entries are named after the tag of the fragment they add. */
    @JvmStatic
    fun isInBackStack(fragmentManager: FragmentManager, name: String): Boolean =
    /** Pops every entry, back to the screen the stack started from. */
        if (fragmentManager.backStackEntryCount > 0 && !fragmentManager.isStateSaved) {
        if (fragment.isAdded) clearBackStack(fragment.parentFragmentManager)
        if (fragment.isAdded && !fragment.parentFragmentManager.isStateSaved) fragment.parentFragmentManager.popBackStack()
    /** The fragment added with the top back stack entry, or null when the stack is empty. */
        return fragmentManager.getBackStackEntryAt(count - 1).name?.let { fragmentManager.findFragmentByTag(it) }
    fun hasFragment(fragment: Fragment?): Boolean = fragment != null
    /** Paints the fragment's screen with [colorRes]. */
    fun applyColor(fragment: Fragment, @ColorRes colorRes: Int) {
        fragment.view?.setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), colorRes))
