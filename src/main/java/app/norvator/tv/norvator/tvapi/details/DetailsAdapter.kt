/*
 * Builds and diffs the item list for an asset details screen shown in a RecyclerView. The list
 * holds a title item for the current asset, a tab strip of related rows, an optional season
 * selector, and then either one grid row or one item per asset of the selected row. Observable
 * properties feed the state: setting currentShortAsset, relatedRows, selectedRow, episodeRowsMap
 * or selectedSeason leads to update(), while the other properties only store data for the next
 * update(). update() rebuilds the whole list, diffs it against the old one with DiffUtil,
 * dispatches the changes and then swaps the stored items.
 */
package app.norvator.tv.norvator.tvapi.details

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di.core.AssetDataCollector
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.CreditData
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ModalCastData
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.appendSeriesTitle
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.norvator.tv.norvator.tvapi.details.view.EpisodeViewHolder
import app.norvator.tv.norvator.tvapi.details.view.FloatingRelatedRow
import app.norvator.tv.norvator.tvapi.details.view.RelatedRowAdapter as RelatedRowsViewHolder
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ds.groupedCredits
import app.norvator.tv.norvator.ds.isDownloadable
import app.norvator.tv.norvator.ds.seasonNumber
import app.norvator.tv.norvator.ds.seriesAssetId
import app.norvator.tv.norvator.ds.seriesTitle
import app.norvator.tv.norvator.ds.setChannelData
import features.AppConfigProvider
import detailsmodel.DetailsActionModel
import detail.DetailItem as RelatedRowsModel
import detailsmodel.SeasonSelectorModel
import app.seasonlabel.SeasonLabelProvider
import listitems.BaseViewHolder
import listitems.DiffCallback
import listitems.DiffItem
import listitems.ListItem
import listitems.ListSource
import recording.RecordingStatus
import resources.R
import app.di3.Translator
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import views.DetailsTitleView
import details.SeasonSelectorViewHolder
import details.SeriesRowView
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale
import kotlin.properties.Delegates

/**
 * RecyclerView adapter whose items are DiffItem wrappers, each with a viewType that picks the
 * holder in onCreateViewHolder. Every holder binds against the shared DetailsCallback. All
 * lateinit collaborators are filled by the injector in init, so they must not be read before
 * construction finishes.
 */
class DetailsAdapter : RecyclerView.Adapter<BaseViewHolder<*, *>>(), ListSource, ListItem {
    /**
     * Holds the holder created for viewType 12, so its inner rows can be scrolled from outside; it
     * is replaced each time a new holder of that type is created.
     */
    internal var currentBindedRelatedRow: RelatedRowsViewHolder? = null
        private set
    lateinit var translator: Translator
    lateinit var flavorConstants: AppConfigProvider
    lateinit var sharedPrefs: AppPreferences
    lateinit var seriesVodSubtitleProvider: SeasonLabelProvider
    lateinit var preferredLocale: StateFlow<Locale>
    lateinit var assetDataCollector: AssetDataCollector
    lateinit var callback: DetailsCallback

    /**
     * Current list contents, replaced wholesale at the end of each update(); getItemCount,
     * getItemViewType and the bind methods all index into it.
     */
    private val items = ArrayList<DiffItem<Any>>()

    /**
     * Maps each tab row to the action run when it is picked: onRowSelected for season and single
     * rows, loadNextRelated for related rows. addRelatedRows clears and refills it on every
     * update().
     */
    var allRelatedRows: HashMap<DetailsAssetRow, ((DetailsAssetRow) -> Unit)> = HashMap()
        private set

