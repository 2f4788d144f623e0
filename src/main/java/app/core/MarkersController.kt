package app.core

import app.di.module.AppPreferences
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import app.stopmarker.StopMarkerRepository
import cache.CacheRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.WebRequest

/**
 * The user's stop markers (resume points), kept until a write, a cache clear or a message-queue
 * notice drops them.
 */
class MarkersController(
    private val tvapiStopMarkerTransaction: StopMarkerRepository,
    private val messageQueue: MessageQueueClient,
    private val scope: CoroutineScope,
    private val sharedPrefs: AppPreferences,
    cacheCleaner: CacheRegistry
) {

    /** The TV API the markers come from (its EPG too, for a marker's programme). */
    val tvApi: WebRequest get() = tvapiStopMarkerTransaction.webRequest

    @Volatile
    private var cache: UserStopMarkers? = null
    private var generation = 0
    private val mutex = Mutex()

    init {
        cacheCleaner.register(CacheType.All) { clearCache() }
        // My list is kept with the markers: the lists showing them (the Home page) load again
        messageQueue.observeNotifications(NotifySource.STOP_MARKERS)
            .onEach { clearCache(); tvapiStopMarkerTransaction.markersChanged() }
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }

    fun clearCache() {
        synchronized(this) {
            generation++
            cache = null
        }
    }

    suspend fun getStopMarkers(): UserStopMarkers? = mutex.withLock {
        val gen = synchronized(this) { generation }
        cache ?: tvapiStopMarkerTransaction.userStopMarkers().getData()?.also {
            synchronized(this) { if (generation == gen) cache = it }
        }
    }

    /** The marker of [assetId] among the user's markers. */
    suspend fun stopMarker(assetId: String): ShortStopMarker? = getStopMarkers()?.markers?.get(assetId)

    /** The marker of the episode of series [seriesId] watched last (the server lists markers oldest first). */
    suspend fun stopMarkerEpisode(seriesId: String): ShortStopMarker? =
        getStopMarkers()?.stopMarkers?.lastOrNull { it.seriesId == seriesId && it.assetId != null }

    /** Sets the marker at once; the marker saved, or null. */
    suspend fun setStopMarker(assetId: String, marker: ShortStopMarker): ShortStopMarker? =
        tvapiStopMarkerTransaction.setStopMarker(assetId, marker).getData().also { clearCache() }

    /** The final marker of a playback. */
    suspend fun postStopMarker(assetId: String, marker: ShortStopMarker): ShortStopMarker? = setStopMarker(assetId, marker)

    /** A marker saved while playing, through the update the feature level picks. */
    suspend fun saveStopMarker(assetId: String, marker: ShortStopMarker): ShortStopMarker? =
        tvapiStopMarkerTransaction.updateStopMarker(assetId, marker).getData().also { clearCache() }

    suspend fun deleteMarkers(assets: List<ShortAsset>) {
        tvapiStopMarkerTransaction.deleteStopMarkers(assets)
        clearCache()
    }
}
