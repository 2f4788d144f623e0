package app.norvator.tv.norvator.ds.models.stats.errors

import com.google.gson.annotations.SerializedName

/** The body of an HTTP error: the server's message and its translation key. */
data class ErrorParser(
    @SerializedName("Message") val message: String = "",
    @SerializedName("label") val label: String? = null,
)
