package snap

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

/**
 * Snaps items to [gravity] like GravitySnapHelper, but leaves [offset] pixels between the edge and
 * the snapped item.
 */
class OffsetSnapHelper(private val gravity: Int, private val offset: Int) : GravitySnapHelper(gravity) {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = super.calculateDistanceToFinalSnap(layoutManager, targetView)
        val shift = if (gravity == Gravity.END || gravity == Gravity.BOTTOM) offset else -offset
        if (layoutManager.canScrollHorizontally()) out[0] += shift else out[1] += shift
        return out
    }
}
