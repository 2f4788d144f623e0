/*
 * Compares two DiffItem lists for DiffUtil. Items match on id together with view type, contents
 * match on data equality, and change payloads come from Diffable data or from the new item's
 * diffFinder.
 */
package listitems

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.norvator.tv.norvator.model.utils.Diffable

class DiffCallback<T>(
    private val oldItems: List<DiffItem<T>>,
    private val newItems: List<DiffItem<T>>,
    private val editModeChanged: Boolean = false
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition].id == newItems[newItemPosition].id &&
                oldItems[oldItemPosition].viewType == newItems[newItemPosition].viewType

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A changed edit mode marks every matched item as changed, so all of them rebind.
        if (editModeChanged) return false
        return oldItems[oldItemPosition].data == newItems[newItemPosition].data
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val newItem = newItems[newItemPosition]
        val newData = newItem.data
        // Diffable data builds its own payload; otherwise the item's diffFinder builds it. The
        // payload is null when neither applies.
        return if (newData is Diffable) {
            newData.diffToBundle(oldItems[oldItemPosition].data)
        } else {
            newItem.diffFinder?.invoke(oldItems[oldItemPosition].data, newItem.data)
        }
    }
}
