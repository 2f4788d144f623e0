package app.http

import okhttp3.Response

fun errorDescription(response: Response): String = response.exceptionMessage()

/**
 * Customize "detailed" error message
 */
private fun Response.exceptionMessage(): String {
    val request = this.request
    // peekBody leaves the body unconsumed, so the response can still be read afterwards.
    return "A ${request.method} returned $code for call to ${request.url} with body=${peekBody(Long.MAX_VALUE).string()}"
}
