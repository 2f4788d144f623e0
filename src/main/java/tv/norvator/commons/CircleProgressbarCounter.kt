/*
 * Stacks a horizontal ProgressBar under a centred TextView. setup stores the translate function
 * and whether the counter takes focus, setSkipClickListener stores the click handler, and each
 * bind call recomputes ring, text and clickability from the current ad, while reset clears all
 * three.
 */
package tv.norvator.commons

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import java.util.concurrent.TimeUnit

/**
 * A ring filling over the current ad, with the seconds left until the ad can be skipped in its
 * middle (skip position and progress are stream positions); once skippable (never on live
 * streams) the middle reads "skip" and takes clicks.
 */
class CircleProgressbarCounter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val counter = TextView(context).apply { gravity = Gravity.CENTER }
    private var translate: (String) -> String = { it }
    private var onSkipClick: ((View) -> Unit)? = null

    init {
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(counter, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        counter.setOnClickListener { view -> onSkipClick?.invoke(view) }
    }

    fun setup(isTv: Boolean, translate: (String) -> String) {
        this.translate = translate
        counter.isFocusable = isTv
    }

    fun setSkipClickListener(listener: (View) -> Unit) {
        onSkipClick = listener
    }

    fun bind(adBreakData: NorvatorAdBreakData, isLive: Boolean) {
        val ad = adBreakData.currentAd
        // Clamped to 0..duration: with start 10000 and duration 30000, progress 9000 gives 0 and
        // progress 50000 gives 30000.
        val elapsed = (adBreakData.streamProgress - ad.start).coerceIn(0, ad.duration)
        progressBar.max = ad.duration.toInt()
        progressBar.progress = elapsed.toInt()
        // On live streams the skip position is dropped, so skipIn is null and the text stays
        // empty; otherwise it holds the millis left until skip, negative once that point has
        // passed.
        val skipIn = ad.skipPosition?.takeIf { !isLive }?.let { it - adBreakData.streamProgress }
        counter.isClickable = skipIn != null && skipIn <= 0
        // Millis left round up to whole seconds through skipIn + 999: 1500 shows 2 and 1 shows 1,
        // so the counter never reads 0 before "skip".
        counter.text = when {
            skipIn == null -> ""
            skipIn <= 0 -> translate("sg.ui.ad.skip")
            else -> TimeUnit.MILLISECONDS.toSeconds(skipIn + 999).toString()
        }
    }

    fun reset() {
        progressBar.progress = 0
        counter.text = ""
        counter.isClickable = false
    }
}
