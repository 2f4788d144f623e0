package app.helpers

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
/** The media type of the JSON bodies the app sends and builds. */
object JsonMediaType {
    private val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
    fun get(): MediaType = mediaType
}
