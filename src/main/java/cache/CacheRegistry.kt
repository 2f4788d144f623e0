package cache

import app.norvator.tv.norvator.model.cache.CacheType

/**
 * A class for storing cacheHolders. Clear of these cacheHolders may be triggered by [CacheType].
 */
class CacheRegistry {
    private val cacheHolders = mutableListOf<Pair<CacheType, () -> Unit>>()

    /**
     * Clear cacheHolders for [cacheType]. Default for all.
     */
    fun clearCaches(cacheType: CacheType = CacheType.All) {
        // All matches every holder whatever its registered type; filter copies the list first, so
        // a listener registered during a clear waits until the next one.
        cacheHolders.filter { (type, _) -> cacheType == CacheType.All || type == cacheType }
            .forEach { (_, listener) ->
                listener.invoke()
            }
    }

    /**
     * Register [listener] to be triggered on [cacheType].
     */
    fun register(cacheType: CacheType, listener: () -> Unit) {
        // Duplicates are not checked, so a listener registered twice runs twice.
        cacheHolders.add(cacheType to listener)
    }
}
