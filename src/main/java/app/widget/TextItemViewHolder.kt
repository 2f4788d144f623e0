/*
 * Inflates a text row, then on each bind calls show on it and sets its text to the item's string.
 */
package app.widget

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.ui.extensions.inflate
import app.ui.extensions.show
import listitems.BaseViewHolder
import listitems.DiffItem

class TextItemViewHolder(parent: ViewGroup) : BaseViewHolder<DiffItem<String>, Any>(parent.inflate(R.layout.item_text)) {
    /**
     * The root of the inflated layout must itself be a TextView, or this cast throws.
     */
    private val textView = itemView as TextView

    override fun bind(itemData: DiffItem<String>, callback: Any, payloads: List<Bundle>?) {
        textView.show()
        textView.text = itemData.data
    }

    companion object
}
