package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/** One role of an asset's cast: the role's key and the names in it; [isClickable] opens a search by name. */
class CreditData(entry: Map.Entry<String, List<AssetCredit>>, val assetId: String, val isClickable: Boolean) : java.io.Serializable {
    val label: String = entry.key
    val items: List<String> = entry.value.map { it.name }
}

/** The cast of an asset, shown in a sheet; [onDemandComponentID] is where a name search opens. */
data class ModalCastData(
    val title: String,
    val credits: List<CreditData>,
    val onDemandComponentID: String,
) : java.io.Serializable

/** A row of a details screen: a season of episodes, or related assets (in a row or a grid). */
data class DetailsAssetRow(
    val type: Type,
    val collectionRow: CollectionRow,
    val nextAssetsModel: NextAssetsModel,
    val title: String = collectionRow.rowTitle.orEmpty(),
    val imageType: AdapterImageType? = collectionRow.imageType,
    val seasonNumber: Int? = null,
    val withShortDescription: Boolean = false,
) {
    /** Identifies the row among the related rows: the query that lists its assets. */
    val key: String get() = collectionRow.query

    enum class Type {
        SEASON,
        SINGLE,
        SINGLE_GRID,
    }
}

/** What a details row shows about one asset: its state for the user and the labels of its actions. */
data class DetailsItem(
    val shortAsset: ShortAsset,
    val shouldShowTvodInfoMessage: Boolean = false,
    val isScheduled: Boolean = false,
    val isRecorded: Boolean = false,
    val isRecording: Boolean = false,
    val isActionInRecording: Boolean = false,
    val isBookmarked: Boolean = false,
    val rentModel: RentModel? = null,
    val buttonModel: ButtonModel? = null,
    val stopMarker: ShortStopMarker? = null,
    val episode: ShortAsset? = null,
    val seasonNumbers: List<Int> = emptyList(),
    val recordLabel: String? = null,
    val removeFromSeries: String? = null,
    val recordedEpisode: Boolean = false,
    val posterUrl: String? = null,
    val isDownloaded: DownloadState? = null,
    val progress: Int? = null,
    val shouldShowDownloadActionView: Boolean = false,
    val currentChannel: ShortChannel? = null,
    val downloadActionLabel: String? = null,
    val modalCastData: ModalCastData? = null,
    val withShortDescription: Boolean = false,
) : java.io.Serializable
