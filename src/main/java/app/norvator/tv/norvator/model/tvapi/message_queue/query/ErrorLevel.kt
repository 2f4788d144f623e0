/*
 * Error severities. Gson reads and writes each one by its lowercase name, which matches its value.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

/** How serious a reported error is. */
enum class ErrorLevel(val value: String) {
    @SerializedName("info") INFO("info"),
    @SerializedName("warning") WARNING("warning"),
    @SerializedName("error") ERROR("error"),
    @SerializedName("fatal") FATAL("fatal"),
}
