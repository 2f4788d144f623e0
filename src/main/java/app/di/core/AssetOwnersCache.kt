package app.di.core

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.getData
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.di.module.AppPreferences
import app.stopmarker.TvApiService

/**
 * Cache for TV API asset owners.
 *
 * @property tvapiTransaction TV API service.
 * @property sharedPrefs Shared preferences.
 */
class AssetOwnersCache(
    private val tvapiTransaction: TvApiService,
    private val sharedPrefs: AppPreferences
) {
    private var pendingGetOwners: MutableList<Mutex> = mutableListOf()
    private var owners: Expirable<List<AssetOwner>> = Expirable()
    private val mutex = Mutex()
    private var isOwnersRequestPending = false

    suspend fun fetchOwners(): List<AssetOwner>? {
        var ownersEnqueued = false
        // Decided under the mutex: wait behind a running request, return the cached list, or
        // become the single caller that fetches.
        val waitUntilOwnersAreReceived: Mutex? = mutex.withLock {
            when {
                isOwnersRequestPending -> {// If for some reason we have two consecutive calls happening, then the second call needs to wait for the first one to finish (So that later we can return stored result)
                    ownersEnqueued = true
                    // Created already locked, so the withLock below suspends until the fetching
                    // caller unlocks it.
                    val lock = Mutex(locked = true)
                    pendingGetOwners.add(lock)
                    lock
                }
                owners.value != null -> {
                    return owners.value
                }
                else -> {
                    isOwnersRequestPending = true
                    return@withLock null
                }
            }
        }
        if (ownersEnqueued) {
            waitUntilOwnersAreReceived?.withLock {
                return@fetchOwners owners.value
            }
        } else {
            try {
                // A null result leaves the previous value and its expiry untouched.
                getData(tvapiTransaction.assetOwners())?.let { owners = it.expireIn(sharedPrefs.cacheTimeout(true)) }
            } finally {
                mutex.withLock {
                    // The pending flag is cleared on failure too, so a later call can start a new
                    // request. Waiters are released whether or not a value is stored; the list is
                    // copied and cleared first so each lock is unlocked exactly once.
                    isOwnersRequestPending = false
                    pendingGetOwners.toList().also { pendingGetOwners.clear() }.forEach { it.unlock() }
                }
            }
        }
        return owners.value
    }
}
