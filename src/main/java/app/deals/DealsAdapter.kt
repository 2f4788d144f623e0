/*
 * Shows a list of deals with the cheapest one marked as checked at first, and reports row clicks
 * through DealSelectionListener. Clicks only reach the listener; the checked row moves only when
 * selectDeal is called, which rebuilds the models from the original deals and animates the change
 * with DiffCallback.
 */
package app.deals

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di3.Translator
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import java.util.Comparator

class DealsAdapter(
    private val deals: List<AssetDeal>,
    private val owner: AssetOwner?,
    private val translator: Translator,
    private val appName: String,
    private val callback: DealSelectionListener,
) : RecyclerView.Adapter<DealViewHolder>() {

    private var items: ArrayList<DealModel>

    init {
        // Null prices count as 0 and ties keep the first deal in order, so for prices [500, 300,
        // 300] the first 300 deal is preselected; an empty list leaves nothing checked.
        val cheapestItem = deals.minWithOrNull(Comparator.comparingInt<AssetDeal> { it.price ?: 0 })
        items = ArrayList(deals.map { DealModel(it, it == cheapestItem) })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    val selectedDeal: AssetDeal?
        get() {
            // Null when the list is empty or no deal is checked.
            return items.firstOrNull { it.isChecked }?.deal
        }

    fun selectDeal(selectedDeal: AssetDeal) {

        // Built from deals rather than items, so checking is by equality with the passed deal, and
        // a deal not in the list unchecks every row.
        val newList = ArrayList(deals.map { DealModel(it, it == selectedDeal) })
        val diff = DiffUtil.calculateDiff(DiffCallback(newList, items))

        // The dispatch only posts change notifications; items is swapped right after in the same
        // call, so the rows that rebind read the new list.
        diff.dispatchUpdatesTo(this)
        items = newList
    }

    fun interface DealSelectionListener {
        fun onDealSelected(deal: AssetDeal)
    }

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        holder.bind(items[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        return DealViewHolder(parent, translator, appName, owner)
    }

    class DiffCallback(
        private val newItem: ArrayList<DealModel>,
        private val oldItem: ArrayList<DealModel>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldItem.size
        }

        override fun getNewListSize(): Int {
            return newItem.size
        }

        /**
         * Rows match by price alone, so deals sharing a price are treated as the same item.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldItem.getOrNull(oldItemPosition)
            val new = newItem.getOrNull(newItemPosition)

            return new?.deal?.price == old?.deal?.price
        }

        /**
         * Moving the check from row 0 to row 1 of two differently priced deals makes both pairs
         * match as items but differ here in isChecked, so both rows rebind.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldItem.getOrNull(oldItemPosition)
            val new = newItem.getOrNull(newItemPosition)

            return new?.isChecked == old?.isChecked
                    && new?.deal?.price == old?.deal?.price
                    && new?.deal?.name == old?.deal?.name
        }
    }
}
