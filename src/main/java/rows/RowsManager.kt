package rows

import app.norvator.tv.norvator.ds.seasonNumber
import app.norvator.tv.norvator.ds.seriesAssetId
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.data
import app.stopmarker.TvApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The rows of one part of a details page: with [bySeason] the episodes of the asset's series, one
 * row per season; without it the rows related to the asset itself. Each row holds the first page
 * of its assets; further pages are appended on request.
 */
class RowsManager(
    private val tvApiService: TvApiService,
    private val bySeason: Boolean,
) {

    private val rows = MutableStateFlow<List<DetailsAssetRow>>(emptyList())

    /** The last fetch (collection, id, VOD flag), repeated by [reload]. */
    private var lastRequest: Triple<String, String, Boolean>? = null

    fun getRows(): StateFlow<List<DetailsAssetRow>> = rows

    /**
     * Fetches the rows of [collection] for [assetId] and the first page of each row, shows them and
     * returns them; null when the collection can't be fetched (the rows shown stay). Rows whose
     * assets can't be fetched are left out.
     */
    suspend fun fetchRows(
        collection: String,
        assetId: String,
        isVod: Boolean,
        isRelated: Boolean,
        bySeason: Boolean,
    ): List<DetailsAssetRow>? {
        lastRequest = Triple(collection, assetId, isVod)
        val collectionRows = tvApiService.detailsCollectionRows(collection, assetId).data ?: return null
        val fetched = collectionRows.mapNotNull { row ->
            val page = tvApiService.collectionAssets(row).data ?: return@mapNotNull null
            val seasonNumber = if (bySeason) page.assets.firstOrNull()?.seasonNumber() else null
            val type = when {
                isRelated -> DetailsAssetRow.Type.SINGLE
                seasonNumber != null -> DetailsAssetRow.Type.SEASON
                // Episodes of a VOD series without seasons are laid out as a grid.
                isVod -> DetailsAssetRow.Type.SINGLE_GRID
                else -> DetailsAssetRow.Type.SINGLE
            }
            DetailsAssetRow(type, row, page, seasonNumber = seasonNumber, withShortDescription = bySeason)
        }
        rows.value = fetched
        return fetched
    }

    /**
     * Loads the rows of [collection] for [asset]: for episodes by its series id (an asset outside a
     * series has none, and the rows are emptied), otherwise by its own id. A failed fetch keeps the
     * rows shown.
     */
    suspend fun loadRows(asset: ShortAsset, collection: String) {
        val id = if (bySeason) asset.seriesAssetId() else asset.id
        if (id == null) {
            reset()
            return
        }
        fetchRows(collection, id, asset is VodAsset, !bySeason, bySeason)
    }

    /** Fetches the last loaded rows again. */
    suspend fun reload() {
        lastRequest?.let { (collection, id, isVod) -> fetchRows(collection, id, isVod, !bySeason, bySeason) }
    }

    /**
     * Fetches the page after the last one of [row]; [append] adds it to the assets already shown,
     * otherwise it replaces them. True when a page was loaded. [doAfterLoad] runs in every case.
     */
    suspend fun loadNextPage(row: DetailsAssetRow, append: Boolean, doAfterLoad: () -> Unit = {}): Boolean {
        try {
            val from = row.nextAssetsModel.nextAsset ?: return false
            val page = tvApiService.collectionAssets(row.collectionRow, from).data ?: return false
            val assets = if (append) row.nextAssetsModel.assets + page.assets else page.assets
            val loaded = row.copy(nextAssetsModel = page.copy(assets = assets))
            rows.value = rows.value.map { if (it.collectionRow == row.collectionRow) loaded else it }
            return true
        } finally {
            doAfterLoad()
        }
    }

    /** Puts [asset] in place of the asset with its id, in every row. */
    fun updateAsset(asset: ShortAsset) {
        rows.value = rows.value.map { row ->
            row.copy(nextAssetsModel = row.nextAssetsModel.copy(
                assets = row.nextAssetsModel.assets.map { if (it.id == asset.id) asset else it }
            ))
        }
    }

    /** Takes the asset with the id of [asset] out of every row. */
    fun removeAsset(asset: ShortAsset) {
        rows.value = rows.value.map { row ->
            row.copy(nextAssetsModel = row.nextAssetsModel.copy(
                assets = row.nextAssetsModel.assets.filter { it.id != asset.id }
            ))
        }
    }

    /** Empties the rows; a [reload] fetches the last loaded ones again. */
    fun clear() {
        rows.value = emptyList()
    }

    /** Empties the rows and forgets the last load, so only [loadRows] fills them again. */
    fun reset() {
        lastRequest = null
        clear()
    }
}