    /**
     * Any assignment rebuilds the list, even when the same value is set again, because observable
     * fires on every set.
     */
    var currentShortAsset: CurrentAssetInfo? by Delegates.observable<CurrentAssetInfo?>(null) { _, _, _ ->
        update()
    }
    /**
     * Like the other no-op observables here, a new value is only reflected after the next update()
     * call.
     */
    var downloads: List<DownloadItem> by Delegates.observable<List<DownloadItem>>(emptyList()) { _, _, _ -> }
    var reminders: List<String> by Delegates.observable<List<String>>(emptyList()) { _, _, _ -> }
    var recordedAssets: Map<String, RecordingStatus> by Delegates.observable<Map<String, RecordingStatus>>(emptyMap()) { _, _, _ -> }
    var assetsWithMarkers: Map<String, ShortStopMarker> by Delegates.observable<Map<String, ShortStopMarker>>(emptyMap()) { _, _, _ -> }
    var castingMarker: Pair<String, ShortStopMarker>? by Delegates.observable<Pair<String, ShortStopMarker>?>(null) { _, _, _ -> }
    var buttonModel: ButtonModel? by Delegates.observable<ButtonModel?>(null) { _, _, _ -> }
    var bookmarks: List<ShortBookmark> by Delegates.observable<List<ShortBookmark>>(emptyList()) { _, _, _ -> }
    var posterUrl: String by Delegates.observable("") { _, _, _ -> }
    var progressStateMap: Map<String, Int> by Delegates.observable<Map<String, Int>>(emptyMap()) { _, _, _ -> }
    /**
     * Always assigns selectedRow, so the selectedRow observer runs update() on every set. An
     * existing selection is kept; with none, the first SEASON row is picked, or else the first
     * SINGLE or SINGLE_GRID row.
     */
    var episodeRowsMap: Map<DetailsAssetRow.Type, List<DetailsAssetRow>> by Delegates.observable<Map<DetailsAssetRow.Type, List<DetailsAssetRow>>>(emptyMap()) { _, _, newValue ->
        selectedRow = selectedRow ?: findSeasonOrSingleRow(newValue)
    }
    var relatedRows: List<DetailsAssetRow> by Delegates.observable<List<DetailsAssetRow>>(emptyList()) { _, _, _ ->
        update()
    }
    /**
     * A new episode only moves the season when selectedSeason is -1; see selectDefaultSeason.
     */
    var episode: ShortAsset? by Delegates.observable<ShortAsset?>(null) { _, _, _ ->
        selectDefaultSeason()
    }
    var selectedRow: DetailsAssetRow? by Delegates.observable<DetailsAssetRow?>(null) { _, _, _ ->
        update()
    }
    /**
     * An index into the SEASON row list, not a season number. Changing it re-points selectedRow
     * only while a season row is selected; an out-of-range index such as -1 gives a null row.
     */
    var selectedSeason: Int by Delegates.observable(0) { _, _, newValue ->
        if (selectedRow?.type == DetailsAssetRow.Type.SEASON) {
            selectedRow = getSeasonRow(newValue)
        }
    }
    var rentModel: RentModel? by Delegates.observable<RentModel?>(null) { _, _, _ -> }
    var isTabletLandscape: Boolean by Delegates.observable(false) { _, _, _ -> }
    var isAnyEpisodeRecorded: Boolean by Delegates.observable(false) { _, _, _ -> }

    private var currentChannel: ShortChannel? = null

    override val feedID: String? = null
    override val mode: ComponentFragment.ListMode? = null
    override var playlist: String? = null
    var xPosition: Int? = null
        private set
    override val feedPos: (() -> Int)? = null
    override val isDeletable: Boolean? = null
    override val rowTitle: String? = null
    private val detailsActionModel: DetailsActionModel
    private val recodLabel: String
    private val uncheduleLabel: String

    // Position of the related rows holder, used to scroll back to it
    var positionOfRelatedRowsToRescroll: Int = 0
        private set

    /**
     * Injection has to come first, because translator, used for the model and the labels below, is
     * a lateinit filled by the injector.
     */
    init {
        ExApplication.appComponent.injectDetailsAdapter(this)

        detailsActionModel = DetailsActionModel(translator)

        // Both record labels are translated once here and reused for every title item.
        recodLabel = this.translator.translate("sg.ui.action.record")

        uncheduleLabel = this.translator.translate("sg.ui.action.record.series.unschedule")
    }

    /**
     * Gives the id the info message is matched against: the programme on now for a channel, the
     * chosen episode for series assets, or else the asset's own id. It is null when no asset is
     * set.
     */
    private fun getCurrentAssetId(): String? =
        currentShortAsset?.asset?.let {
            when (it) {
                is ShortChannel -> it.now?.id
                is ShortSeriesPvr,
                is ShortSeriesEpg,
                is ShortSeriesVod -> episode?.id
                else -> it.id
            }
        }

    /**
     * For season rows, the row is looked up again by selectedSeason. Other rows are swapped for
     * the matching instance in allRelatedRows, so update() must fill that map before calling this.
     */
    private fun resolveSelectedRow(): DetailsAssetRow? =
        if (selectedRow?.type == DetailsAssetRow.Type.SEASON) {
            getSeasonRow(selectedSeason)
        } else {
            findRelatedRow(selectedRow)
        }

