/*
 * Shows one detailed consent row as its text plus a status line, and passes taps to a
 * ConsentCallback along with that row's consent id.
 */
package app.gdpr.overview

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.ViewIds
import app.ui.extensions.inflate
import consent.ConsentRow

internal class DetailedRowViewHolder(parent: ViewGroup, private val callback: ConsentCallback) : RecyclerView.ViewHolder(parent.inflate(ResourceIds.detailedRowItem)) {

    private val textView: TextView = itemView.findViewById(ViewIds.detailedRowText)
    private val status: TextView = itemView.findViewById(ViewIds.detailedRowStatus)

    init {
        itemView.setOnClickListener {
            // The bound row comes from the view tag that bind sets, so a click before any bind
            // finds no row and is ignored.
            val row = it.tag as? ConsentRow.DetailedRow ?: return@setOnClickListener
            callback.onConsentSelected(row.consentId)
        }
    }

    fun bind(detailedRow: ConsentRow.DetailedRow) {
        itemView.tag = detailedRow
        textView.text = detailedRow.text
        status.text = detailedRow.statusText
    }
}
