package flow

import kotlin.coroutines.CoroutineContext
import xe.i_2
import flow.e_2
import ze.k0_2

internal class ContextPreservingCollector<T>(
    downstream: i_2<T>,
    private val emitContext: CoroutineContext
) : i_2<T> {
    /**
     * Computed once from emitContext here rather than on every emit.
     */
    private val countOrElement = k0_2.b(emitContext)
    /**
     * Bound once, so each emit passes the same reference.
     */
    private val emitRef = downstream::emit

    override suspend fun emit(value: T) {
        e_2.b(emitContext, value, countOrElement, emitRef)
    }
}
