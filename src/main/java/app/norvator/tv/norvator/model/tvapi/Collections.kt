package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import java.io.Serializable

/**
 * A row of a collection, library or search page: what it is called ([label], translated), the
 * query that lists its assets and how they are laid out. [age] is the row's minimum age.
 */
data class CollectionRow(
    val key: String? = null,
    val title: String? = null,
    val owner: String? = null,
    val label: String = "",
    val query: String = "",
    val queryParams: QueryParams? = null,
    val imageType: AdapterImageType? = null,
    val collection: LibraryCollection? = null,
    val subrows: List<CollectionRow>? = null,
    val labelParams: List<String>? = null,
    val age: Int = 0,
    val assets: List<ShortAsset>? = null,
) : Serializable {
    /** The row's title as shown: its translated label, else its title. */
    val rowTitle: String?
        get() = label.takeIf { it.isNotBlank() } ?: title
}

/** How the assets of a row are asked for: sorted and grouped by the server's keys. */
data class QueryParams(
    val name: String? = null,
    val group: String? = null,
    val sort: String? = null,
) : Serializable

/** One sort order a library offers, with its translation key. */
data class Sorting(val label: String?, val value: String?) : Serializable

/** One grouping a library offers, with its translation key. */
data class Grouping(val label: String?, val value: String) : Serializable

/** A library (recordings, on demand …): its name, how it lays out its tiles and its filters. */
data class LibraryCollection(
    val name: String,
    val imageType: AdapterImageType = AdapterImageType.PORTRAIT,
    val params: QueryParams? = null,
    val sorting: List<Sorting>? = null,
    val grouping: List<Grouping>? = null,
) : Serializable

/** The rows of a library; the first row decides the tile layout when none is given. */
data class LibraryCollectionRows(
    val collections: List<CollectionRow>,
    val imageType: AdapterImageType = collections.getOrNull(0)?.imageType ?: AdapterImageType.PORTRAIT,
)

/**
 * One page of assets. [nextAsset] is where the next page starts (null: this is the last page);
 * [playlist] names the playlist the assets play in.
 */
data class NextAssetsModel(
    val assets: List<ShortAsset>,
    val nextAsset: String? = null,
    val seriesGrouped: Boolean = false,
    val playlist: String = "",
    val deletableType: DeletableType? = null,
) {
    /** The first asset as the one to play next, or null when the page is empty. */
    fun toBingeWatchInfo(): BingeWatchInfo? =
        assets.firstOrNull()?.let { BingeWatchInfo(asset = it, playlist = playlist.takeIf { p -> p.isNotBlank() }, suggestion = this) }
}

/** How a list lays out its tiles. */
enum class AdapterType {
    HORIZONTAL,
    LINEAR,
    GRID,
}

/** What a click on a tile of a row does. */
enum class ClickAction {
    @com.google.gson.annotations.SerializedName("details") DETAILS,
    @com.google.gson.annotations.SerializedName("play") PLAY,
}
