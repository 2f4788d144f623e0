package app.http

import okhttp3.Response

object ErrorMessages {
    /** "401 Unauthorized for GET http://host/v1/path", from the response and its request. */
    fun exceptionMessage(response: Response): String =
        "${response.code} ${response.message} for ${response.request.method} ${response.request.url}"
}
