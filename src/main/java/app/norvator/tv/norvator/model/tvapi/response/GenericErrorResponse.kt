package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import com.google.gson.annotations.SerializedName

/** The body of a TV API error answer. */
data class GenericErrorResponse(
    @SerializedName("Message") val message: String?,
    @SerializedName("label") val label: String? = null,
    @SerializedName("userCode") val userCode: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("statusCode") val statusCode: Int? = null,
    @SerializedName("backoff") val backoff: Int? = null,
    @SerializedName("ssoToken") val ssoToken: String? = null,
    @SerializedName("logOut") val logOut: Boolean? = null,
    @SerializedName("solution") val solution: ErrorSolution? = null,
    @SerializedName("errorLevel") val errorLevel: ErrorLevel? = null,
)
