package app.di.core

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A touch that lands while the list is still flinging only stops the fling: it does not reach the
 * item under the finger, so no item is opened by accident.
 */
class ItemTouchBlocker : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            rv.stopScroll()
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
