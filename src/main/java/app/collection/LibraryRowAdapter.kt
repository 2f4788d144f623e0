/*
 * Shows a list of collection rows in a RecyclerView, each row as a NavAssetsView in a
 * CollectionViewHolder. One RecycledViewPool is created per adapter and handed to every holder it
 * creates.
 */
package app.collection

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow

class LibraryRowAdapter(
    private val collectionRows: List<CollectionRow>,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
    private val imageType: AdapterImageType
) : RecyclerView.Adapter<CollectionViewHolder>() {

    private val viewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount(): Int = collectionRows.size

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        val row = collectionRows[position]
        // A row's own image type wins; when it is null, the adapter's default is used.
        holder.bind(row, row.imageType ?: imageType, viewModelStoreOwner, lifecycleOwner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CollectionViewHolder(NavAssetsView(parent.context), viewPool)
}
