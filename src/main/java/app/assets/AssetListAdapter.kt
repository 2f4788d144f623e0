/*
 * Feeds a RecyclerView row of assets by wrapping each ShortAsset with its tick state and the list
 * mode, and lets ListAdapter diff those wrappers through AssetDiffCallback. getItemViewType picks
 * a layout or holder id per item, and onCreateViewHolder turns that id, together with the
 * constructor renderType, into a view holder. checkStateMap is the shared tick record:
 * toggleCheckState and checkAll write it, submitAssets copies it into each wrapper, and
 * onBindViewHolder reads it live. The mode is copied into the wrappers when they are submitted, so
 * it has to be set before submitting, as submitAssetsWithMode does.
 */
package app.assets

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.norvator.tv.norvator.model.tvapi.isPast
import app.seasonlabel.SeasonLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.tvapi.ComponentFragment.ListMode
import app.norvator.tv.norvator.tvapi.library.collection.CollectionItemViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.CollectionViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.NavAssetViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.NavViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.PlayableAssetViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.SportEventViewHolder
import app.ui.sizing.ItemSizeCalculator
import listitems.BaseViewHolder
import listitems.ImageItem
import listitems.ListItem
import listitems.Selectable
import listitems.Tracked
import resources.R
import java.util.Locale

