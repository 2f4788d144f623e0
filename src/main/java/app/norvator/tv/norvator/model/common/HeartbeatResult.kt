package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import result.ApiResult

/** What a heartbeat got back: a new token, a request to send it again, or an error. */
sealed class HeartbeatResult {
    data class Success(val response: HeartbeatResponse) : HeartbeatResult()
    data class Retry(val response: HeartbeatResponse) : HeartbeatResult()
    data class GenericError(val error: NorvatorError) : HeartbeatResult()
    data class Failure(val throwable: Throwable) : HeartbeatResult()
}

/** A failed call as a heartbeat result. */
fun ApiResult<*>.toHeartbeatResult(): HeartbeatResult = when (this) {
    is ApiResult.Failure -> HeartbeatResult.Failure(throwable)
    is ApiResult.Success -> HeartbeatResult.Failure(IllegalStateException("Heartbeat answer without a body"))
}
