package core

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** [item] with a timer: [onExpire] runs when the timer ends, unless the item is ended sooner. */
class ExpirableItem<T>(val item: T, private val onExpire: () -> Unit) {

    internal var job: Job? = null
    private var expired = false

    /** Ends the item now and stops its timer; [notify] runs the expiry action. Later calls do nothing. */
    fun expireNow(notify: Boolean) {
        if (expired) return
        expired = true
        job?.cancel()
        if (notify) onExpire()
    }
}

/** An ExpirableItem of [item] whose timer, run in [scope], ends after [delaySeconds] (0: at once). */
fun <T> createExpirable(item: T, delaySeconds: Int, scope: CoroutineScope, onExpire: () -> Unit): ExpirableItem<T> =
    ExpirableItem(item, onExpire).also { expirable ->
        expirable.job = scope.launch {
            delay(TimeUnit.SECONDS.toMillis(delaySeconds.toLong()))
            expirable.expireNow(true)
        }
    }
