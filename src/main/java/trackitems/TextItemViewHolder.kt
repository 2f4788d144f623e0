/*
 * Inflates the text item layout and, on bind, shows the DiffItem's string in the root view when
 * that view is a TextView; the callback and payloads are ignored.
 */
package trackitems

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.ui.extensions.inflate
import app.di.LayoutIds
import listitems.BaseViewHolder
import listitems.DiffItem

class TextItemViewHolder(parent: ViewGroup) :
    BaseViewHolder<DiffItem<String>, Any>(parent.inflate(LayoutIds.TEXT_ITEM)) {
    override fun bind(itemData: DiffItem<String>, callback: Any, payloads: List<Bundle>?) {
        (itemView as? TextView)?.text = itemData.data
    }

    companion object {}
}