    /**
     * SEASON rows win over single rows. For example, a map with both a SEASON list and a SINGLE
     * list yields the first SEASON row; an empty map yields null.
     */
    private fun findSeasonOrSingleRow(map: Map<DetailsAssetRow.Type, List<DetailsAssetRow>>): DetailsAssetRow? =
        map.entries.find { it.key == DetailsAssetRow.Type.SEASON }
            ?.value
            ?.firstOrNull()
            ?: map.entries.find { it.key in listOf(DetailsAssetRow.Type.SINGLE, DetailsAssetRow.Type.SINGLE_GRID) }
                ?.value
                ?.firstOrNull()

    /**
     * Every per-asset flag is looked up with infoAssetId in the reminders, recordings, downloads
     * and markers held by this adapter. So the same asset shows different states depending on
     * which id the caller passes, such as an episode id rather than the series id.
     */
    private fun buildDetailsItem(
        shortAsset: ShortAsset,
        infoAssetId: String = shortAsset.id,
        modalCastData: ModalCastData? = null,
        episode: ShortAsset? = null,
        shouldShowDownloadActionView: Boolean = false
    ): DetailsItem {
        // For a channel the bookmark is looked up on the programme that is on now
        val asset = if (shortAsset is ShortChannel) shortAsset.now as ShortEpg? else shortAsset
        // shouldShowTvodInfoMessage is true only for the item whose id equals getCurrentAssetId()
        // and only when buttonModel asks for episode info.
        return DetailsItem(
            shortAsset = shortAsset,
            shouldShowTvodInfoMessage = getCurrentAssetId() == infoAssetId && buttonModel?.shouldShowEpisodeInfo == true,
            isScheduled = reminders.contains(infoAssetId),
            isRecorded = recordedAssets[infoAssetId]?.isRecorded ?: false,
            isRecording = recordedAssets[infoAssetId]?.isPlanned ?: false,
            isActionInRecording = recordedAssets[infoAssetId]?.isSeriesScheduled ?: false,
            isBookmarked = bookmarks.any { bookmark ->
                bookmark.id == asset?.id || bookmark.id == asset?.seriesAssetId()
            },
            rentModel = rentModel,
            buttonModel = buttonModel,
            stopMarker = getStopMarker(infoAssetId),
            episode = episode,
            seasonNumbers = episodeRowsMap[DetailsAssetRow.Type.SEASON]?.mapNotNull { r -> r.seasonNumber } ?: emptyList(),
            recordLabel = if (recordedAssets[infoAssetId]?.isSeriesScheduled == true) uncheduleLabel else recodLabel,
            removeFromSeries = translator.translate("sg.ui.action.record.series.remove"),
            recordedEpisode = isAnyEpisodeRecorded,
            posterUrl = posterUrl,
            isDownloaded = downloads.find { it.download.metadata.assetId == infoAssetId }
                ?.let { download -> download.download.state },
            progress = progressStateMap[downloads.find { it.download.metadata.assetId == infoAssetId }
                ?.let { download -> download.download?.id }],
            shouldShowDownloadActionView = shouldShowDownloadActionView,
            currentChannel = currentChannel,
            downloadActionLabel = translator.translate("sg.ui.action.download"),
            modalCastData = modalCastData
        )
    }

    /**
     * For a series VOD, the episode is returned only when it has a stop marker or is the asset of
     * the casting marker; otherwise the result is null. Any other asset type is returned
     * unchanged. addAssetItem uses this to decide whether the download action may show.
     */
    private fun resolveEpisodeAsset(asset: ShortAsset) = when (asset) {
        is ShortSeriesVod -> episode?.let {
            when {
                assetsWithMarkers[it.id] != null -> it
                castingMarker?.first == it.id -> it
                else -> null
            }
        }
        else -> asset
    }

    /**
     * Only runs while selectedSeason is -1, and since its initial value is 0 a caller must first
     * set -1 to ask for a default. An episode in season 2 with season rows numbered 1, 2, 3
     * selects index 1. A season number that is missing, or one at or below 0 which becomes 0,
     * falls back to index 0 through coerceAtLeast. With no season rows at all the value stays -1.
     */
    private fun selectDefaultSeason() {
        if (selectedSeason != -1) {
            return
        }
        val seasonToSelect = episode?.seasonNumber()?.takeIf { it > 0 } ?: 0
        selectedSeason = episodeRowsMap[DetailsAssetRow.Type.SEASON]
            ?.indexOfFirst { it.seasonNumber == seasonToSelect }
            ?.coerceAtLeast(0)
            ?: -1
    }

