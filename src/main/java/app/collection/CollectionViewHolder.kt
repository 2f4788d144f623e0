/*
 * Wraps a NavAssetsView as a RecyclerView item and forwards each row's binding to it.
 */
package app.collection

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow

class CollectionViewHolder(
        view: NavAssetsView,
        collectionsViewPool: RecyclerView.RecycledViewPool
): RecyclerView.ViewHolder(view) {

    init {
        // The holder is never recycled, and its inner RecyclerView takes item views from the pool
        // passed in, which is shared across collection rows.
        setIsRecyclable(false)
        view.findViewById<RecyclerView>(ViewIds.recycler_view).setRecycledViewPool(collectionsViewPool)
    }

    /**
     * itemView is the NavAssetsView given to the constructor, so the cast holds.
     */
    fun bind(collectionRow: CollectionRow,
             imageType: AdapterImageType,
             viewModelStoreOwner: ViewModelStoreOwner,
             viewLifecycleOwner: LifecycleOwner
    ) {
        (itemView as NavAssetsView).bind(collectionRow, imageType, viewModelStoreOwner, viewLifecycleOwner)
    }
}
