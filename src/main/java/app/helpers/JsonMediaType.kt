package app.helpers

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/** The media type of the JSON bodies the client sends and makes up. */
object JsonMediaType {

    private val JSON = "application/json; charset=utf-8".toMediaType()

    fun get(): MediaType = JSON
}