    /**
     * Keeps only the first MAX_CREDITS_INDEX credit groups (indices 0 to 2, so three groups), in
     * the map's iteration order. Role entries are clickable only when the caller passes true.
     */
    private fun buildModalCastData(rolesAsset: ShortAsset, isRoleClickable: Boolean): ModalCastData {
        val credits = ArrayList<CreditData>()
        rolesAsset.groupedCredits()?.entries?.forEachIndexed { index, entry ->
            if (index < MAX_CREDITS_INDEX) {
                credits.add(CreditData(entry, rolesAsset.id, isRoleClickable))
            }
        }
        return ModalCastData(rolesAsset.title, credits, sharedPrefs.onDemandComponentID)
    }

    /**
     * This rebuilds allRelatedRows from scratch, and update() relies on that before
     * resolveSelectedRow. Episode and single rows notify onRowSelected, while relatedRows load via
     * loadNextRelated.
     */
    private fun addRelatedRows(newItems: ArrayList<DiffItem<Any>>) {
        // Each pair holds a tab identifier and a label. The identifier is the row key for the
        // season tab, and the collection query for the others.
        val relatedRowsList = ArrayList<Pair<String, String>>()
        allRelatedRows.clear()

        // Only the first season row becomes a tab, labelled as episodes; switching between seasons
        // goes through the season selector instead.
        getSeasonRows(episodeRowsMap)?.firstOrNull()?.let {
            relatedRowsList.add(it.key to translator.translate("sg.ui.action.episodes"))
            allRelatedRows[it] = { selectedRow ->
                callback.onRowSelected(selectedRow)
            }
        }

        episodeRowsMap.forEach { (rowType, rowsList) ->

            when (rowType) {
                DetailsAssetRow.Type.SINGLE,
                DetailsAssetRow.Type.SINGLE_GRID -> {
                    // Rows without a query get no tab, but they still go into allRelatedRows, so
                    // selectRowByKey can still pick them.
                    rowsList.forEach { row ->
                        row.collectionRow.query?.let { relatedRowsList.add(Pair(it, row.title)) }
                        allRelatedRows[row] = { selectedRow ->
                            callback.onRowSelected(selectedRow)
                        }
                    }
                }
                else -> {}
            }
        }

        relatedRows.forEach { assetRow ->
            assetRow.collectionRow.query?.let { relatedRowsList.add(Pair(it, assetRow.title)) }
            allRelatedRows[assetRow] = { selectedRow ->
                callback.loadNextRelated(selectedRow)
            }
        }

        // With no selected row the tab strip is left out entirely, even when tabs exist.
        selectedRow?.let {
            newItems.add(
                DiffItem(
                    viewType = 12,
                    data = RelatedRowsModel(relatedRowsList, it.key),
                    id = DetailsItemType.DETAILS_RELATED_CONTENT.ordinal,
                    diffFinder = RelatedRowsViewHolder.diffFinder as (Any, Any) -> Bundle?
                )
            )
        }
    }

    /**
     * Falls back to the given row when no key matches, including when the argument is null.
     */
    private fun findRelatedRow(selectedRow: DetailsAssetRow?): DetailsAssetRow? =
            allRelatedRows.toList().find { it.first.key == selectedRow?.key }?.first ?: selectedRow

    /**
     * True only when the selected row is a season row, the asset is not a sport event, and there
     * is either more than one season row or a single one with a non-blank title and a query. For
     * example, one untitled season gives false, while two seasons give true.
     */
    private fun shouldShowSeasonSelector(
        map: Map<DetailsAssetRow.Type, List<DetailsAssetRow>>,
        selectedRowType: DetailsAssetRow.Type?,
        isSportEvent: Boolean
    ): Boolean {
        var shouldSeasonNavBeVisible = selectedRowType == DetailsAssetRow.Type.SEASON
        shouldSeasonNavBeVisible = shouldSeasonNavBeVisible && !isSportEvent
        val navBoolean = getSeasonRows(map)?.let {
            var navBoolOut = false;
            if (it.size <=1) {
                val firstSeason = it.getOrNull(0)
                val notEmpty = firstSeason != null && !firstSeason.title.isBlank()
                navBoolOut = (notEmpty && firstSeason?.collectionRow?.query != null)
            } else {
                navBoolOut = true;
            }
            navBoolOut
        } ?: false
        return shouldSeasonNavBeVisible && navBoolean
    }

