package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.ErrorSolution
import com.google.gson.annotations.SerializedName

/**
 * An error the TV API answered with. [backoff] is in seconds; [solution] tells what the user can do
 * (remove a device, buy a product).
 */
data class NorvatorError(
    @SerializedName("Message") val message: String = "",
    @SerializedName("label") val label: String? = null,
    @SerializedName("userCode") val userCode: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("statusCode") val statusCode: Int? = null,
    @SerializedName("backoff") val backoff: Int? = null,
    @SerializedName("ssoToken") val ssoToken: String? = null,
    @SerializedName("logOut") val logOut: Boolean = false,
    @SerializedName("solution") val solution: ErrorSolution? = null,
    @SerializedName("errorLevel") val errorLevel: ErrorLevel = ErrorLevel.ERROR,
)
