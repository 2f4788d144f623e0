package common

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet callback that runs [onChange] on every state change (offset null) and every
 * slide (the new offset).
 */
fun SheetCallbackFactory(onChange: (bottomSheet: View, slideOffset: Float?) -> Unit): BottomSheetBehavior.BottomSheetCallback =
    object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) = onChange(bottomSheet, null)
        override fun onSlide(bottomSheet: View, slideOffset: Float) = onChange(bottomSheet, slideOffset)
    }
