/*
 * Shares one in-flight fetch among concurrent callers: the first to find no pending request owns
 * it, runs fetch outside the lock and completes a deferred the others await. After the owner
 * clears pending, the next get() starts a fresh fetch, so results are not kept.
 */
package app.di.core

import app.norvator.tv.norvator.model.tvapi.Result
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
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
                // Cleared under NonCancellable so a cancelled owner still resets pending; waiters
                // receive the same error.
                withContext(NonCancellable) { mutex.withLock { pending = null } }
                request.completeExceptionally(error)
                throw error
            }
            publish(result)
            mutex.withLock { pending = null }
            request.complete(result)
        }
        return try {
            request.await()
        } catch (error: CancellationException) {
            // A waiter whose own coroutine is still active was hit by the owner's cancellation, so
            // it retries and may become the new owner.
            if (owner || !currentCoroutineContext().isActive) throw error
            get()
        }
    }
}