    /**
     * Adds one item per asset of the row, with the asset id's hash as the diff id. The series
     * title is appended only to assets in the same series as the current asset; for other assets
     * null is passed.
     */
    private fun addSeasonItems(detailsAssetsRow: DetailsAssetRow, newItems: ArrayList<DiffItem<Any>>, isLandscape: Boolean) {
        val assetsShorDescriptionData = detailsAssetsRow.withShortDescription
        detailsAssetsRow.nextAssetsModel.assets.forEach {
            val currentSeriesTitle = currentShortAsset?.asset
                ?.takeIf { current -> current.seriesAssetId() == it.seriesAssetId() }
                ?.seriesTitle()
            val assetWithTitle = it.setChannelData(currentChannel).appendSeriesTitle(currentSeriesTitle)
            newItems.add(
                DiffItem(
                    id = it.id.hashCode(),
                    viewType = EpisodeViewHolder.viewTypeFor(isLandscape),
                    data = buildDetailsItem(assetWithTitle).copy(withShortDescription = assetsShorDescriptionData)
                )
            )
        }
    }

    /**
     * For a ShortVod the asset's own id drives the state lookups; for other types the episode id
     * is used when an episode is set. Credits come from the episode only when buttonModel asks for
     * episode info and an episode exists, and roles are clickable only for VOD.
     */
    private fun addAssetItem(asset: ShortAsset, newItems: ArrayList<DiffItem<Any>>) {
        val infoAssetId = if (asset is ShortVod) asset.id else episode?.id ?: asset.id
        val assetForCredits = (if (buttonModel?.shouldShowEpisodeInfo == true) episode else null) ?: asset
        val modalCastData = buildModalCastData(assetForCredits, assetForCredits.type == AssetType.VOD)
        val currentEpisode = episode
        // The download action shows only when the resolved asset is downloadable and neither the
        // episode nor the asset has a series asset id; any null along the chain gives false.
        val displayDownload = resolveEpisodeAsset(asset)
            ?.takeIf { it.isDownloadable(flavorConstants) }
            ?.let { (episode ?: asset).seriesAssetId() == null } ?: false
        newItems.add(
            DiffItem(
                id = 0,
                viewType = DetailsItemType.DETAILS_TITLE.ordinal,
                data = buildDetailsItem(asset, infoAssetId, modalCastData, currentEpisode, displayDownload),
            )
        )
    }

    /**
     * Does not rebuild the list; the new progress is shown after the next update().
     */
    fun setProgressStates(map: java.util.HashMap<String, Int>) {
        progressStateMap = map
    }

    /**
     * An unknown key leaves the selection as it is; a match sets selectedRow, which triggers
     * update().
     */
    fun selectRowByKey(key: String) {
        allRelatedRows.toList().find { it.first.key == key }?.first?.let { selectedRow = it }
    }

    /**
     * getOrNull makes -1 and other out-of-range indexes return null instead of throwing.
     */
    private fun getSeasonRow(season: Int) = getSeasonRows(episodeRowsMap)?.getOrNull(season)

    private fun getSeasonRows(map: Map<DetailsAssetRow.Type, List<DetailsAssetRow>>) =
        map.entries.find { (rowType, _) -> rowType == DetailsAssetRow.Type.SEASON }?.value

    /**
     * A casting marker for the same id wins over the stored marker map.
     */
    private fun getStopMarker(infoAssetId: String) =
        castingMarker?.takeIf { it.first == infoAssetId }
            ?.second ?: assetsWithMarkers[infoAssetId]

    fun getSeasonTitle(position: Int) = episodeRowsMap[DetailsAssetRow.Type.SEASON]?.getOrNull(position)?.title

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * Type 12 is the related-content tab strip added by addRelatedRows.
     */
    fun isKeyRowViewType(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == 12
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        val item = items[position]
        // The cast is unchecked; each holder is assumed to match the DiffItem data that its
        // viewType was created for.
        @Suppress("UNCHECKED_CAST")
        (holder as BaseViewHolder<Any, Any>).bind(item, callback)
        if (holder is RelatedRowsViewHolder) {
            positionOfRelatedRowsToRescroll = position
        }
    }

