/*
 * Keeps the bookmark list fetched from the TV API in memory and answers check, add and remove
 * calls against it. Each add or remove clears the cached list whether or not the server call
 * succeeded, so the next getBookmarks fetches again, and a callback registered with the cache
 * registry clears it too.
 */
package app.bookmark

import app.di.module.AppPreferences
import app.di3.Translator
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.stopmarker.TvApiService
import cache.CacheRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The user's bookmarks ("my list"): kept until [invalidate]; adding and removing answer with a
 * translated notice, and a removal tells the lists showing bookmarks.
 */
class BookmarkManager(
    private val sharedPrefs: AppPreferences,
    private val transaction: TvApiService,
    private val translator: Translator,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    private val scope: CoroutineScope,
    private val messageQueue: MessageQueueClient,
    cacheCleaner: CacheRegistry
) {

    /**
     * Null means not loaded yet or cleared; a loaded empty list is non-null and stays cached.
     */
    private var cache: List<ShortBookmark>? = null

    init {
        // Registered under CacheType.All, so a clean of that type through the registry drops the
        // cached list.
        cacheCleaner.register(CacheType.All) { invalidate() }
    }

    fun invalidate() {
        cache = null
    }

    /**
     * Returns the cache when set; otherwise it fetches and stores a non-null answer. When getData
     * yields null, an empty list is returned without caching, so the next call fetches again.
     */
    suspend fun getBookmarks(): List<ShortBookmark> =
        cache ?: transaction.bookmarks().getData()?.also { cache = it } ?: emptyList()

    /**
     * Matches by asset id only, and may trigger a fetch through getBookmarks.
     */
    suspend fun checkBookmark(asset: ShortAsset, pageId: String): BookmarkResponse =
        if (getBookmarks().any { it.assetId == asset.id }) {
            BookmarkResponse(BookmarkAction.IS_ALREADY_ADDED)
        } else {
            BookmarkResponse(BookmarkAction.IS_NOT_ADDED_YET)
        }

    suspend fun loadBookmark(asset: ShortAsset, pageId: String): BookmarkResponse = checkBookmark(asset, pageId)

    suspend fun addBookmark(asset: ShortAsset, pageId: String): BookmarkResponse {
        val result = transaction.addBookmarks(listOf(asset.id))
        // Cleared before the result is checked, so even a failed add forces a fresh fetch next
        // time.
        invalidate()
        return if (result is SuccessResult) {
            BookmarkResponse(BookmarkAction.ADDED, translator.translate("sg.ui.notification.bookmark.added"))
        } else {
            BookmarkResponse(BookmarkAction.ERROR, translator.translate("sg.ui.error.something.wrong"))
        }
    }

    suspend fun removeBookmark(assetId: String, pageId: String): BookmarkResponse {
        val result = transaction.deleteBookmarks(listOf(assetId))
        invalidate()
        return if (result is SuccessResult) {
            // Emitted only on success, before the response is built; emit may suspend until the
            // shared flow takes the value.
            deletableEvent.emit(DeletableType.BOOKMARK)
            BookmarkResponse(BookmarkAction.REMOVED, translator.translate("sg.ui.notification.bookmark.removed"))
        } else {
            BookmarkResponse(BookmarkAction.ERROR, translator.translate("sg.ui.error.something.wrong"))
        }
    }

    /** Adds the asset, or removes it when it is bookmarked already (the player's button). */
    suspend fun saveBookmark(asset: ShortAsset, pageId: String): BookmarkResponse =
        when (checkBookmark(asset, pageId).bookmarkAction) {
            // Example: asset A already in the list goes to removeBookmark(A.id) and gives REMOVED
            // or ERROR; an asset not in the list goes to addBookmark.
            BookmarkAction.IS_ALREADY_ADDED -> removeBookmark(asset.id, pageId)
            else -> addBookmark(asset, pageId)
        }
}
