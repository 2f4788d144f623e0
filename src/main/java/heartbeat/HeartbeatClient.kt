/*
 * Sends a player heartbeat as an HTTP GET and turns the server reply into a HeartbeatResult.
 * sendHeartbeat adds the heartbeat token and the player state's action to the URL, enqueues the
 * request on the given OkHttpClient, then suspends on a CompletableDeferred until the OkHttp
 * callback completes it. The status code picks the parser: parseSuccess for 200, parseError for
 * 4xx, resolve for every other code. Parse errors and network errors become failure results
 * instead of thrown exceptions.
 */
package heartbeat

import android.net.Uri
import app.norvator.tv.norvator.model.common.HeartbeatResult
import app.norvator.tv.norvator.model.common.toHeartbeatResult
import app.norvator.tv.norvator.model.player.PlayerStates
import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.player.heartbeat.HeartbeatDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import result.ApiResult

internal class HeartbeatClient(private val okHttpClient: OkHttpClient) {

    companion object {
        private const val ACTION = "action"
    }

    /**
     * Only HeartbeatResponse goes through HeartbeatDeserializer; error bodies use Gson's default
     * field mapping.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(HeartbeatResponse::class.java, HeartbeatDeserializer())
        .create()

    suspend fun sendHeartbeat(url: String, heartbeatResponse: HeartbeatResponse, state: PlayerStates): HeartbeatResult {
        return withContext(Dispatchers.IO) {
            // For a URL with no query, the result ends in ?heartbeattoken=<token>&action=<state
            // value>. appendQueryParameter encodes the values and keeps any query parameters the
            // URL already has.
            val finalUrl = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("heartbeattoken", heartbeatResponse.heartbeatToken)
                .appendQueryParameter(ACTION, state.state)
                .build()
                .toString()

            val call = okHttpClient.newCall(Request.Builder().url(finalUrl).get().build())

            withContext(Dispatchers.IO) {
                // Bridges the callback to the coroutine. Each branch of the callback completes it
                // once, so await always resumes after a response or a failure.
                val deferred = CompletableDeferred<HeartbeatResult>()

                call.enqueue(object : Callback {

                    override fun onResponse(call: Call, response: Response) {
                        // use closes the response after the body is read. peekBody with
                        // Long.MAX_VALUE copies the whole body into memory. If that yields null, a
                        // failure naming the request URL is returned instead.
                        response.use { _ ->

                        // 200 is a success, 4xx an error, anything else depends on the player state
                        response.peekBody(Long.MAX_VALUE)?.string()?.let {
                            deferred.complete(
                                when (response.code) {
                                    200 -> parseSuccess(it)
                                    in 400..499 -> parseError(it)
                                    else -> resolve(it, heartbeatResponse, state)
                                }
                            )
                        } ?: deferred.complete(
                            ApiResult.failure(IllegalStateException("Null response from ${call.request().url}")).toHeartbeatResult()
                        )
                        }
                    }

                    // Connection errors and timeouts arrive here as IOException and become a
                    // failure result.
                    override fun onFailure(call: Call, e: IOException) {
                        deferred.complete(ApiResult.failure(e).toHeartbeatResult())
                    }
                })

                deferred.await()
            }
        }
    }

    /**
     * A retry hands back the same heartbeatResponse, so the caller can resend with the same token.
     */
    private fun resolve(stringResponse: String, heartbeatResponse: HeartbeatResponse, states: PlayerStates): HeartbeatResult = when (states) {
        PlayerStates.START,
        PlayerStates.END -> {
            // Only 200 and 4xx are handled before resolve() is called, so here it is any other code (e.g. 3xx or 5xx).
            parseError(stringResponse)
        }
        else -> HeartbeatResult.Retry(heartbeatResponse)
    }

    private fun parseError(stringResponse: String): HeartbeatResult = try {
        var errorResponse = gson.fromJson(stringResponse, GenericErrorResponse::class.java)
        // A body such as {} leaves both fields null, so default label and message are filled in.
        // An empty body makes fromJson return null, and the catch below turns that into a failure.
        if (errorResponse.label == null && errorResponse.message.isNullOrBlank()) {
            errorResponse = errorResponse.copy(
                label = "sg.ui.error.something.wrong",
                message = "Heartbeat token error"
            )
        }
        HeartbeatResult.GenericError(ErrorMapper.map(errorResponse))
    } catch (t: Throwable) {
        // Any exception from parsing or mapping becomes a failure result and is not thrown.
        ApiResult.failure(t).toHeartbeatResult()
    }

    private fun parseSuccess(stringResponse: String): HeartbeatResult = try {
        val response = gson.fromJson(stringResponse, HeartbeatResponse::class.java)
        HeartbeatResult.Success(response)
    } catch (t: Throwable) {
        ApiResult.failure(t).toHeartbeatResult()
    }

}
