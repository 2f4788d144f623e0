package app.core

import app.di.module.AppPreferences
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.getData
import app.stopmarker.TvApiService
import cache.CacheRegistry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The channels of the user's bouquet in their order, kept until a cache clear or an entitlements
 * change; the player zaps along that order.
 */
class BouquetController(
    private val tvapiTransaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    entitlementsController: EntitlementsRepository,
    private val scope: CoroutineScope,
    private val sharedPrefs: AppPreferences,
    private val dispatcher: CoroutineDispatcher,
    cacheCleaner: CacheRegistry
) {

    private var cache: List<BouquetChannelModel>? = null
    private val mutex = Mutex()

    init {
        cacheCleaner.register(CacheType.All) { cache = null }
        entitlementsController.addListener { cache = null }
    }

    /** The bouquet, fetched when none is kept; empty when the fetch fails. */
    suspend fun loadBouquetChannels(): List<BouquetChannelModel> = withContext(dispatcher) {
        mutex.withLock {
            cache ?: tvapiTransaction.fetchBouquetChannels().getData()?.also { cache = it } ?: emptyList()
        }
    }

    /** The channel of [channelId] in the bouquet as last loaded, without loading it. */
    fun loadedChannel(channelId: String): ShortChannel? = cache?.firstOrNull { it.channelAsset.id == channelId }?.channelAsset

    private suspend fun channels(): List<ShortChannel> = loadBouquetChannels().map { it.channelAsset }

    /** The channel of that name (case ignored), or null. */
    suspend fun findChannel(channelName: String): ShortChannel? =
        channels().firstOrNull { it.title.equals(channelName, ignoreCase = true) }

    /** The channel before [channelId], the last one before the first; null when it is unknown. */
    suspend fun getLeftChannel(channelId: String?): ShortChannel? = adjacent(channelId, -1)

    /** The channel after [channelId], the first one after the last; null when it is unknown. */
    suspend fun getRightChannel(channelId: String?): ShortChannel? = adjacent(channelId, 1)

    private suspend fun adjacent(channelId: String?, step: Int): ShortChannel? {
        val channels = channels()
        val index = channels.indexOfFirst { it.id == channelId }
        if (index < 0) return null
        return channels[(index + step + channels.size) % channels.size]
    }
}
