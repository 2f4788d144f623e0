package app.tv.di

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps a horizontal swipe over the channel list in the list: once a touch starts on it, the
 * parents (the coordinator, the filter sheet) do not take the gesture over.
 */
class GuideTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) rv.parent?.requestDisallowInterceptTouchEvent(true)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}

/**
 * Records where the time line sits in the guide; when it moves, the rows are drawn again against
 * the new position.
 */
class TimeLineLayoutListener(
    private val viewModel: ChannelGuideViewModel,
    private val guideView: GuideView,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        if (viewModel.referenceLinePosition == top) return
        viewModel.referenceLinePosition = top
        guideView.notifyAdapterChanged()
    }
}

/** Follows the time line's layout only while it is attached. */
class TimeLineAttachListener(
    private val timeLine: View,
    private val layoutListener: View.OnLayoutChangeListener,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // GuideView may have added the listener already; it is never added twice.
        timeLine.removeOnLayoutChangeListener(layoutListener)
        timeLine.addOnLayoutChangeListener(layoutListener)
    }

    override fun onViewDetachedFromWindow(v: View) {
        timeLine.removeOnLayoutChangeListener(layoutListener)
    }
}
