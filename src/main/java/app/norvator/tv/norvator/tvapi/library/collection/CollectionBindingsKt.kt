/*
 * Extension helpers that put asset labels, time labels and tags onto TextViews, where an absent
 * value hides the view. bindLabels combines the label and time-label helpers for one asset and
 * narrows when the time label may show. countItemsBeforePosition measures the run of same-type
 * items around a position in a diff list.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import app.helpers.toAssetLabel
import app.helpers.toTimeLabel
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.ui.extensions.setLabelText
import listitems.DiffItem
import java.util.Locale

/**
 * For the run of consecutive items of [itemViewType] that contains [position], returns the number of
 * those items before [position] and the size of the run.
 */
fun <T> List<DiffItem<T>>.countItemsBeforePosition(
    itemViewType: Int,
    position: Int,
    emptyPositionList: List<Int> = emptyList()
): Pair<Int, Int> {
    var count = 0
    var totalCount = 0
    forEachIndexed { index, diffItem ->
        if (diffItem.viewType == itemViewType && !emptyPositionList.contains(index)) {
            totalCount++
            if (index < position) {
                count++
            }
        } else if (index >= position) {
            // A non-matching item before position resets both counters, and the first one at or
            // after position ends the search. Indices in emptyPositionList count as breaks. For
            // types A,A,B,A,A,A,B at position 4 the result is (1,3).
            return count to totalCount
        } else {
            count = 0
            totalCount = 0
        }
    }
    return count to totalCount
}

fun TextView.bindLabel(label: AssetLabel?, hiddenVisibility: Int = View.GONE) {
    // Pass View.INVISIBLE as hiddenVisibility to keep the view's space. Text and tint change only
    // when a label exists, so a hidden view keeps its old text.
    visibility = if (label != null) View.VISIBLE else hiddenVisibility
    label?.let {
        text = it.text
        backgroundTintList = ColorStateList.valueOf(it.backgroundColor)
    }
}

fun ShortAsset.bindLabels(labelView: TextView?, timeLabelView: TextView?, locale: Locale?) {
    labelView?.bindLabel(toAssetLabel())
    timeLabelView?.run {
        bindTimeLabel(this@bindLabels.toTimeLabel(locale))
        // Narrows the visibility set by bindTimeLabel: the label shows only for ShortSeriesEpg or
        // ShortEpg assets that are not live streams.
        isVisible = isVisible && (this@bindLabels is ShortSeriesEpg || this@bindLabels is ShortEpg) && !isLiveStream(this@bindLabels)
        // showNextBroadcast here is the asset's flag. Null leaves visibility as it is, false
        // forces GONE, and true keeps a visible label visible.
        showNextBroadcast?.let {
            visibility = if (visibility == View.VISIBLE && it) View.VISIBLE else View.GONE
        }
    }
}

fun TextView.bindTimeLabel(label: TimeLabel?) {
    isVisible = label != null
    label?.also {
        setLabelText(it.text)
    }
}

/** Shows [tag] as the text, or hides the view (GONE) when there is none. */
fun TextView.bindTag(tag: String?) {
    text = tag
    visibility = if (tag.isNullOrEmpty()) View.GONE else View.VISIBLE
}
