/*
 * Keeps the list of favourite asset ids from TvApiService in a time-limited cache and publishes it
 * through a state flow. loadFavourites returns the cached list while it has a value and otherwise
 * runs the CachedFetcher, whose publish step refills both the cache and the flow. setFavourite
 * sends an insert or delete update. On success it either reloads the list or patches the cached
 * list in place. Registering clear with the cache registry lets other code force the next load to
 * fetch again.
 */
package favourites

import app.stopmarker.TvApiService
import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data
import cache.CacheRegistry
import app.di.core.CachedFetcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.di.module.AppPreferences
import app.ui.navbar.ApiCallWrapper

class FavouritesRepository(
    private val transaction: TvApiService,
    private val sharedPrefs: AppPreferences,
    cacheCleaner: CacheRegistry,
) {
    init {
        // clear only expires the cache, so the flow keeps showing the last list until a new load
        // publishes.
        cacheCleaner.register(CacheType.Favourites, ::clear)
    }

    /**
     * Stays null until the first successful fetch, so collectors can tell "not loaded" apart from
     * an empty list.
     */
    private val _favourites = MutableStateFlow<List<String>?>(null)
    private var cache = Expirable<List<String>>()

    val favourites: Flow<List<String>?> = _favourites.asStateFlow()

    private val favouritesGetter = CachedFetcher(
        fetch = {
            transaction.fetchAssetIds()
        },
        publish = { result ->
            result.data?.let {
                // The expiry length is read from preferences on every publish, and a result
                // without data leaves both the cache and the flow unchanged.
                cache = it.expireIn(sharedPrefs.cacheTimeout())
                _favourites.value = it
            }
        },
    )

    fun clear() {
        cache.expireNow()
    }

    suspend fun loadFavourites(): Result<List<String>> {
        // When the cache holds a value it is wrapped as a success without a network call.
        return cache.value?.let { ApiCallWrapper.success(it) } ?: favouritesGetter.get()
    }

    suspend fun setFavourite(isFavourite: Boolean, id: String): Result<Any?> =
        transaction.updateFavourite(
            FavouriteUpdate(
                          insert = if (isFavourite) listOf(id) else null,
                          delete = if (isFavourite) null else listOf(id),
                      )
        ).also { result ->
            if (result.data != null) {
                // With an expired cache there is nothing current to patch, so the whole list is
                // fetched again and published.
                if (cache.hasExpired) {
                    loadFavourites()
                } else {
                    // Apply the change locally instead of reloading the whole list
                    cache = cache.mutate { list ->
                        if (isFavourite) {
                            // The plus operator appends even when the id is already present, and
                            // the minus operator removes only its first occurrence.
                            list + id
                        } else {
                            list - id
                        }
                    }
                    _favourites.value = cache.value
                }
            }
        }

    companion object
}
