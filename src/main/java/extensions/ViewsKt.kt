package extensions

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import viewmodel.ViewModelFactory2

/** The app runs on a television (leanback UI mode). */
fun Context.isTv(): Boolean =
    (getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

/** Darkens the image by [alpha] (0 leaves it as it is, 1 makes it black). */
fun ImageView.setDimAlpha(alpha: Float) {
    if (alpha <= 0f) clearColorFilter()
    else setColorFilter(Color.argb((alpha.coerceAtMost(1f) * 255).toInt(), 0, 0, 0), PorterDuff.Mode.SRC_ATOP)
}

/** The drawable at the start of the text (left in left-to-right layouts). */
var TextView.drawableStart: Drawable?
    get() = compoundDrawablesRelative[0]
    set(value) {
        val (_, top, end, bottom) = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(value, top, end, bottom)
    }

/** The name a shared-element transition knows the view by. */
fun View.sharedElementName(): String? = ViewCompat.getTransitionName(this)

fun View.setSharedElementName(name: String?) = ViewCompat.setTransitionName(this, name)

/**
 * Keeps the view's content clear of the system bars at its sides and bottom: their insets are added
 * to the padding the view had, each time the insets change.
 */
fun View.setupWindowInsets() {
    val left = paddingLeft
    val right = paddingRight
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(left + insets.left, view.paddingTop, right + insets.right, bottom + insets.bottom)
        windowInsets
    }
}

/** Nothing is on the back stack. */
fun FragmentManager.isAtRoot(): Boolean = backStackEntryCount == 0

/** A bottom sheet callback that reports state changes to [onStateChanged] and ignores sliding. */
fun getBottomSheetCallback(onStateChanged: (bottomSheet: View, newState: Int) -> Unit): BottomSheetBehavior.BottomSheetCallback =
    object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) = onStateChanged(bottomSheet, newState)

        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    }

/** The view holder of the page at [position], null while that page is not laid out. */
fun ViewPager2.findViewHolderAt(position: Int): RecyclerView.ViewHolder? =
    (getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position)

/**
 * The fragment's view model of type [VM], made by the factory [factoryProducer] gives around the
 * fragment's SavedStateHandle (its arguments are the handle's defaults).
 */
inline fun <reified VM : ViewModel> Fragment.savedStateViewModels(
    noinline factoryProducer: () -> ViewModelFactory2<out VM>,
): Lazy<VM> = viewModels {
    object : AbstractSavedStateViewModelFactory(this@savedStateViewModels, arguments) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            factoryProducer().create(handle) as T
    }
}

/** The view is on screen, with at least [threshold] pixels of the window above its bottom edge. */
fun View?.isVisibleWithin(threshold: Int): Boolean {
    if (this == null || !isShown) return false
    val rect = android.graphics.Rect()
    return getGlobalVisibleRect(rect) && rect.bottom >= threshold
}
