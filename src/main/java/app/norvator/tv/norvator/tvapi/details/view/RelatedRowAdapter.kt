/*
 * Binds a DetailItem into a FloatingRelatedRow view holder and tells the row callback after each
 * bind. bind ignores the payloads from diffFinder, so a selected-row change still causes a full
 * rebind.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.os.Bundle
import detail.DetailItem
import listitems.BaseViewHolder
import listitems.DiffItem

internal class RelatedRowAdapter(
    private val relatedRow: FloatingRelatedRow,
) : BaseViewHolder<DiffItem<DetailItem>, FloatingRelatedRow.RowCallback>(
    relatedRow) {

    companion object {
        private const val KEY_SELECTED_ROW = "key_selected_row"

        // Payload holds the new selected row only when it differs from the old one
        val diffFinder: (DetailItem, DetailItem) -> Bundle = { old: DetailItem, new: DetailItem ->
            val bundle = Bundle()
            if (old.selectedRow() != new.selectedRow()) {
                bundle.putString(KEY_SELECTED_ROW, new.selectedRow())
            }
            bundle
        }
    }

    override fun bind(itemData: DiffItem<DetailItem>, callback: FloatingRelatedRow.RowCallback, payloads: List<Bundle>?) {
        relatedRow.bind(itemData.data, callback)
        // Runs on every bind, including rebinds of the same item.
        callback.onItemsLoaded(itemData)
    }

    fun clearRelatedRow() {
        // Only asks the row to restore its scroll position and removes no data.
        relatedRow.restoreScrollPosition()
    }
}
