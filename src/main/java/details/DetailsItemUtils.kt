/*
 * Extension helpers for a details item and a text view; each public function delegates to a
 * private one, and item lookups use the episode when present, otherwise the short asset.
 */
package details

import android.view.View
import android.widget.TextView
import app.norvator.tv.norvator.ds.availableUntil
import app.norvator.tv.norvator.ds.formatValidity
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.ui.DateLabelFormatter

fun DetailsItem.isLiveStream(): Boolean {
    return this.checkLiveStream()
}

fun TextView.setShortenedText(text: String?) {
    this.showShortenedText(text)
}

fun DetailsItem.getOfferId(): Long? {
    val asset = episode ?: shortAsset
    return asset.availableUntil(rentModel?.offerIds)
}

fun DetailsItem.getFormattedOfferId(): String? {
    // A null result from getOfferId stays null instead of being formatted.
    return this.getOfferId()?.let { it.formatValidity() }
}

private fun DetailsItem.checkLiveStream(): Boolean {
    return (episode ?: shortAsset).isLiveStream()
}

private fun TextView.showShortenedText(text: String?) {
    // Null, empty or whitespace-only text hides the view; any other text shows it.
    visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    // The shortening rule depends on whether the device is a tablet.
    this.text = text?.shortenedText(DateLabelFormatter.instance.isTablet(context))
}
