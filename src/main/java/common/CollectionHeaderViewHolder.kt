/*
 * Shows a collection header: the pair's first value as header text and its second as debug text. A
 * null pair hides the whole item.
 */
package common

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.inflate
import app.di.ResourceIds
import app.di.ViewIds

class CollectionHeaderViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(parent.inflate(ResourceIds.item_collection_header)) {

    private val header = itemView.findViewById<TextView>(ViewIds.header)
    private val debugText = itemView.findViewById<TextView>(ViewIds.debug_text)

    fun bind(data: Pair<String, String>?) {
        header.text = data?.first
        debugText.text = data?.second
        itemView.visibility = when (data) {
            null -> View.GONE
            else -> View.VISIBLE
        }
    }
}
