package app.norvator.tv.norvator.cast

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behaviour that keeps no state across recreation: the sheet comes back in the
 * state its owner sets, not the one it was saved in.
 */
class NoStateBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {

    /** The saved state is dropped. */
    override fun onRestoreInstanceState(parent: CoordinatorLayout, child: V, state: Parcelable) = Unit
}
