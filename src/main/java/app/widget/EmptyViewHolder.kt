/*
 * Holds list rows whose items carry no data; bind leaves the inflated view unchanged.
 */
package app.widget

import android.os.Bundle
import android.view.View
import listitems.BaseViewHolder
import listitems.DiffItem

class EmptyViewHolder(itemView: View) : BaseViewHolder<DiffItem<Unit>, Any>(itemView) {
    override fun bind(itemData: DiffItem<Unit>, callback: Any, payloads: List<Bundle>?) {
    }

    companion object
}
