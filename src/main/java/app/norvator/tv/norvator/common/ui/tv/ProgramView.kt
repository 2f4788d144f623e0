/*
 * Drives a horizontal bar in thousandths of the current programme's run. setData stores the
 * programme, cancels any queued tick and calls update. update either sets the bar and queues
 * itself again after 30 seconds, or, once the programme is over, clears it, fills the bar and
 * reports the title. Attaching restarts the tick for a programme still set, and detaching cancels
 * it.
 */
package app.norvator.tv.norvator.common.ui.tv

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import dateformat.DateFormatUtils

/**
 * How far the programme on air has run. The bar moves on by itself while attached; when the
 * programme ends, the finish listener gets its title.
 */
class ProgramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private var program: ShortEpg? = null
    private var finishListener: ((String) -> Unit)? = null
    /**
     * Each tick reads the clock again, so the bar follows real time and not the time passed to
     * setData.
     */
    private val tick = Runnable { update(DateFormatUtils.currentTime()) }

    init {
        max = MAX_PROGRESS
    }

    fun setProgramFinishListener(listener: (String) -> Unit) {
        finishListener = listener
    }

    fun setProgram(program: ShortEpg?) = setData(program)

    /** A null programme empties the bar. */
    fun setData(program: ShortEpg?, currentTime: Long = DateFormatUtils.currentTime()) {
        this.program = program
        // Cancels the queued tick first so that a new programme never leaves two ticks running.
        removeCallbacks(tick)
        update(currentTime)
    }

    private fun update(now: Long) {
        // With no programme the bar goes to 0 and no tick is queued.
        val current = program ?: run { progress = 0; return }
        val duration = current.endTime - current.startTime
        // A zero or negative duration counts as finished. The programme is cleared before the
        // listener runs, so a later tick or attach finds null and does not report the title a
        // second time.
        if (duration <= 0 || now >= current.endTime) {
            program = null
            progress = MAX_PROGRESS
            finishListener?.invoke(current.title)
            return
        }
        // Before the start the elapsed time is held at 0. Example: start 1000, end 3000, now 1500
        // gives 500 * 1000 / 2000 = 250.
        progress = ((now - current.startTime).coerceAtLeast(0) * MAX_PROGRESS / duration).toInt()
        postDelayed(tick, TICK_MILLIS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(tick)
        // Only a programme still set is recomputed. A finished or empty bar stays as it was.
        if (program != null) update(DateFormatUtils.currentTime())
    }

    override fun onDetachedFromWindow() {
        // Stops the tick so nothing keeps posting to a detached view.
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val MAX_PROGRESS = 1000
        private const val TICK_MILLIS = 30_000L
    }
}
