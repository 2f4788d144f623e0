package app.di.core

<<<<<<< HEAD
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
=======
import app.norvator.tv.norvator.model.tvapi.Result
import kotlinx.coroutines.CompletableDeferred
>>>>>>> main
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
<<<<<<< HEAD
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
=======
 * Runs [fetch] once for callers that ask at the same time: they all get the result of the one
 * request, which [publish] sees first.
 */
class CachedFetcher<T>(
    private val fetch: suspend () -> Result<T>,
    private val publish: (Result<T>) -> Unit,
) {
    private val mutex = Mutex()
    private var pending: CompletableDeferred<Result<T>>? = null

    suspend fun get(): Result<T> {
        var owner = false
        val request = mutex.withLock {
            pending ?: CompletableDeferred<Result<T>>().also { pending = it; owner = true }
        }
        if (owner) {
            val result = try {
                fetch()
            } catch (error: Throwable) {
                mutex.withLock { pending = null }
                request.completeExceptionally(error)
                throw error
            }
            publish(result)
            mutex.withLock { pending = null }
            request.complete(result)
        }
        return request.await()
>>>>>>> main
    }
}
