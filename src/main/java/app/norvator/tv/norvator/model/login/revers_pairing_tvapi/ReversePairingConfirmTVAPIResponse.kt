/*
 * Gson-mapped reply to the pairing confirmation. The isErrorResponse and isSuccessResponse helpers
 * classify it by its result.
 */
package app.norvator.tv.norvator.model.login.revers_pairing_tvapi

import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import com.google.gson.annotations.SerializedName

data class ReversePairingConfirmTVAPIResponse(
    @SerializedName("label")
    val label: String?,

    @SerializedName("Message")
    val message: String?,

    @SerializedName("result")
    val pairingResult: AuthenticationResult?,

    @SerializedName("userCode")
    val userCode: String?,

    )
