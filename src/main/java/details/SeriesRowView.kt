/*
 * Shows a details row's assets in a grid inside a vertical section whose title is hidden. bind
 * sizes the grid from the image type, the render type and the callback's span count. With no
 * payloads it builds a fresh adapter; otherwise it pushes the next-assets payload into the
 * existing one. The adapter's onBind hook asks the callback for more items once the last asset is
 * bound, and isLoading keeps this to one request at a time.
 */
package details

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.assets.AssetListAdapter
import app.di.ResourceIds
import app.di.ViewIds
import app.seasonlabel.SeasonLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.ui.extensions.prepareView
import app.ui.sizing.ItemSizeCalculator
import app.di.DimenIds
import spacing.SpacingItemDecoration
import spacing.getScreenPadding
import util.getSafeSpaceMargin
import util.getSpaceQuadruple

class SeriesRowView(private val seriesVodSubtitleProvider: SeasonLabelProvider, context: Context) : LinearLayout(context) {

    private var sectionAssets: RecyclerView? = null
    /**
     * Created only by a bind without payloads, so such a bind must come before any payload-only
     * bind.
     */
    private lateinit var adapter: AssetListAdapter
    /**
     * True while a load of further assets is in flight; cleared only when the callback invokes
     * doAfterLoad.
     */
    private var isLoading = false

    init {
        orientation = VERTICAL
        val view = View.inflate(context, ResourceIds.details_items_section, this)
        view.prepareView()
        val space = context.resources.getDimensionPixelSize(DimenIds.sub_section_space_vertical)
        // Keeps the existing left, top and right padding and replaces only the bottom with the
        // sub-section space.
        setPadding(paddingLeft, paddingTop, paddingRight, space)

        val sectionTitle: LinearLayout? = findViewById(ViewIds.section_title)
        sectionTitle?.visibility = View.GONE

        sectionAssets = findViewById<RecyclerView>(ViewIds.section_assets)?.apply {
            val spacing = context.getSafeSpaceMargin()
            val sectionSpacing = context.getSpaceQuadruple()
            val screenPadding = context.getScreenPadding()

            addItemDecoration(SpacingItemDecoration(spacing, sectionSpacing, insideHorizontalPadding = screenPadding, recyclerView = this))
            // Fixed size lets RecyclerView skip re-measuring itself on adapter changes, and
            // disabled nested scrolling leaves scrolling to the parent.
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
    }

    /**
     * A shared pool lets several rows reuse each other's asset view holders.
     */
    fun setViewPool(viewPool: RecyclerView.RecycledViewPool) {
        sectionAssets?.setRecycledViewPool(viewPool)
    }

    private fun applyNextAssets(payloads: MutableList<Bundle>) {
        payloads.forEach {
            // Only bundles carrying key_next_assets are applied, and each value is cast to
            // NextAssetsModel and submitted in bundle order.
            it.get("key_next_assets")?.let { model ->
                adapter.submitAssets((model as NextAssetsModel).assets)
            }
        }
    }

    fun bind(rowData: DetailsAssetRow, callback: RowCallback, payloads: MutableList<Bundle>?) {
        // The row is rendered as trailers only when the first asset is a ShortTrailer; an empty
        // list gives Regular.
        val renderType = if (rowData.nextAssetsModel.assets.firstOrNull() is ShortTrailer) RenderType.Trailer else RenderType.Regular
        val imageType = rowData.imageType ?: AdapterImageType.PORTRAIT
        val sizeCalculator = ItemSizeCalculator(imageType, context, renderType, spanCount = callback.getSpanCount())

        // The layout manager is replaced on every bind, including payload-only ones, using the
        // calculator's column count converted with toInt.
        sectionAssets?.layoutManager = GridLayoutManager(context, sizeCalculator.getColumnCount().toInt())

        if (payloads.isNullOrEmpty()) {
            adapter = AssetListAdapter(
                    adapterType = AdapterType.GRID,
                    assetsItemSizeFinder = sizeCalculator,
                    rowTitle = rowData.title,
                    renderType = renderType,
                    seriesVodSubtitleProvider = seriesVodSubtitleProvider)
            adapter.isSeriesGrouped = rowData.nextAssetsModel.seriesGrouped
            adapter.playlist = rowData.nextAssetsModel.playlist
            // The row is deletable whenever any deletableType is set.
            adapter.isDeletable = rowData.nextAssetsModel.deletableType != null
            sectionAssets?.adapter = adapter
            adapter.submitAssets(rowData.nextAssetsModel.assets)
        } else {
            applyNextAssets(payloads)
        }
        // Reassigned on every bind so the check uses this bind's rowData. With 20 assets, binding
        // index 19 triggers a load if nothing is loading and a next asset exists.
        adapter.onBind = {
            if (it == rowData.nextAssetsModel.assets.lastIndex && !isLoading && rowData.nextAssetsModel.nextAsset != null) {
                isLoading = true
                // If the callback never invokes the lambda, isLoading stays true and this view
                // requests no further loads.
                callback.loadNextRelated(rowData) { isLoading = false }
            }
        }
    }

    interface RowCallback {
        /**
         * doAfterLoad defaults to an empty lambda, so callers that omit it never clear a pending
         * flag through it.
         */
        fun loadNextRelated(row: DetailsAssetRow, doAfterLoad: () -> Unit = {})
        fun getSpanCount(): Int
    }
}
