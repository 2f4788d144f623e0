package lifecycle

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.ShutdownReason
import com.tinder.scarlet.lifecycle.LifecycleRegistry

/**
 * A websocket lifecycle switched by hand: the connection may run only between [start] and [stop].
 */
class ManualLifecycle(
    private val registry: LifecycleRegistry = LifecycleRegistry(),
) : Lifecycle by registry {

    fun start() = registry.onNext(Lifecycle.State.Started)

    fun stop() = registry.onNext(Lifecycle.State.Stopped.WithReason(ShutdownReason.GRACEFUL))

    /** Stops and starts again, so the connection is made anew (e.g. with a new url). */
    fun restart() {
        stop()
        start()
    }
}