    /**
     * Payload variant used for partial rebinds. The payloads are assumed to be Bundles, as
     * produced by the diffFinder functions passed to the DiffItems.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int, payloads: MutableList<Any>) {
        val item = items[position]
        @Suppress("UNCHECKED_CAST")
        (holder as BaseViewHolder<Any, Any>).bind(item, callback, payloads as MutableList<Bundle>)
        if (holder is RelatedRowsViewHolder) {
            positionOfRelatedRowsToRescroll = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> {
        return when {
            viewType == DetailsItemType.DETAILS_TITLE.ordinal -> {
                val detailsTitle = DetailsTitleView(
                    translator, callback, assetDataCollector, flavorConstants, detailsActionModel, parent.context
                )
                TitleViewHolder(detailsTitle)
            }

            // Both the portrait and the landscape row types are accepted whatever
            // isTabletLandscape is now, so items created before an orientation change still get a
            // holder.
            viewType == RowViewHolder.viewTypeFor(isTabletLandscape) ||
                    viewType == RowViewHolder.viewTypeFor(!isTabletLandscape) -> RowViewHolder(
                SeriesRowView(
                    seriesVodSubtitleProvider,
                    parent.context
                )
            )

            // Both episode types share one holder; type 9 sets forceSquare.
            viewType == 7 || viewType == 9 -> {
                EpisodeViewHolder(
                    parent,
                    translator,
                    preferredLocale.value,
                    flavorConstants,
                    forceSquare = viewType == 9,
                    detailsActionModel,
                    callback
                )
            }

            viewType == 8 -> {
                SeasonSelectorViewHolder(parent, translator)
            }

            // Type 24 builds the same holder as type 12 but does not keep it in
            // currentBindedRelatedRow.
            viewType == 24 -> {
                val relatedRow = FloatingRelatedRow(parent.context)
                RelatedRowsViewHolder(relatedRow)
            }

            viewType == 12 -> {
                val relatedRow = FloatingRelatedRow(parent.context)
                // Kept so the rows inside can be scrolled later
                currentBindedRelatedRow = RelatedRowsViewHolder(relatedRow)
                currentBindedRelatedRow as RelatedRowsViewHolder
            }

            viewType == 10 -> {
                EmptyViewHolder.createView(parent.context)
            }
            else -> throw IllegalArgumentException("Received unsupported viewType '$viewType'.")
        }
    }

    /**
     * Does nothing until a current asset is set. Items are added in a fixed order: the title, then
     * the tab strip, then the season selector, then the contents of the selected row.
     * addRelatedRows must run before resolveSelectedRow because it refills allRelatedRows.
     */
    override fun update() {
        if (currentShortAsset == null) return
        val isSportEvent = currentShortAsset?.asset?.sportEvent == true

        val newItems = arrayListOf<DiffItem<Any>>()
        currentShortAsset?.asset?.let {
            addAssetItem(asset = it, newItems = newItems)
        }

        addRelatedRows(newItems = newItems)

        if (shouldShowSeasonSelector(episodeRowsMap, selectedRow?.type, isSportEvent)) {
            getSeasonRows(episodeRowsMap)
                ?.let {
                    newItems.add(
                        DiffItem(
                            viewType = 8,
                            data = SeasonSelectorModel(it.map { season -> season.title }, selectedSeason),
                            diffFinder = SeasonSelectorViewHolder.diffFinder as (Any, Any) -> Bundle?
                        )
                    )
                }
        }

        // A SINGLE_GRID row becomes one grid item keyed by the hash of the row key; any other row
        // type is spread into one item per asset.
        resolveSelectedRow()?.let {
            if (it.type == DetailsAssetRow.Type.SINGLE_GRID) {
                newItems.add(
                    DiffItem(
                        viewType = RowViewHolder.viewTypeFor(isTabletLandscape),
                        data = it,
                        id = it.key.hashCode(),
                    )
                )
            } else {
                addSeasonItems(detailsAssetsRow = it, newItems = newItems, isLandscape = it.imageType == AdapterImageType.LANDSCAPE)
            }
        }

        // DiffCallback compares the old items with the new list. The stored list is replaced only
        // after the updates have been dispatched.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(items, newItems))
        diffResult.dispatchUpdatesTo(this)
        items.apply {
            clear()
            addAll(newItems)
        }

    }