class AssetListAdapter(
        private val adapterType: AdapterType,
        private val assetsItemSizeFinder: ItemSizeCalculator,
        override var rowTitle: String? = null,
        override var feedID: String? = null,
        override var feedPos: (() -> Int)? = null,
        val clickAction: ClickAction = ClickAction.DETAILS,
        private val isSportEventRenderType: Boolean = false,
        shouldHideAssetTitle: Boolean = false,
        shouldHideAssetSubtitle: Boolean = false,
        private val onNavAssetCallback: (ShortNav) -> Unit = {},
        private val onCheckBoxClick: () -> Unit = {},
        private val renderType: RenderType? = null,
        override val seriesVodSubtitleProvider: SeasonLabelProvider,
        private val locale: Locale? = null,
        private val onModeChanged: () -> Unit = {}
) : ListAdapter<AssetListAdapter.ShortAssetSelectableData, BaseViewHolder<ShortAsset, AssetListAdapter.NavCallback>>(AssetDiffCallback), Tracked, ListItem, Selectable, ImageItem {
    // These sizes are read from the calculator once, at construction; later changes to the
    // calculator do not reach these fields.
    override val recommendedWidth: Int = assetsItemSizeFinder.getItemWidth()
    override val calculatedHeight: Int = assetsItemSizeFinder.getImageHeight()
    override val recommendedWidthForRegular: Int = assetsItemSizeFinder.getItemWidth(RenderType.Regular)

    // One callback object is shared by every holder and forwards ShortNav taps to
    // onNavAssetCallback, which does nothing by default.
    private val callback: NavCallback = object : NavCallback {
        override fun onNavAsset(navAsset: ShortNav) {
            onNavAssetCallback(navAsset)
        }
    }

    override var mode: ListMode? = ListMode.NORMAL
    override val hideAssetTitle: Boolean = shouldHideAssetTitle
    override val hideAssetSubtitle: Boolean = shouldHideAssetSubtitle

    // Built once, at construction, so feedPos is invoked only then; a null lambda or id appears as
    // the text "null", e.g. feedPos returning 3 and feedID "abc" gives "3abc", and a null feedPos
    // with "abc" gives "nullabc".
    val serialisationId: String = "${feedPos?.invoke()}$feedID"

    // Keyed by asset id; an id with no entry counts as unticked everywhere it is read.
    var checkStateMap = hashMapOf<String, Boolean>()
    // Invoked at the end of every bind with the bound position.
    var onBind: ((Int) -> Unit)? = null
    override var isSeriesGrouped = false
    override var isDeletable: Boolean? = null
    override var playlist: String? = null

    override val imageType: AdapterImageType
        get() = assetsItemSizeFinder.adapterImageType

    // A constructor renderType of Ranking, Text or Trailer wins over the view type; otherwise the
    // id is matched against the holder constants, and every other id, placeholder layouts
    // included, reaches CollectionViewHolder as its viewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ShortAsset, NavCallback> {
        return when {
            renderType == RenderType.Ranking ->
                CollectionItemViewHolder(parent, viewType, adapterType, imageType, locale)
            renderType == RenderType.Text ->
                NavViewHolder(parent, viewType, adapterType)
            renderType == RenderType.Trailer ->
                PlayableAssetViewHolder(parent, viewType, adapterType, imageType)
            viewType == NavAssetViewHolder.viewType() || viewType == NavAssetViewHolder.tileViewType() ->
                NavAssetViewHolder(parent, adapterType, viewType, rowTitle, renderType)
            viewType == SportEventViewHolder.getViewType() ->
                SportEventViewHolder(parent, adapterType, locale)
            else -> CollectionViewHolder(parent, viewType, adapterType, locale)
        }

    }

    fun invokeModeChanged() {
        onModeChanged.invoke()
    }

    // Ticks the given assets without unticking any others, then resubmits so the new wrappers
    // carry isSelected = true before the listener is told.
    fun checkAll(assets: List<ShortAsset>) {
        assets.forEach { asset -> checkStateMap[asset.id] = true }
        submitAssets(assets)
        onCheckBoxClick()
    }

    // Placeholders skip the render-type logic and take a layout that depends only on the image
    // type.
    override fun getItemViewType(position: Int): Int {
        if (getItem(position).asset is PlaceholderAsset) {
            return placeholderViewType
        }
        return getViewType(assetId = getItem(position).asset, renderType = resolveRenderType())
    }

    // CIRCLE shares the tile placeholder, and any other or unset image type falls back to
    // portrait.
    private val placeholderViewType: Int
        get() = when (imageType) {
            AdapterImageType.LANDSCAPE -> R.layout.view_image_placeholder_list_landscape
            AdapterImageType.TILE -> R.layout.view_image_placeholder_list_tile
            AdapterImageType.PORTRAIT -> R.layout.view_image_placeholder_list_portrait
            AdapterImageType.CIRCLE -> R.layout.view_image_placeholder_list_tile
            else -> R.layout.view_image_placeholder_list_portrait
        }

    // A null constructor renderType defers to the calculator, which is read again on each call.
    private fun resolveRenderType(): RenderType {
        return when (renderType) {
            null -> assetsItemSizeFinder.renderType
            else -> renderType
        }
    }

    // Checks run in order, so a Ranking, Text or Trailer render type overrides the asset kind, and
    // ShortNav is matched before sport events; e.g. a ShortVod with sportEvent true gets the sport
    // layout only when isSportEventRenderType is also true, and otherwise falls through to the
    // image-type layouts.
    private fun getViewType(assetId: ShortAsset, renderType: RenderType): Int {
        return when {
            renderType == RenderType.Ranking -> CollectionItemViewHolder.getLayoutRes(imageType)
            renderType == RenderType.Text -> NavViewHolder.getViewType()
            renderType == RenderType.Trailer -> PlayableAssetViewHolder.getViewType()
            assetId is ShortNav -> when (imageType) {
                AdapterImageType.TILE -> NavAssetViewHolder.tileViewType()
                else -> NavAssetViewHolder.viewType()
            }

            assetId is ShortVod && assetId.sportEvent && isSportEventRenderType -> SportEventViewHolder.getViewType()

            else -> {
                when (imageType) {
                    AdapterImageType.TILE ->
                        R.layout.view_asset_list_tile

                    AdapterImageType.PORTRAIT ->
                        R.layout.view_asset_list_item_portrait


                    AdapterImageType.LANDSCAPE ->
                        R.layout.view_asset_list_item

                    AdapterImageType.CIRCLE -> R.layout.view_asset_list_tile

                    else -> {
                        // No image type set yet: derive it from the asset kind and store it in the size finder
                        if ((assetId is PastAsset && assetId is ShortEpg && assetId.isPast) || assetId is ShortVod || assetId is ShortPvr) {
                            // The write changes what imageType returns from now on, so the first
                            // asset that reaches this branch sets the layout of every later item
                            // and of the placeholders; e.g. if a ShortPvr comes first, a later
                            // asset that is neither VOD nor PVR still gets the portrait layout.
                            assetsItemSizeFinder.adapterImageType = AdapterImageType.PORTRAIT
                            R.layout.view_asset_list_item_portrait
                        } else {
                            assetsItemSizeFinder.adapterImageType = AdapterImageType.LANDSCAPE
                            R.layout.view_asset_list_item
                        }
                    }
                }
            }
        }
    }

    // A missing entry reads as false, so the first toggle ticks the asset; the list is not
    // resubmitted, so the wrapper's isSelected keeps its old value.
    fun toggleCheckState(asset: ShortAsset) {
        checkStateMap[asset.id] = !(checkStateMap[asset.id] ?: false)
        onCheckBoxClick()
    }

    override fun onBindViewHolder(holder: BaseViewHolder<ShortAsset, NavCallback>, position: Int) {
        holder.bind(getItem(position).asset, callback)
        // In edit mode an item shows its tick, and a tap ticks it instead of opening it
        (holder as? AssetViewHolder)?.let { item ->
            val asset = getItem(position).asset
            // The mode comes from the wrapper, a copy taken at submit time, while the tick state
            // is read live from checkStateMap.
            item.updateCheckableVisibility(getItem(position).mode)
            item.updateCheckState(checkStateMap[asset.id] == true)
            // Only EDIT mode installs the tick-on-tap listener, and the tap refreshes the tick at
            // once because no rebind follows.
            if (getItem(position).mode == ListMode.EDIT) item.itemView.setOnClickListener {
                toggleCheckState(asset)
                item.updateCheckState(checkStateMap[asset.id] == true)
            }
        }
        onBind?.invoke(position)
    }

    // Clearing first means every wrapper in this submission is built with isSelected = false.
    fun submitAssetsClearingChecks(assets: List<ShortAsset>) {
        checkStateMap.clear()
        submitAssets(assets)
    }

    // A null list submits an empty one, and a null mode is stored as NORMAL; commitCallback goes
    // to ListAdapter, which runs it once the new list is committed.
    fun submitAssets(assets: List<ShortAsset>?, commitCallback: Runnable? = null) {
        super.submitList(assets?.map { ShortAssetSelectableData(asset = it, isSelected = checkStateMap[it.id]
                ?: false, mode = mode ?: ListMode.NORMAL) } ?: listOf(), commitCallback)
    }

    fun submitAssetsWithMode(assets: List<ShortAsset>, mode: ListMode) {
        if (mode == ListMode.NORMAL) {
            // Leaving edit mode drops all ticks, while entering or staying in EDIT keeps them.
            checkStateMap.clear()
        }
        // Set before submitting because submitAssets copies mode into each wrapper.
        this.mode = mode
        submitAssets(assets)
    }

    interface NavCallback {
        fun onNavAsset(navAsset: ShortNav)
    }

    // Data class equality covers the asset, isSelected and mode, so the same asset with a
    // different tick or mode gives an unequal wrapper.
    data class ShortAssetSelectableData(val asset: ShortAsset, val isSelected: Boolean, val mode: ListMode)
}
