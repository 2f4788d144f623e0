/*
 * Feeds a RecyclerView a list of consent rows, sending info rows and detailed rows to their own
 * view holders through view-type codes. Items are replaced as a whole by setItems, and taps on
 * detailed rows reach the supplied callback.
 */
package app.gdpr.overview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.EmptyViewHolder
import consent.ConsentRow

internal class OverviewAdapter(
    private val callback: ConsentCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val kInfo = 1
        private const val kDetailedRow = 2
    }

    private var items: List<ConsentRow> = emptyList()

    override fun getItemCount(): Int = items.size

    /**
     * The when has no else branch, so every ConsentRow subtype must map to a code here or the
     * expression stops compiling.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ConsentRow.InfoRow -> kInfo
        is ConsentRow.DetailedRow -> kDetailedRow
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is InfoViewHolder -> holder.bind(items[position] as ConsentRow.InfoRow)
            is DetailedRowViewHolder -> holder.bind(items[position] as ConsentRow.DetailedRow)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        kInfo -> InfoViewHolder(parent)
        kDetailedRow -> DetailedRowViewHolder(parent, callback)
        else -> EmptyViewHolder(parent)
    }

    fun setItems(newValue: List<ConsentRow>) {
        items = newValue
        // Every row is redrawn because the old and new lists are never compared.
        notifyDataSetChanged()
    }
}
