/*
 * Builds a display label for a series: either the title of the episode the viewer stopped at, or a
 * summary of its seasons. getSeriesLabel runs on the IO dispatcher and looks up the series'
 * episode stop marker and that episode's own marker. It fetches the asset only when resume is
 * requested and both markers exist; otherwise it builds a season label from the series'
 * collections. Three fixed pools of 128 threads each carry the asset, detailed-asset and
 * collection calls.
 */
package app.seasonlabel

import app.core.MarkersController
import app.norvator.tv.norvator.ds.titleOrEmpty
import app.di3.Translator
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.stopmarker.TvApiService
import app.ui.extensions.summaryLabels
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class SeasonLabelProvider(
  private val markersController: MarkersController,
  private val episodesCollectionManager: SeriesCollectionsLoader,
  private val tvApiTransaction: TvApiService,
  private val translator: Translator,
) {
  private val dispatcherAsset = Executors.newFixedThreadPool(128).asCoroutineDispatcher()
  private val dispatcherEpisodeNext = Executors.newFixedThreadPool(128).asCoroutineDispatcher()
  private val dispatcherCollection = Executors.newFixedThreadPool(128).asCoroutineDispatcher()

  private suspend fun buildAssetLabel(series: ShortSeriesVod, assetId: String, episodeMarker: ShortStopMarker): String {
    // An unfinished marker loads the plain asset, and a finished one loads the asset with details
    // on a separate pool.
    val asset = if (!episodeMarker.finished) {
      tvApiTransaction.singleAsset(assetId, dispatcherAsset).data
    } else {
      tvApiTransaction.singleAssetWithDetails(assetId, dispatcherEpisodeNext).data
    }
    // The label is titleOrEmpty() and the asset title joined by a space; a null asset falls back
    // to the season label.
    return asset?.run { "${titleOrEmpty()} $title" } ?: buildSeasonLabel(series)
  }

  private suspend fun buildSeasonLabel(series: ShortSeriesVod): String {
    val collections = episodesCollectionManager.loadSeriesCollections(series.id, dispatcherCollection)
    // Null collections count as zero and get the summary labels.
    val collectionsSize = collections?.size ?: 0
    return when {
      collectionsSize == 0 -> summaryLabels(series, translator)
      collectionsSize == 1 -> translator.translate(
        "sg.ui.season.subst",
        *arrayOf(collections?.get(0)?.title?.takeIf { it.isNotBlank() } ?: collectionsSize)
      )
      collections != null -> {
        // Titles that are not integers are dropped, so titles "1","2","3" give a 1..3 range
        // because 3 − 1 equals 3 − 1 entries, while "1","3" give "2" plus the seasons text.
        val seasonsNumbers = collections.mapNotNull { it.title?.toIntOrNull() }
        // A run of consecutive season numbers is shown as a first..last range
        if (seasonsNumbers.size >= 2 && seasonsNumbers.last() - seasonsNumbers.first() == seasonsNumbers.size - 1) {
          translator.translate(
            "sg.ui.seasons.subst",
            *arrayOf(seasonsNumbers.first(), seasonsNumbers.last())
          )
        } else {
          "$collectionsSize ${translator.translate("sg.ui.seasons")}"
        }
      }
      else -> "$collectionsSize ${translator.translate("sg.ui.seasons")}"
    }
  }

  suspend fun getSeriesLabel(series: ShortSeriesVod, withResume: Boolean) =
      withContext(Dispatchers.IO) {
        val episodeMarker = markersController.stopMarkerEpisode(series.id)
        // The stop marker is looked up by the episode's asset id, which must not be null.
        val marker = episodeMarker?.let { markersController.stopMarker(it.assetId!!) }
        if (episodeMarker != null && marker != null && withResume)
          buildAssetLabel(series, episodeMarker.assetId!!, marker)
        else
          buildSeasonLabel(series)
      }
}
