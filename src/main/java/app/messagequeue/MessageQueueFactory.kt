/*
 * Builds the websocket message queue in two steps. A data provider sets up a Scarlet service over
 * OkHttp with random backoff, Gson messages and Flow streams, and a client is then made from that
 * provider, a coroutine scope, two circular buffers and a clock. The service's lifecycle combines
 * app foreground with the URL and token lifecycles, so the socket runs only while all three are
 * started and the two manual lifecycles have to be driven.
 */
package app.messagequeue

import android.app.Application
import buffer.CircularBuffer
import clock.Clock as TimeProvider
import okhttp3.OkHttpClient
import lifecycle.ManualLifecycle
import kotlinx.coroutines.CoroutineScope
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.android.AndroidLifecycle
import com.tinder.scarlet.messageadapter.gson.GsonMessageAdapter
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory

class MessageQueueFactory {

    private class DataProviderImpl(
        application: Application,
        userAgent: String,
        okHttpClient: OkHttpClient,
    ) : DataProvider {
        /**
         * Foreground changes are throttled by five seconds, so short trips to the background do
         * not drop the connection.
         */
        val appLifecycle: Lifecycle =
            AndroidLifecycle.ofApplicationForeground(application, THROTTLE_TIMEOUT_MILLIS)
        override val tokenLifecycle: ManualLifecycle = ManualLifecycle()
        override val urlLifecycle: ManualLifecycle = ManualLifecycle()
        /**
         * This same factory instance builds the socket requests here and is handed to the client
         * in createClient.
         */
        override val urlRequestFactory = UserAgentRequestFactory(userAgent)

        override val service: MessageQueueApi =
            Scarlet.Builder()
                .webSocketFactory(okHttpClient.newWebSocketFactory(urlRequestFactory))
                .backoffStrategy(RandomBackoff)
                .addMessageAdapterFactory(GsonMessageAdapter.Factory())
                .addStreamAdapterFactory(FlowCallAdapter.Factory)
                .lifecycle(appLifecycle.combineWith(urlLifecycle).combineWith(tokenLifecycle))
                .build()
                .create(MessageQueueApi::class.java)
    }

    companion object {

        private const val THROTTLE_TIMEOUT_MILLIS = 5_000L

        private const val BUFFER_CAPACITY = 500
    }

    fun createDataProvider(
        application: Application,
        okHttpClient: OkHttpClient,
        userAgent: String
    ): DataProvider = DataProviderImpl(application, userAgent, okHttpClient)

    fun createClient(
        dataProvider: DataProvider,
        scope: CoroutineScope,
        timeProvider: TimeProvider
    ): MessageQueueClient {
        return WebSocketMessageQueue(
            dataProvider.service,
            dataProvider.urlRequestFactory,
            dataProvider.urlLifecycle,
            dataProvider.tokenLifecycle,
            scope,
            CircularBuffer(BUFFER_CAPACITY),
            CircularBuffer(BUFFER_CAPACITY),
            timeProvider
        )
    }
}
