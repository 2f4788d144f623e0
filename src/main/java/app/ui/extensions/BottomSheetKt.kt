package app.ui.extensions

import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import res.DimenRes

fun BottomSheetDialogFragment.findBottomSheetLayout(): FrameLayout? =
    dialog?.findViewById(R.id.design_bottom_sheet)

/**
 * Retrieves the behavior of the bottom sheet (if any).
 * It returns `null` if the dialog or its sheet view doesn't exist yet.
 */
fun BottomSheetDialogFragment.getBottomSheetBehavior(): BottomSheetBehavior<View>? =
    ((findBottomSheetLayout()?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<View>)

/**
 * Does nothing when the activity window is no wider than maxWidth, or when the dialog's sheet view
 * doesn't exist yet.
 */
fun BottomSheetDialogFragment.setMaxWidth(maxWidth: Int = resources.getDimensionPixelSize(DimenRes.bottomSheetMaxWidth)) {
    if (requireActivity().window.decorView.width > maxWidth) {
        findBottomSheetLayout()?.apply {
            applyMaxWidth(this, maxWidth)
        }
    }
}

fun BottomSheetDialogFragment.expand() {
    // Does nothing until the dialog exists and its sheet carries a BottomSheetBehavior.
    getBottomSheetBehavior()?.state = BottomSheetBehavior.STATE_EXPANDED
}
