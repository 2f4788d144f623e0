package heartbeat

import app.norvator.tv.norvator.model.common.HeartbeatResult
import app.norvator.tv.norvator.model.player.PlayerStates
import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Keeps the heartbeat of a playback going: START gives the token the DRM licence URL carries,
 * then a heartbeat every interval keeps it alive, and END closes it. When the server asks for a
 * retry, a new seed is requested through the callback and handed back by [provideNewToken].
 */
class HeartbeatTokenUseCase(okHttpClient: OkHttpClient, private val scope: CoroutineScope) {

    private val client = HeartbeatClient(okHttpClient)
    private val newTokens = Channel<String?>(Channel.CONFLATED)
    private var job: Job? = null
    private var heartbeatUrl: String? = null
    private var current: HeartbeatResponse? = null

    /** The server's refusal of the last START (e.g. the account's stream limit), for the player to show; null once stopped. */
    var refusal: NorvatorError? = null
        private set

    /** The heartbeat token for [tokenSeed], or null when the server refuses it ([refusal]) or names no heartbeat URL. */
    suspend fun fetchToken(
        heartbeatUrl: String?,
        tokenSeed: String?,
        onRetryWithSeedCallback: (String) -> Unit
    ): String? {
        stop()
        if (heartbeatUrl == null) return null
        this.heartbeatUrl = heartbeatUrl
        val response = send(heartbeatUrl, HeartbeatResponse(heartbeatToken = tokenSeed), PlayerStates.START, onRetryWithSeedCallback)
            ?: return null
        current = response
        job = scope.launch {
            while (isActive) {
                delay(TimeUnit.SECONDS.toMillis((current?.interval ?: DEFAULT_INTERVAL).toLong()))
                current = send(heartbeatUrl, current ?: break, PlayerStates.PLAYING, onRetryWithSeedCallback) ?: break
            }
        }
        return response.heartbeatToken
    }

    /** The token got with a new seed, or null when there is none. */
    fun provideNewToken(token: String?) {
        newTokens.trySend(token)
    }

    /** Ends the heartbeat of the current playback. */
    fun stop() {
        refusal = null
        job?.cancel()
        job = null
        val url = heartbeatUrl ?: return
        val last = current ?: return
        current = null
        scope.launch { client.sendHeartbeat(url, last, PlayerStates.END) }
    }

    private suspend fun send(
        url: String,
        heartbeat: HeartbeatResponse,
        state: PlayerStates,
        onRetryWithSeedCallback: (String) -> Unit
    ): HeartbeatResponse? = when (val result = client.sendHeartbeat(url, heartbeat, state)) {
        is HeartbeatResult.Success -> result.response
        is HeartbeatResult.Retry -> {
            onRetryWithSeedCallback(heartbeat.heartbeatToken.orEmpty())
            newTokens.receive()?.let { send(url, HeartbeatResponse(heartbeatToken = it), state, onRetryWithSeedCallback) }
        }
        is HeartbeatResult.GenericError -> {
            if (state == PlayerStates.START) refusal = result.error
            null
        }
        else -> null
    }

    private companion object {
        const val DEFAULT_INTERVAL = 60
    }
}