    /**
     * Clearing selectedRow triggers update(), which refills allRelatedRows when an asset is set
     * but leaves out the tab strip.
     */
    fun clearSelection() {
        allRelatedRows.clear()
        selectedRow = null
    }

    /**
     * Stored without triggering update(); it is used by the next build of the title and episode
     * items.
     */
    fun setCurrentChannel(currentChannel: ShortChannel?) {
        this.currentChannel = currentChannel
    }

    fun setXPosition(position: Int) {
        this.xPosition = position
    }

    enum class DetailsItemType {
        DETAILS_TITLE,
        DETAILS_RELATED_CONTENT
    }

    /**
     * Shows a whole DetailsAssetRow as one grid item, passing any payloads through to the row
     * view.
     */
    class RowViewHolder(private val rowView: SeriesRowView) : BaseViewHolder<DiffItem<DetailsAssetRow>, DetailsCallback>(rowView) {

        companion object {
            private const val viewType = 3
            private const val landscapeViewType = 103

            @JvmStatic
            fun viewTypeFor(isTabletLandscape: Boolean) = if (isTabletLandscape) landscapeViewType else viewType
        }

        override fun bind(itemData: DiffItem<DetailsAssetRow>, callback: DetailsCallback, payloads: List<Bundle>?) {
            rowView.bind(itemData.data, callback, payloads?.toMutableList())
        }
    }

    class TitleViewHolder(itemView: View) : BaseViewHolder<DiffItem<DetailsItem>, DetailsCallback>(itemView) {

        companion object {}

        /**
         * Ignores callback and payloads, because the title view got its callback when it was
         * constructed in onCreateViewHolder.
         */
        override fun bind(itemData: DiffItem<DetailsItem>, callback: DetailsCallback, payloads: List<Bundle>?) {
            (itemView as DetailsTitleView).setData(itemData.data)
        }
    }

    class EmptyViewHolder(itemView: View) : BaseViewHolder<DiffItem<String>, DetailsCallback>(itemView) {

        companion object {
            /**
             * Builds a full-width blank view whose height comes from the details spacer dimension,
             * truncated to whole pixels.
             */
            fun createView(context: Context): EmptyViewHolder {
                val height = context.resources.getDimension(R.dimen.details_spacer_height)
                return EmptyViewHolder(View(context).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height.toInt())
                })
            }
        }

        override fun bind(itemData: DiffItem<String>, callback: DetailsCallback, payloads: List<Bundle>?) {
            // Blank spacer, nothing to bind
        }
    }

    /**
     * The single listener handed to every holder; it extends the row, season selector and floating
     * row callbacks so that one object can serve every item type. onRowSelected serves season and
     * single tabs, while related tabs call loadNextRelated.
     */
    interface DetailsCallback :
        SeriesRowView.RowCallback,
        SeasonSelectorViewHolder.SeasonClickListener,
        FloatingRelatedRow.RowCallback {

        fun setDetailsVisible(visible: Boolean)
        fun onAssetClicked(shortAsset: ShortAsset)
        fun onAssetPlay(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String?)
        fun onAssetInfo(shortAsset: ShortAsset)
        fun onRowSelected(detailsAssetRow: DetailsAssetRow)
        fun onVodClicked(shortVod: ShortAsset)
        fun onDownloadStateClicked(
            state: DownloadState,
            shortAsset: ShortAsset,
            clickableCallback: (force: Boolean) -> Unit
        )

        fun onTitleChanged(title: String)

        fun onRecordClicked(shortAsset: ShortAsset)

        fun onDetailsItemClicked(detailsItem: DetailsItem)

        fun onSeriesClicked(shortAsset: ShortAsset)

        fun onCloseClicked()

        fun onAssetDetails(shortAsset: ShortAsset)

        fun onRefresh()

        fun onRecordPvr(shortRecordPvr: ShortPvr)

        fun onRemoveSeriesClicked(shortAsset: ShortAsset)

        fun onRentClicked(rentModel: RentModel)

        fun onActionsClicked(actions: List<DetailsActionView.ActionType>, asset: ShortAsset)

        fun onBookmarkClicked(shortAsset: ShortAsset, isBookmarked: Boolean)

        fun onReminderClicked(shortAsset: ShortAsset)
    }

    companion object {
        /**
         * Limits buildModalCastData to three credit groups, since it keeps the indexes below this
         * value.
         */
        private const val MAX_CREDITS_INDEX = 3
    }
}
