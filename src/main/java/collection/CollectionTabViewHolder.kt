/*
 * Wraps a CollectionView page. At construction it attaches the shared view pool to the page's
 * inner RecyclerView. Binding and recycling are passed straight to the view.
 */
package collection

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.di.factory.ListType
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.tabs.TabModel
import livetv.LiveTvAdapter.AssetCallback

class CollectionTabViewHolder(itemViewLiveTv: CollectionView,
                              viewPool: RecyclerView.RecycledViewPool) : RecyclerView.ViewHolder(itemViewLiveTv) {

    init {
        // The inner list is looked up by ViewIds.recyclerView, so the page layout must contain a
        // RecyclerView with that id.
        itemViewLiveTv.findViewById<RecyclerView>(ViewIds.recyclerView).setRecycledViewPool(viewPool)
    }

    /**
     * The cast holds because the constructor accepts only a CollectionView.
     */
    fun bindTab(tabId: Int, tabModel: TabModel, imageType: AdapterImageType, adapterCallback: AssetCallback, viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, adapterType: ListType) {
        (itemView as CollectionView).bindTab(tabId, tabModel, imageType, adapterCallback, viewModelStoreOwner, lifecycleOwner, adapterType)
    }

    fun recycle() {
        (itemView as CollectionView).cancelLoad()
    }
}
