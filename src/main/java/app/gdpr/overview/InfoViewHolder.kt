/*
 * Shows an informational consent row as a single line of text whose shortening depends on whether
 * the device counts as a tablet.
 */
package app.gdpr.overview

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.ViewIds
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.ui.DateLabelFormatter
import app.ui.extensions.inflate
import consent.ConsentRow

internal class InfoViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(ResourceIds.infoItem)) {

    private val textView: TextView = itemView.findViewById(ViewIds.infoText)

    fun bind(info: ConsentRow.InfoRow) {
        // The tablet flag comes from the view's own context and is passed to shortenedText, which
        // produces the displayed text.
        textView.text = info.text.shortenedText(DateLabelFormatter.isTablet(textView.context))
    }
}
