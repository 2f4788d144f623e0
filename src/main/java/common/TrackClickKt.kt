package common

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.norvator.tv.norvator.model.vod.VodQuery
import app.ui.VodQueryClickableSpan

/**
 * Shows [prefix] followed by [items], comma separated; each item is a link that opens its query
 * (a genre opens the library of [onDemandComponentID], anything else the field search).
 */
fun TextView.trackClick(prefix: String, label: String?, items: List<String>, assetId: String?, onDemandComponentID: String) {
    val builder = SpannableStringBuilder(prefix)
    items.forEachIndexed { index, item ->
        if (index > 0) builder.append(", ")
        val start = builder.length
        builder.append(item)
        builder.setSpan(VodQueryClickableSpan(VodQuery(item, label, assetId), onDemandComponentID), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = builder
    movementMethod = LinkMovementMethod.getInstance()
}
