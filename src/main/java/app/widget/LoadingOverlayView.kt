/*
 * Inflates a loading layout and makes its progress bar visible as soon as the overlay is built.
 */
package app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.R

class LoadingOverlayView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, styleRes: Int = 0
) : FrameLayout(context, attrs, styleRes) {
    init {
        inflate(context, R.layout.view_loading_overlay, this)

        findViewById<ContentLoadingProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
        // Matches the parent in both directions so that the overlay covers the whole container it
        // is added to.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
