/*
 * Sends each emitted value downstream inside emitContext without redispatching.
 */
package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

internal class ContextPreservingCollector<T>(
    downstream: FlowCollector<T>,
    private val emitContext: CoroutineContext
) : FlowCollector<T> {
    /**
     * Computed once at construction so each emit reuses it, along with the bound emit reference
     * below.
     */
    private val countOrElement = threadContextElements(emitContext)
    private val emitRef = downstream::emit

    override suspend fun emit(value: T) {
        withContextUndispatched(emitContext, value, countOrElement, emitRef)
    }
}
