/*
 * Shows a plain string row in the cast menu by putting the item's text on the item view. It
 * ignores both the listener and the payloads.
 */
package cast2

import android.os.Bundle
import android.view.View
import android.widget.TextView
import listitems.BaseViewHolder
import listitems.DiffItem

/**
 * Holder for the type [String]
 */
class TextViewHolder(itemView: View) : BaseViewHolder<DiffItem<String>, CastMenuAdapter.Listener>(itemView) {

    /**
     * The item view must itself be a TextView; any other view type makes this cast throw during
     * construction.
     */
    private val title: TextView = itemView as TextView

    override fun bind(
        itemData: DiffItem<String>,
        callback: CastMenuAdapter.Listener,
        payloads: List<Bundle>?
    ) {
        title.text = itemData.data
    }

    companion object

}
