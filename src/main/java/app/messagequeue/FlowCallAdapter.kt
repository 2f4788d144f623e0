package app.messagequeue

import java.lang.reflect.Type
import nc.j_2
import nc.k_2
import we.awaitClose
import xe.Flow
import xe.callbackFlow
import zc.e_2

/**
 * Exposes a websocket stream as a [Flow] that ends when the stream completes or fails.
 */
internal class FlowCallAdapter<T> : k_2<T, Flow<T>> {
    override fun a(stream: j_2<T>): Flow<T> = callbackFlow {
        stream.b(object : j_2.b_2<T> {
            override fun a(data: T) {
                // Data arriving after the channel has closed is dropped instead of being sent.
                if (!isClosedForSend) {
                    trySend(data).getOrThrow()
                }
            }

            override fun onComplete() {
                close()
            }

            override fun onError(throwable: Throwable) {
                close(throwable)
            }
        })

        // Keeps the flow open until onComplete or onError closes it. Nothing extra runs when the
        // collector cancels.
        awaitClose {}
    }

    object Factory : k_2.a_2 {
        override fun a(type: Type): k_2<Any, Any> {
            // Only a raw return type of Flow is supported. Any other type throws.
            return when (e_2.b(type)) {
                Flow::class.java -> FlowCallAdapter<Any>()
                else -> throw IllegalArgumentException()
            }
        }
    }
}
