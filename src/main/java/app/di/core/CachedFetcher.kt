package app.di.core

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs [fetch] and hands its answer to [publish]. A call made while a fetch runs waits for that
 * fetch instead of starting another one.
 */
class CachedFetcher<T>(
    private val fetch: suspend () -> T,
    private val publish: (T) -> Unit,
) {
    private val mutex = Mutex()
    private var running: Deferred<T>? = null

    suspend fun get(): T = coroutineScope {
        val deferred = mutex.withLock { running ?: async { fetch().also(publish) }.also { running = it } }
        try {
            deferred.await()
        } finally {
            mutex.withLock { if (running === deferred) running = null }
        }
    }
}
