/*
 * Fetches collection rows for a series through the TV API service and keeps them per series id, so
 * repeat calls for the same id skip the request.
 */
package app.seasonlabel

import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.data
import app.stopmarker.TvApiService
import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.ConcurrentHashMap

class SeriesCollectionsLoader(
    private val transaction: TvApiService,
    private val episodeCollection: String,
) {
    // Per-series cache; only successfully loaded rows are stored.
    private val collections = ConcurrentHashMap<String, List<CollectionRow>>()
    suspend fun loadSeriesCollections(
        seriesId: String,
        dispatcher: CoroutineDispatcher
    ): List<CollectionRow>? {
        collections[seriesId]?.let { return it }
        // When the response carries null data, the method returns null and caches nothing, so the
        // next call for that series requests again.
        return transaction.detailsCollectionRows(episodeCollection, seriesId, dispatcher)
            .data
            ?.also { collections[seriesId] = it }
    }
}
