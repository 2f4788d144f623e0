/*
 * Keeps a web socket message client connected through a URL built from a base URL and a token, and
 * exposes connection state and incoming messages as flows. Status events from the service feed
 * isConnected and lastConnectionErrorTime. Each time the connection opens, flushMessageBuffers
 * merges the verification buffer into the main buffer, sorts it by timestamp and resends it in
 * batches under a mutex. send, enqueue, sendError and the flush all go through sendOrBuffer, which
 * parks unsent messages in verificationMessageBuffer with an expiry and a retry count. The URL is
 * rebuilt only after both a token and a base URL have been emitted.
 */
package app.messagequeue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireAt
import app.norvator.tv.norvator.model.message_queue.MessageBufferModel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageDataQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.response.MessageMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.response.MessageResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.norvator.tv.norvator.model.tvapi.timeInMillis

import buffer.MessageBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import lifecycle.ManualLifecycle as Lifecycle

import clock.Clock as Clock

import util.NullableDelegate
import util.asFlow

import com.tinder.scarlet.WebSocket.Event as ConnectionState

import java.util.concurrent.TimeUnit

/**
 * [MessageQueueClient] implementation for managing message queue based on web socket technology
 */
class WebSocketMessageQueue(
    private val service: MessageQueueApi,
    private val dynamicUrlRequestFactory: UserAgentRequestFactory,
    private val urlLifecycle: Lifecycle,
    private val tokenLifecycle: Lifecycle,
    private val scope: CoroutineScope,
    private var messageBuffer: MessageBuffer<MessageBufferModel>,
    private val verificationMessageBuffer: MessageBuffer<MessageBufferModel>,
    private val timeProvider: Clock,
) : MessageQueueClient {

    companion object {
        private const val TOKEN_PLACEHOLDER = "[TOKEN]"
        private const val ERROR_CODE_PREFIX = "A"
        /**
         * After every 10 sent messages the flush pauses for 2 seconds before sending the next one.
         */
        private val BATCH_SEND_DELAY: Long = TimeUnit.SECONDS.toMillis(2)
        private const val BATCH_SEND_COUNT = 10
        /**
         * A retransmitted entry is still resent only while its lastRetry plus 30 seconds is not
         * before the last connection error time.
         */
        private val RETRANSMISSION_MESSAGE_LIFETIME: Long = TimeUnit.SECONDS.toMillis(30)
        private val BUFFERED_MESSAGE_LIFETIME: Long = TimeUnit.MINUTES.toMillis(3)
        /**
         * The counter grows only on retransmission, so stored counts go 1, 2, 3, and an entry that
         * fails again at count 3 is dropped.
         */
        private const val MAX_ATTEMPT_COUNT = 3
        private val WEB_SOCKET_REGEX = """wss://\S+\[TOKEN]\S*""".toRegex()
    }

    /**
     * Set through setEnabled and setRetryEnabled, each holding the inverse of the flag passed in.
     */
    var noBuffering = false
        private set
    var noRetransmission = false
        private set

    /**
     * These flows have no replay, so a value emitted before the combine collector subscribes is
     * not delivered to it.
     */
    private val token = MutableSharedFlow<String>()
    private val baseUrl = MutableSharedFlow<String>()
    /**
     * Serialises flushes, so two open events cannot iterate and reassign messageBuffer at the same
     * time.
     */
    private val mutex = Mutex()

    val connectionOpenEvent: Flow<Unit>
    val isConnected: StateFlow<Boolean>
    private val rawWebSocketMessageQuery: Flow<WebSocketMessageQuery>
    val messages: Flow<MessageResponse>
    /**
     * Holds the time of the latest status event other than an open or a received message, and
     * stays null until the first such event.
     */
    private val lastConnectionErrorTime: StateFlow<Long?>

    private var tokenExpireJob: Job? by NullableDelegate()

    init {
        // OnMessageReceived events are removed so they never change the state. Every other event
        // except an open maps to false. Eager sharing keeps value current for the synchronous
        // reads in sendOrBuffer and the flush.
        isConnected = service.observeStatus()
            .filter { it !is ConnectionState.OnMessageReceived }
            .map { it is ConnectionState.OnConnectionOpened<*> }
            .stateIn(
                scope,
                SharingStarted.Eagerly,
                initialValue = false
            )

        // StateFlow does not re-emit an equal value, so this fires once per transition to
        // connected.
        connectionOpenEvent = isConnected
            .mapNotNull { if (it) Unit else null }

        rawWebSocketMessageQuery = service.observeMessages()

        messages = service.observeMessages()
            .map(MessageMapper::map)

        lastConnectionErrorTime = service.observeStatus()
            .mapNotNull {
                if (it !is ConnectionState.OnConnectionOpened<*> && it !is ConnectionState.OnMessageReceived) {
                    timeProvider.now()
                } else {
                    null
                }
            }
            .stateIn(scope, SharingStarted.Eagerly, null)

        combine(token.asSharedFlow(), baseUrl.asSharedFlow()) { token, baseUrl ->
            dynamicUrlRequestFactory.setUrl(baseUrl.replace(TOKEN_PLACEHOLDER, token))
            urlLifecycle.restart()
        }
            .launchIn(scope)

        connectionOpenEvent
            .onEach {
                flushMessageBuffers()
            }
            .launchIn(scope)
    }

    private fun bufferVerificationMessage(message: WebSocketMessageQuery, isRetransmission: Boolean) {
        if (message.retryAttemptCount >= MAX_ATTEMPT_COUNT) {
            // drop message
            return
        }
        // The expiry is reset to now plus 3 minutes on every buffering. lastRetry is set only for
        // retransmissions, and the flush window check reads it.
        verificationMessageBuffer.addLast(
            MessageBufferModel(
                message.copy(retryAttemptCount = message.retryAttemptCount + if (isRetransmission) 1 else 0)
                    .expireAt(timeProvider.now() + BUFFERED_MESSAGE_LIFETIME),
                lastRetry = if (isRetransmission) timeProvider.now() else null,
            )
        )
    }

    private suspend fun flushMessageBuffers() {
        mutex.withLock {
            // The connection may have dropped while this call waited for the lock.
            if (!isConnected.value) {
                return
            }

            var sentCounter = 0

            // Merge the messages awaiting verification and send everything ordered by timestamp
            messageBuffer.addAll(verificationMessageBuffer)
            verificationMessageBuffer.clear()
            // sorted returns a new buffer, so the field is reassigned and later additions go to
            // the sorted copy.
            messageBuffer = messageBuffer.sorted(MessageBufferComparator())
            // Each entry is removed before it is sent. A failed resend goes into the just-cleared
            // verification buffer, so it waits for the next open rather than being retried in this
            // loop.
            messageBuffer.iterator().let { iterator ->
                if (!iterator.hasNext()) {
                    return
                }
                var current = iterator.next()
                iterator.remove()
                while (true) {
                    // Pause after every full batch of sent messages
                    if (sentCounter > 0 && sentCounter % BATCH_SEND_COUNT == 0) {
                        delay(BATCH_SEND_DELAY)
                    }
                    val (message, lastRetry) = current
                    // A null lastRetry skips this check. Example: lastRetry 1000 keeps the window open
                    // until 31000, so an error recorded at 40000 ends the flush. The current entry
                    // has already been removed and is dropped, while the entries not yet iterated
                    // stay in messageBuffer.
                    if (lastRetry != null && lastRetry + RETRANSMISSION_MESSAGE_LIFETIME < (lastConnectionErrorTime.value
                            ?: 0L)
                    ) {
                        // Stop once a message's retransmission window ended before the last connection error.
                        return
                    }
                    // Entries whose value is null are removed and skipped without counting toward
                    // a batch.
                    message.value?.let {
                        sendOrBuffer(it)
                        sentCounter++
                    }
                    if (!iterator.hasNext()) {
                        break
                    }
                    current = iterator.next()
                    iterator.remove()
                }
            }
        }
    }

    private fun sendOrBuffer(message: WebSocketMessageQuery) {
        val isConnected = this.isConnected.value
        // canSend is called before the noBuffering check, so this call is made even when buffering
        // is off. Its result only decides whether the message is buffered.
        val canSend = service.canSend(message)
        if (noBuffering) {
            return
        }
        when {
            // Not sent while disconnected: buffer it for the next connection.
            !canSend && !isConnected -> bufferVerificationMessage(message, false)
            // Not sent although connected: buffer it for retransmission unless retransmission is off.
            !canSend && isConnected && !noRetransmission -> bufferVerificationMessage(message, true)
        }
    }

    /**
     * Orders entries ascending by timestamp in milliseconds. Entries with no value or no timestamp
     * count as 0 and sort first.
     */
    private class MessageBufferComparator : Comparator<MessageBufferModel> {
        override fun compare(a: MessageBufferModel, b: MessageBufferModel): Int {

            val messageA =
                a.message.value?.timestamp?.let { timeInMillis(it) } ?: 0L
            val messageB =
                b.message.value?.timestamp?.let { timeInMillis(it) } ?: 0L

            return compareValues(messageA, messageB)
        }
    }

    /**
     * Only NotifyResponse items with a matching source pass the filter, so the cast cannot fail.
     */
    override fun observeNotifications(notifySource: NotifySource): Flow<NotifyResponse> {
        return messages
            .filter { it is NotifyResponse && it.notifySource == notifySource }
            .map { it as NotifyResponse }
    }

    override fun send(message: WebSocketMessageQuery) {
        sendOrBuffer(message)
    }

    override fun observeRawMessages(): Flow<WebSocketMessageQuery> {
        return rawWebSocketMessageQuery
    }

    override fun setToken(token: Expirable<String?>) {
        // A null token value stops tokenLifecycle at once. Otherwise the emit and start run in a
        // coroutine, and each emission of token.asFlow() stops tokenLifecycle again.
        token
            .value
            ?.let { value ->
                scope.launch {
                    this@WebSocketMessageQueue.token.emit(value)
                    tokenLifecycle.start()
                }
                tokenExpireJob = token.asFlow()
                    .onEach {
                        tokenLifecycle.stop()
                    }.launchIn(scope)
            }
            ?: tokenLifecycle.stop()
    }

    override fun setEnabled(enabled: Boolean) {
        this.noBuffering = !enabled
    }

    override fun sendError(
        code: String?,
        message: String?,
        title: String?,
        context: MessageQueryContext?,
        errorLevel: ErrorLevel?,
        trace: String?,
        params: Params?
    ) {
        // Error codes get the prefix, so "42" becomes "A42". A null code stays null, and the
        // literal string "null" is passed on unprefixed.
        sendOrBuffer(
            WebSocketMessageQuery(
                MessageType.ERROR,
                MessageDataQuery(
                    params = params,
                    message = message,
                    debug = errorLevel?.value,
                    code = code?.takeIf { it != "null" }?.let { "$ERROR_CODE_PREFIX$it" } ?: code,
                    title = title,
                    type = context?.type,
                    trace = trace
                ),
            )
        )
    }

    override fun connect(url: String) {
        // emit suspends, so it runs in a coroutine. A URL that fails the pattern is dropped
        // without any signal to the caller.
        scope.launch {
            if (WEB_SOCKET_REGEX.matches(url)) {
                baseUrl.emit(url)
            }
        }
    }

    override fun setRetryEnabled(enabled: Boolean) {
        this.noRetransmission = !enabled
    }

    override fun enqueue(webSocketMessageQuery: WebSocketMessageQuery) {
        sendOrBuffer(webSocketMessageQuery)
    }
}
