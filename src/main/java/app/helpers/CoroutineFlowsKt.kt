package app.helpers

import android.view.View
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job

suspend fun <T> Flow<T>.takeFirst(): T {
    return this.take(1).first()
}

fun List<Job>.cancelAll() = forEach(Job::cancel)

/**
 * Unless otherContext supplies its own Job, the new scope shares the caller's Job, so cancelling
 * it also cancels the calling coroutine.
 */
suspend fun newScope(otherContext: CoroutineContext = EmptyCoroutineContext) =
    CoroutineScope(coroutineContext + otherContext)

suspend fun currentJob() = coroutineContext.job

//tied to the lifecycle of the View
fun View.bindScopeToView(): CoroutineScope {
    // SupervisorJob keeps one failed child from cancelling the others. The scope lives until the
    // view's first detach, even if the view is never attached.
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit

        override fun onViewDetachedFromWindow(v: View) {
            scope.cancel("View detached from window")
            // The listener removes itself after the first detach, so a later re-attach gets no new
            // scope.
            this@bindScopeToView.removeOnAttachStateChangeListener(this)
        }
    })

    return scope
}

/**
 * Emits the elapsed time (a multiple of [period], in [unit]) after every period while the coroutine is active.
 */
fun tickerFlow(period: Int, unit: TimeUnit) =
    flow<Long> {
        var elapsedTime = 0L
        val delay = unit.toMillis(period.toLong())
        while (coroutineContext.isActive) {
            delay(delay.coerceAtLeast(0L))
            // Elapsed time counts in period units, not milliseconds. For example, period 5 in
            // SECONDS emits 5, 10, 15.
            elapsedTime += period
            emit(elapsedTime)
        }
    }.cancellable()

/**
 * Notifies how many times the flow should be emitted before closing. Calls [doOnEnd] when closing.
 * @param count how many times the flow should be emitted
 * @param doOnEnd called when closing the flow
 */
fun countFlow(
    period: Long,
    unit: TimeUnit,
    count: Int,
    doOnEnd: () -> Unit = {}
) = flow<Int> {
    val delay = unit.toMillis(period)
    var c = 0
    // Emits 0 up to count - 1 and waits after each, so count 3 takes about three periods. A count
    // of 0 or less emits nothing.
    while (coroutineContext.isActive && c < count) {
        emit(c)
        c++
        delay(delay.coerceAtLeast(0L))
    }
    // This only runs on normal completion. Cancellation during a delay throws and skips it.
    doOnEnd()
}.cancellable()

/**
 * Will always close after initial delay.
 */
fun delayedFlow(period: Long, unit: TimeUnit) =
    flow {
        val delay = unit.toMillis(period)
        if (!coroutineContext.isActive) return@flow

        delay(delay.coerceAtLeast(0L))
        emit(0L)
    }
