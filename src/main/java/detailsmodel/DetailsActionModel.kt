package detailsmodel

import app.di3.Translator
import app.norvator.tv.norvator.ds.isFuture
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView.ActionType
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The actions a details item offers (watch or rent, trailer, my list, reminder, record, download),
 * with translated titles; each click goes to the details callback. The title row and the episode
 * rows share one instance.
 */
class DetailsActionModel(private val translator: Translator) {

    /**
     * The asset acted on is the item's episode when it has one, else its own asset. Record shows
     * only for assets that are not on demand, download only when the item asks for it.
     */
    fun actionsFor(item: DetailsItem, callback: DetailsAdapter.DetailsCallback): List<ActionType> {
        val asset = item.episode ?: item.shortAsset
        val actions = arrayListOf<ActionType>()
        // The main button as the watch button resolver set it up: watching, or renting when the
        // asset is not yet paid for. Without a model it is a plain watch button.
        val button = item.buttonModel
        if (button == null || button.isVisible) {
            val label = button?.label ?: translator.translate("sg.ui.action.watch")
            actions.add(ActionType.FontIcon(label, button?.icon ?: ICON_WATCH) {
                // The rent model is the page asset's: it rents only that asset, and only while the user may not play it.
                val rentModel = item.rentModel?.takeIf { !it.isEntitled && it.assetId == asset.id }
                if (button?.isWatch == false && rentModel != null) callback.onRentClicked(rentModel)
                else callback.onAssetPlay(asset, true, null)
            })
        }
        if (asset is ShortTrailer || (asset as? ShortVod)?.trailer == true) {
            actions.add(ActionType.FontIcon(translator.translate("sg.ui.action.trailer"), ICON_TRAILER) { callback.onVodClicked(asset) })
        }
        // My list: the label tells whether the item's own asset (a series rather than its episode) is on it
        if (asset !is ShortEpg) {
            val key = if (item.isBookmarked) "sg.ui.action.bookmark.remove" else "sg.ui.action.bookmark"
            actions.add(ActionType.FontIcon(translator.translate(key), ICON_BOOKMARK, tipId = "bookmark") {
                callback.onBookmarkClicked(item.shortAsset, item.isBookmarked)
            })
        }
        // Reminders are for programmes that have not started yet
        if (asset is ShortEpg && asset.isFuture()) {
            val key = if (item.isScheduled) "sg.ui.action.reminder.remove" else "sg.ui.action.reminder"
            actions.add(ActionType.FontIcon(translator.translate(key), ICON_REMINDER, tipId = "reminder") { callback.onReminderClicked(asset) })
        }
        // On-demand assets are not recorded; the icon is lit while the asset has a recording
        item.recordLabel?.takeIf { asset !is VodAsset }?.let { label ->
            val color = RECORDING_COLOR.takeIf { item.isRecording || item.isRecorded }
            actions.add(ActionType.FontIcon(label, ICON_RECORD, color) {
                if (asset is ShortPvr) callback.onRecordPvr(asset) else callback.onRecordClicked(asset)
            })
        }
        // A scheduled series can be stopped with or without the recordings already made
        item.removeFromSeries?.takeIf { item.isActionInRecording }?.let { label ->
            actions.add(ActionType.FontIcon(label, ICON_RECORD) { callback.onRemoveSeriesClicked(asset) })
        }
        if (item.shouldShowDownloadActionView) {
            val state = item.isDownloaded
            val label = item.downloadActionLabel ?: translator.translate("sg.ui.action.download")
            val onClick = { callback.onDownloadStateClicked(state ?: DownloadState.UNKNOWN, asset) { } }
            actions.add(
                if (state == DownloadState.DOWNLOADING) ActionType.Downloading(label, state.icon, (item.progress ?: 0).toFloat(), onClick)
                else ActionType.FontIcon(label, state?.icon ?: ICON_DOWNLOAD, state?.color, action = onClick)
            )
        }
        return actions
    }

    private companion object {
        // Glyphs of the icon font (as the watch button, the recording marks and the download
        // states use them)
        const val ICON_WATCH = "e94d"
        const val ICON_RECORD = "e914"
        const val ICON_DOWNLOAD = "e9b3"
        const val ICON_TRAILER = "e913"
        const val ICON_BOOKMARK = "e96b"
        const val ICON_REMINDER = "e96f"
        const val RECORDING_COLOR = 0xFFE53935.toInt()
    }
}
