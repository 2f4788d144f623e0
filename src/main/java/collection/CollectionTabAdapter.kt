/*
 * Shows one page per TabModel, each page a full-size CollectionView. Every page's inner list draws
 * from one shared RecycledViewPool, so item views move between tabs instead of being inflated
 * again. Binding passes the tab, its image type and the owners on to the view. Recycling a page
 * cancels its pending load.
 */
package collection

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.di.factory.ListType
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.tabs.TabModel
import livetv.LiveTvAdapter.AssetCallback

class CollectionTabAdapter(
        private val tabModels: List<TabModel>,
        private val adapterCallback: AssetCallback,
        private val viewModelStoreOwner: ViewModelStoreOwner,
        private val lifecycleOwner: LifecycleOwner,
        private val imageType: AdapterImageType,
        private val adapterType: ListType
) : RecyclerView.Adapter<CollectionTabViewHolder>() {

    /**
     * Created once per adapter and given to every holder it makes.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount() = tabModels.size

    override fun onBindViewHolder(holderLiveTv: CollectionTabViewHolder, position: Int) {
        val tabModel = tabModels[position]
        // The row's own image type, when set, overrides the adapter-wide default.
        val rowImageType = tabModel.collectionRow?.imageType ?: imageType
        // The adapter position doubles as the tab id.
        holderLiveTv.bindTab(position, tabModel, rowImageType, adapterCallback, viewModelStoreOwner, lifecycleOwner, adapterType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionTabViewHolder {
        val layout = CollectionView(parent.context)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return CollectionTabViewHolder(layout, viewPool)
    }

    override fun onViewRecycled(holder: CollectionTabViewHolder) {
        // Cancels the page's load before the base class recycles the holder, so a detached page
        // stops loading.
        holder.recycle()

        super.onViewRecycled(holder)
    }
}
