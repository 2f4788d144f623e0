/*
 * Supplies the shorts feed with pages of shorts for a query, the stream URL of one short, and the
 * pool players and streaming sessions the shorts play in. Paging 3 drives ShortsPagingSource.load
 * with a string key, null for the first page, and follows each page's next key until it is null.
 * The player methods only forward to the pool.
 */
package tv.norvator.shorts

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.di.android.PlayerPool
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.stopmarker.TvApiService
import kotlinx.coroutines.flow.Flow
import shorts.player.PlayerItem
import shorts.player.StreamingSessionItem

/** The shorts of a query, page by page, their media URLs, and the pool of players they play in. */
class ShortsRepository(
    private val transaction: TvApiService,
    private val mediaParametersFactory: MediaParametersFactory,
    private val player: PlayerPool
) {
    /**
     * Each call builds a new Pager. With placeholders off, the list holds only loaded shorts.
     * Under PagingConfig's defaults the first load asks for 30 (three pages) and later loads ask
     * for 10.
     */
    fun shorts(query: String): Flow<PagingData<ShortAsset>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false)) { ShortsPagingSource(query) }.flow

    /** The stream of [asset]; null when the server gives none. */
    suspend fun mediaUrl(asset: ShortAsset): AssetMediaUrl? {
        // Taken before the request, so it marks when the request was sent. The same time fills
        // both time arguments below.
        val requestTime = System.currentTimeMillis()
        // A response without data gives null instead of an error, and the feed then leaves that
        // short unloaded.
        val mediaUrl = transaction.mediaUrl(asset.id, mediaParametersFactory.getMediaParametersRequest()).getData() ?: return null
        return AssetMediaUrl(mediaUrl, asset, false, null, false, requestTime, null, requestTime)
    }

    fun playerAt(position: Int): PlayerItem = player.getPlayerAt(position)

    fun createSession(item: PlayerItem, mediaUrl: AssetMediaUrl): StreamingSessionItem? = player.createSessionItem(item, mediaUrl)

    fun setMuted(muteOn: Boolean) = player.setMuted(muteOn)

    fun pauseAll() = player.pauseAll()

    fun release() = player.releasePlayers()

    private inner class ShortsPagingSource(private val query: String) : PagingSource<String, ShortAsset>() {
        // With no refresh key, a refresh starts again from the first page.
        override fun getRefreshKey(state: PagingState<String, ShortAsset>): String? = null

        override suspend fun load(params: LoadParams<String>): LoadResult<String, ShortAsset> {
            // params.key is null on the first load. Later it is the previous page's nextAsset, and
            // loadSize is how many shorts to ask for.
            val page = transaction.collectionAssets(query, from = params.key, limit = params.loadSize).getData()
                ?: return LoadResult.Error(IllegalStateException("No shorts for $query"))
            // The previous key is null, so the feed only grows forward. A null nextAsset ends it.
            return LoadResult.Page(page.assets, null, page.nextAsset)
        }
    }

    companion object {
        /**
         * Shorts per page after the first load.
         */
        private const val PAGE_SIZE = 10
    }
}
