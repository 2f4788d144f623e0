package app.messagequeue

import java.lang.reflect.Type
import com.tinder.scarlet.Stream
import com.tinder.scarlet.StreamAdapter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import com.tinder.scarlet.utils.getRawType

/**
 * Exposes a websocket stream as a [Flow] that ends when the stream completes or fails.
 */
internal class FlowCallAdapter<T> : StreamAdapter<T, Flow<T>> {
    override fun adapt(stream: Stream<T>): Flow<T> = callbackFlow {
        val disposable = stream.start(object : Stream.Observer<T> {
            override fun onNext(data: T) {
                // Data arriving after the channel has closed is dropped instead of being sent.
                if (!isClosedForSend) {
                    trySend(data)
                }
            }

            override fun onComplete() {
                close()
            }

            override fun onError(throwable: Throwable) {
                close(throwable)
            }
        })

        // Keeps the flow open until onComplete or onError closes it. The stream is disposed when
        // the flow closes or the collector cancels.
        awaitClose { disposable.dispose() }
    }

    object Factory : StreamAdapter.Factory {
        override fun create(type: Type): StreamAdapter<Any, Any> {
            // Only a raw return type of Flow is supported. Any other type throws.
            return when (type.getRawType()) {
                Flow::class.java -> FlowCallAdapter<Any>()
                else -> throw IllegalArgumentException()
            }
        }
    }
}
