/*
 * Shows one titled horizontal row of assets and keeps its scroll position across detach and
 * reattach. bind stores the row id and view model and sets the title. It builds the list only on
 * the first bind, then submits the assets. On detach, the layout manager state is saved in the
 * model's scrollStates under the id string. The next list setup with a matching id restores that
 * state and removes it.
 */
package app.ui.collection

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.assets.AssetListAdapter
import app.di.ResourceIds
import app.di.ViewIds
import app.seasonlabel.SeasonLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.ui.sizing.ItemSizeCalculator
import spacing.SpacingItemDecoration
import spacing.getScreenPadding
import util.getSafeSpaceMargin
import util.getSpaceQuadruple

class SearchCollectionRowView(
    private val seriesVodSubtitleProvider: SeasonLabelProvider,
    private val onNavAssetCallback: (ShortNav) -> Unit,
    context: Context,
) : LinearLayout(context) {
    private lateinit var sectionTitle: TextView
    private lateinit var sectionAssets: RecyclerView
    /**
     * Stays -1 until bind. A negative id maps to a blank serialisationId, which turns off both
     * saving and restoring.
     */
    private var id: Int = -1
    private val serialisationId: String
        get() = if (id < 0) "" else id.toString()

    private var model: LiveTvViewModel? = null
    private var adapter: AssetListAdapter? = null

    init {
        orientation = VERTICAL
        // The layout must be inflated into this view before the two findViewById lookups that fill
        // the lateinit fields.
        inflate(context, ResourceIds.search_collection_row_view, this)
        sectionTitle = findViewById(ViewIds.section_title)
        sectionAssets = findViewById(ViewIds.section_assets)
    }

    private fun initAssetList(adapterImageType: AdapterImageType) {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The spacing decoration is added only here, and this setup runs only on the first bind,
        // so it is never stacked twice.
        sectionAssets.addItemDecoration(SpacingItemDecoration(context.getSafeSpaceMargin(), context.getSpaceQuadruple(), topPadding = context.getScreenPadding(), recyclerView = sectionAssets))
        sectionAssets.layoutManager = layoutManager
        sectionAssets.setHasFixedSize(true)
        sectionAssets.isNestedScrollingEnabled = false
        adapter = AssetListAdapter(AdapterType.LINEAR, ItemSizeCalculator(adapterImageType, context), seriesVodSubtitleProvider = seriesVodSubtitleProvider, onNavAssetCallback = onNavAssetCallback)
        sectionAssets.adapter = adapter
        model?.let { model ->
            if (serialisationId.isNotBlank() && model.scrollStates.containsKey(serialisationId)) {
                val savedState = model.scrollStates[serialisationId]
                // The saved state is removed once used, so each saved position is restored at most
                // once.
                model.scrollStates.remove(serialisationId)
                // Restores the scroll position saved when the view was detached.
                (sectionAssets.layoutManager as? LinearLayoutManager)?.onRestoreInstanceState(savedState)
            }
        }
    }

    fun bind(id: Int, model: LiveTvViewModel, title: String, assets: List<ShortAsset>, adapterImageType: AdapterImageType) {
        this.id = id
        this.model = model
        this.sectionTitle.text = title
        // The adapter is created once per view, so later binds with a different adapterImageType
        // keep the first bind's item sizing.
        if (adapter == null) {
            initAssetList(adapterImageType)
        }
        adapter?.submitAssets(assets)
    }

    override fun onDetachedFromWindow() {
        model?.apply {
            // Rows bound with a negative id, or never bound, save nothing.
            if (serialisationId.isNotBlank()) {
                val layoutManager = sectionAssets.layoutManager as? LinearLayoutManager
                layoutManager?.onSaveInstanceState()?.apply {
                    // Stores the layout manager state so the scroll position can be restored.
                    model?.scrollStates?.put(serialisationId, this)
                }
            }
        }
        super.onDetachedFromWindow()
    }
}
