/*
 * Shows one library collection as a vertical list whose positions map onto two sources: an
 * optional owners row at position 0 and the asset rows after it. The asset rows come from
 * observing the view model's LiveData for the collection, and the owners are pushed in through
 * setOwnerCollections; both replace their list wholesale and redraw everything. Each position's
 * view class decides how it is bound. The view model must already have this collection selected
 * when the adapter is built, or no rows are ever observed.
 */
package library

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.di3.Translator
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.library.collection.CollectionAdapter
import app.norvator.tv.norvator.tvapi.library.collection.CollectionSectionView
import app.owner.OwnerRowAdapter
import app.seasonlabel.SeasonLabelProvider
import app.ui.sizing.ItemSizeCalculator

/**
 * The rows of one library collection: the owners row first while the collection is grouped by
 * owner, then one row of assets per collection row. The rows come from the view model's
 * [collectionName] rows, followed while [lifecycleOwner] lives; a row's title opens its filter.
 */
class LibraryCollectionAdapter(
    private val translator: Translator,
    collectionName: String,
    private val imageType: AdapterImageType,
    private val viewModel: LiveTvViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val seasonLabelProvider: SeasonLabelProvider,
    private val onFilterClicked: (LibraryFilterComponent) -> Unit,
    private val onOwnerClicked: (Pair<AssetOwner, CollectionRow>) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by each populated state from the view model; never edited in place.
     */
    private var rows: List<CollectionRow> = emptyList()
    private var owners: List<Pair<AssetOwner, CollectionRow>> = emptyList()

    /**
     * Shifts asset rows down by one while an owners row exists. Example: 2 owners and 3 rows give
     * 4 items, position 0 is the owners row and position 2 binds rows[1].
     */
    private val ownersOffset get() = if (owners.isEmpty()) 0 else 1

    init {
        // collectionRows returns null unless collectionName is the view model's selected
        // collection; then nothing is observed and the list stays without asset rows.
        viewModel.collectionRows(collectionName)?.observe(lifecycleOwner) { state ->
            // Only a populated state changes the rows; loading and errors keep what is shown.
            (state as? ViewState.Populated)?.let {
                rows = it.data.collections
                notifyDataSetChanged()
            }
        }
    }

    /**
     * An empty list removes the owners row, because ownersOffset drops to 0.
     */
    fun setOwnerCollections(ownerCollections: List<Pair<AssetOwner, CollectionRow>>) {
        owners = ownerCollections
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = ownersOffset + rows.size

    /**
     * Only position 0 can be the owners row, and only when owners is non-empty.
     */
    override fun getItemViewType(position: Int): Int = if (position < ownersOffset) OWNERS else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both view kinds take the full width of the list and their own height.
        val view = if (viewType == OWNERS) OwnerRowAdapter(parent.context, translator) else LibraryRowView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The holder carries no state; onBindViewHolder works out how to bind from the view's
        // class.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A recycled view is bound again with the current lists, so the offset subtraction must
        // match getItemCount.
        when (val view = holder.itemView) {
            is OwnerRowAdapter -> view.loadOwners(owners, viewModel, lifecycleOwner, filterOnOwner = onOwnerClicked)
            is LibraryRowView -> view.bind(rows[position - ownersOffset], imageType, viewModel, seasonLabelProvider, onFilterClicked)
        }
    }

    /** One collection row: its title over its assets in a horizontal list. */
    class LibraryRowView(context: Context) :
        CollectionSectionView<CollectionAdapter, CollectionRow, LiveTvViewModel>(context, AdapterType.HORIZONTAL) {

        /**
         * Held here because createAdapter reads it with checkNotNull, which throws while it is
         * still null.
         */
        private var seasonLabelProvider: SeasonLabelProvider? = null

        fun bind(
            row: CollectionRow,
            imageType: AdapterImageType,
            viewModel: LiveTvViewModel,
            seasonLabelProvider: SeasonLabelProvider,
            onFilterClicked: (LibraryFilterComponent) -> Unit,
        ) {
            // Stored before bindSection so that createAdapter finds the provider.
            this.seasonLabelProvider = seasonLabelProvider
            // A row's own image type wins over the type the adapter was built with.
            val rowImageType = row.imageType ?: imageType
            bindSection(row, viewModel, row.rowTitle, rowImageType, onFilterClicked)
            // The listener is set again on every bind, so a recycled view opens the filter of the
            // row it now shows.
            findViewById<TextView>(ViewIds.section_title).setOnClickListener {
                // The filter uses the resolved image type, the same one bindSection drew the row
                // with.
                onFilterClicked(LibraryFilterComponent(row.title, row.label, row.query, row.queryParams, rowImageType))
            }
        }

        /**
         * The adapterImageType argument plays no part; every row scrolls horizontally.
         */
        override fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        /**
         * A missing show-more listener becomes a no-op, and a row with null assets shows an empty
         * list.
         */
        override fun createAdapter(
            adapterImageType: AdapterImageType,
            showMoreClickListener: ((component: LibraryFilterComponent) -> Unit)?,
            data: CollectionRow,
        ): CollectionAdapter = CollectionAdapter(
            adapterImageType,
            adapterType,
            ItemSizeCalculator(adapterImageType, context),
            NO_LIMIT,
            data,
            checkNotNull(seasonLabelProvider),
            showMoreClickListener ?: {},
        ).also { it.submitList(data.assets.orEmpty()) }
    }

    private companion object {
        const val OWNERS = 0
        const val ROW = 1
        /**
         * Passed as CollectionAdapter's fourth argument.
         */
        const val NO_LIMIT = -1
    }
}
